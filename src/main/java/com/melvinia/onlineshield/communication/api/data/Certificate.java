/*
 * Parcelable holder for three PEM strings, so they can travel inside a Parcel, e.g. as part of
 * PreparationData; the fields are public and final.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The client's certificate and key and the server's CA certificate, as PEM text.
 */
public class Certificate implements Parcelable {

    public final String certificate;
    public final String key;
    public final String ca;

    public Certificate(String certificate, String key, String ca) {
        this.certificate = certificate;
        this.key = key;
        this.ca = ca;
    }

    /**
     * Reads in the order writeToParcel writes: certificate, key, ca; changing the order on one
     * side only swaps values.
     */
    protected Certificate(Parcel in) {
        this.certificate = in.readString();
        this.key = in.readString();
        this.ca = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.certificate);
        dest.writeString(this.key);
        dest.writeString(this.ca);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are inside.
        return 0;
    }

    /**
     * CREATOR is the static field Android uses to rebuild a Certificate from a Parcel.
     */
    public static final Creator<Certificate> CREATOR = new Creator<Certificate>() {
        @Override
        public Certificate createFromParcel(Parcel source) {
            return new Certificate(source);
        }

        @Override
        public Certificate[] newArray(int size) {
            return new Certificate[size];
        }
    };
}
