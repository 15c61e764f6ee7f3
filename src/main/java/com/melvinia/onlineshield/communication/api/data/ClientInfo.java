/*
 * Empty Parcelable used as the data of the client-info call's response. ApiResponse.failed()
 * treats null data as failure, so this non-null instance is what lets success pass.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to posting the client's information; the app reads nothing from it.
 */
public class ClientInfo implements Parcelable {

    public ClientInfo() {
    }

    protected ClientInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes and reads nothing, so a round trip through a Parcel yields a fresh empty instance.
     */
    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel source) {
            return new ClientInfo(source);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };
}
