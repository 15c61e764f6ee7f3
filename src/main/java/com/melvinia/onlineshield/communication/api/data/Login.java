/*
 * Parcelable answer to a login call. The nested LoginData goes through writeParcelable, so it
 * keeps its class and may be null. The three strings follow in the order the Parcel constructor
 * reads them, and only the message has a getter.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a login: its data, when the server sent any, and the server's code, result and
 * message.
 */
public class Login implements Parcelable {

    private final LoginData data;
    private final String code;
    private final String result;
    private final String message;

    public Login(LoginData data, String code, String result, String message) {
        this.data = data;
        this.code = code;
        this.result = result;
        this.message = message;
    }

    /**
     * Order here must match writeToParcel: data, code, result, message; readString gives back null
     * where null was written.
     */
    protected Login(Parcel in) {
        // LoginData's class loader lets readParcelable find the class; null data comes back null.
        this.data = in.readParcelable(LoginData.class.getClassLoader());
        this.code = in.readString();
        this.result = in.readString();
        this.message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.code);
        dest.writeString(this.result);
        dest.writeString(this.message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Login> CREATOR = new Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel source) {
            return new Login(source);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };

    public String getMessage() {
        return message;
    }
}
