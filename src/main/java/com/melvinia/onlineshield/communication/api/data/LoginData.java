/*
 * Parcelable holding one URL string from a successful login; Login nests it as its data.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a successful login.
 */
public class LoginData implements Parcelable {

    private final String url;

    public LoginData(String url) {
        this.url = url;
    }

    protected LoginData(Parcel in) {
        // readString returns null when null was written, so an absent URL survives the round trip.
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is what Login's readParcelable call uses to rebuild this object.
     */
    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel source) {
            return new LoginData(source);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };
}
