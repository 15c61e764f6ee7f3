/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

/**
 * A request type with its typed values. Two requests are equal when their types and values are.
 */
public class Request implements Parcelable {

    private final int mRequestType;
    private final TreeMap<String, Object> mValues = new TreeMap<>();
    private boolean mMemoryCacheEnabled;

    public Request(int requestType) {
        mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setMemoryCacheEnabled(boolean enabled) {
        mMemoryCacheEnabled = enabled;
    }

    public boolean isMemoryCacheEnabled() {
        return mMemoryCacheEnabled;
    }

    public Request put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public Request put(String key, long value) {
        mValues.put(key, value);
        return this;
    }

    public Request put(String key, Parcelable value) {
        mValues.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public Parcelable getParcelable(String key) {
        Object value = mValues.get(key);
        return value instanceof Parcelable ? (Parcelable) value : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) return false;
        Request other = (Request) o;
        return mRequestType == other.mRequestType && mValues.equals(other.mValues);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mValues.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeInt(mMemoryCacheEnabled ? 1 : 0);
        dest.writeInt(mValues.size());
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    protected Request(Parcel in) {
        mRequestType = in.readInt();
        mMemoryCacheEnabled = in.readInt() == 1;
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            mValues.put(in.readString(), in.readValue(Request.class.getClassLoader()));
        }
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
