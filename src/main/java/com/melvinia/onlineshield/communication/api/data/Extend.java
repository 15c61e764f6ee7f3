/*
 * Body-less Parcelable: ApiResponse.failed() treats null data as failure, so success takes a
 * non-null Extend and a 2xx status.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a licence extension; the app judges it by its HTTP status alone.
 */
public class Extend implements Parcelable {

    public Extend() {
    }

    protected Extend(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an empty instance from any parcel without consuming bytes.
     */
    public static final Creator<Extend> CREATOR = new Creator<Extend>() {
        @Override
        public Extend createFromParcel(Parcel source) {
            return new Extend(source);
        }

        @Override
        public Extend[] newArray(int size) {
            return new Extend[size];
        }
    };
}
