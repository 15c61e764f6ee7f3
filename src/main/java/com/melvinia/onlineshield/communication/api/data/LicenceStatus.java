/*
 * Parcelable value with the licence fields the status call returns, rebuilt through CREATOR.
 * writeToParcel and the Parcel constructor must list the fields in the same order, since a Parcel
 * has no field names. The order is two longs, four booleans as ints, the type by name, the nested
 * Traffic and then one more boolean. Getters expose only connect permission, type, expiry, traffic
 * and whether authentication is required.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The client's licence as the status call reports it.
 */
public class LicenceStatus implements Parcelable {

    private final long start;
    private final long end;
    private final boolean active;
    private final boolean allowConnect;
    private final boolean allowUse;
    private final boolean expired;
    private final LicenceType licenceType;
    private final Traffic traffic;
    private final boolean authRequired;

    public LicenceStatus(long start, long end, boolean active, boolean allowConnect, boolean allowUse,
                         boolean expired, LicenceType licenceType, Traffic traffic, boolean authRequired) {
        this.start = start;
        this.end = end;
        this.active = active;
        this.allowConnect = allowConnect;
        this.allowUse = allowUse;
        this.expired = expired;
        this.licenceType = licenceType;
        this.traffic = traffic;
        this.authRequired = authRequired;
    }

    protected LicenceStatus(Parcel in) {
        this.start = in.readLong();
        this.end = in.readLong();
        // Booleans travel as ints: 1 reads as true and any other value as false.
        this.active = in.readInt() == 1;
        this.allowConnect = in.readInt() == 1;
        this.allowUse = in.readInt() == 1;
        this.expired = in.readInt() == 1;
        String type = in.readString();
        // The type travels by enum name, with null kept as null; valueOf throws
        // IllegalArgumentException for a name no constant has.
        this.licenceType = type == null ? null : LicenceType.valueOf(type);
        // Traffic's class loader lets readParcelable find the class; a null written by
        // writeToParcel comes back null.
        this.traffic = in.readParcelable(Traffic.class.getClassLoader());
        this.authRequired = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeInt(this.active ? 1 : 0);
        dest.writeInt(this.allowConnect ? 1 : 0);
        dest.writeInt(this.allowUse ? 1 : 0);
        dest.writeInt(this.expired ? 1 : 0);
        dest.writeString(this.licenceType == null ? null : this.licenceType.name());
        // writeParcelable records the class name before Traffic's data so readParcelable knows
        // what to build; a null traffic writes only a null marker.
        dest.writeParcelable(this.traffic, flags);
        dest.writeInt(this.authRequired ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LicenceStatus> CREATOR = new Creator<LicenceStatus>() {
        @Override
        public LicenceStatus createFromParcel(Parcel source) {
            return new LicenceStatus(source);
        }

        @Override
        public LicenceStatus[] newArray(int size) {
            return new LicenceStatus[size];
        }
    };

    public boolean isAllowConnect() {
        return allowConnect;
    }

    public LicenceType getLicenceType() {
        return licenceType;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public boolean isExpired() {
        return expired;
    }

    public Traffic getTraffic() {
        return traffic;
    }
}
