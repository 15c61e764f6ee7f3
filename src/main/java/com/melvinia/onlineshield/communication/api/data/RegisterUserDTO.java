/*
 * Holds the server's answer to a sign-up as three strings that can be parcelled. The Parcel
 * constructor reads them in the same result, code, message order that writeToParcel writes them,
 * and CREATOR links the two for Android.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a sign-up: result, the server's code and its message.
 */
public class RegisterUserDTO implements Parcelable {

    private final String result;
    private final String code;
    private final String message;

    public RegisterUserDTO(String result, String code, String message) {
        this.result = result;
        this.code = code;
        this.message = message;
    }

    /**
     * The order must match writeToParcel exactly, because a Parcel carries values without names.
     */
    protected RegisterUserDTO(Parcel in) {
        this.result = in.readString();
        this.code = in.readString();
        this.message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeString(this.code);
        dest.writeString(this.message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegisterUserDTO> CREATOR = new Creator<RegisterUserDTO>() {
        @Override
        public RegisterUserDTO createFromParcel(Parcel source) {
            return new RegisterUserDTO(source);
        }

        @Override
        public RegisterUserDTO[] newArray(int size) {
            return new RegisterUserDTO[size];
        }
    };

    /**
     * Only code is readable; result and message go no further than the parcel.
     */
    public String getCode() {
        return code;
    }
}
