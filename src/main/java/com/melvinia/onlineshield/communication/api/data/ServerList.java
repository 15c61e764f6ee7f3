/*
 * Wraps a map of string keys to string values as a Parcelable. GetServerListOperation takes the
 * map out with getHashMap and puts it in a result Bundle as a Serializable, so the map itself, not
 * this wrapper, is what crosses the Bundle.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ServerList implements Parcelable {

    /**
     * The constructor and setter keep the caller's map by reference, so later changes to that map
     * show through getHashMap.
     */
    private HashMap<String, String> hashMap;

    public ServerList(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected ServerList(Parcel in) {

    }

    public static final Creator<ServerList> CREATOR = new Creator<ServerList>() {
        @Override
        public ServerList createFromParcel(Parcel source) {
            return new ServerList(source);
        }

        @Override
        public ServerList[] newArray(int size) {
            return new ServerList[size];
        }
    };
}
