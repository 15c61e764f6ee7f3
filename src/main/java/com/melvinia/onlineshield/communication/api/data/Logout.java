/*
 * Parcelable answer to a logout with three server strings; callers judge it with isSuccess(),
 * which looks only at result.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a logout.
 */
public class Logout implements Parcelable {

    private final String message;
    private final String result;
    private final String code;

    public Logout(String message, String result, String code) {
        this.message = message;
        this.result = result;
        this.code = code;
    }

    /**
     * Reads message, result, code, the order writeToParcel uses; Login puts code first, so the two
     * orders differ.
     */
    protected Logout(Parcel in) {
        this.message = in.readString();
        this.result = in.readString();
        this.code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.result);
        dest.writeString(this.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Logout> CREATOR = new Creator<Logout>() {
        @Override
        public Logout createFromParcel(Parcel source) {
            return new Logout(source);
        }

        @Override
        public Logout[] newArray(int size) {
            return new Logout[size];
        }
    };

    /**
     * True when the server's result says success.
     */
    public boolean isSuccess() {
        // The literal comes first, so a null result gives false instead of throwing; the match is
        // exact and case-sensitive, so "Success" is false.
        return "success".equals(result);
    }
}
