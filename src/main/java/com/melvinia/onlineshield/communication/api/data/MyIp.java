/*
 * Parcelable with the one address string the echo call returned; writeToParcel and the Parcel
 * constructor each handle only that string.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address the IP echo saw the device come from.
 */
public class MyIp implements Parcelable {

    /**
     * Kept as text, so either address family fits.
     */
    private final String ip;

    public MyIp(String ip) {
        this.ip = ip;
    }

    protected MyIp(Parcel in) {
        // Mirrors the single writeString, so a field added on one side only would break the round
        // trip.
        this.ip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyIp> CREATOR = new Creator<MyIp>() {
        @Override
        public MyIp createFromParcel(Parcel source) {
            return new MyIp(source);
        }

        @Override
        public MyIp[] newArray(int size) {
            return new MyIp[size];
        }
    };

    public String getIp() {
        return ip;
    }
}
