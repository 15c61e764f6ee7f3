/*
 * Holds a traffic quota for one period: a maximum, an amount used, and the period's start and end
 * as longs. Instances come either from a JSON object through fromJson or from a Parcel through
 * CREATOR. writeToParcel emits the same four values that the Parcel constructor reads back.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Traffic implements Parcelable {

    private int max;
    private long periodEnd;
    private long periodStart;
    private int used;

    public Traffic(int max, long periodEnd, long periodStart, int used) {
        this.max = max;
        this.periodEnd = periodEnd;
        this.periodStart = periodStart;
        this.used = used;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, long, long, int),
     * because the Parcel stores no names; reordering either side shifts every later value.
     */
    protected Traffic(Parcel in) {
        this.max = in.readInt();
        this.periodEnd = in.readLong();
        this.periodStart = in.readLong();
        this.used = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.max);
        dest.writeLong(this.periodEnd);
        dest.writeLong(this.periodStart);
        dest.writeInt(this.used);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Traffic> CREATOR = new Creator<Traffic>() {
        @Override
        public Traffic createFromParcel(Parcel source) {
            return new Traffic(source);
        }

        @Override
        public Traffic[] newArray(int size) {
            return new Traffic[size];
        }
    };

    public int getMax() {
        return max;
    }

    public long getPeriodEnd() {
        return periodEnd;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public int getUsed() {
        return used;
    }

    /**
     * Returns null for a null object. Otherwise each of the four keys must be present and
     * convertible, or org.json throws JSONException. The JSON keys are read in the constructor's
     * parameter order, with period_end before period_start.
     */
    public static Traffic fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;
        return new Traffic(
                jsonObject.getInt("max"),
                jsonObject.getLong("period_end"),
                jsonObject.getLong("period_start"),
                jsonObject.getInt("used")
        );
    }

    @Override
    public String toString() {
        return "Traffic{" +
                "max=" + max +
                ", periodEnd=" + periodEnd +
                ", periodStart=" + periodStart +
                ", used=" + used +
                '}';
    }
}
