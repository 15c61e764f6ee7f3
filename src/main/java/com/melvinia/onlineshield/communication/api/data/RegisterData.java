/*
 * Carries the client record the server returns on registration across Android process and
 * component boundaries as a Parcel. The Parcel constructor and writeToParcel must walk the same
 * twelve fields in the same order, and CREATOR ties them together so Android can rebuild an
 * instance from a Parcel. The fields are final, so an instance never changes after it is built.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The client as the server registered it.
 */
public class RegisterData implements Parcelable {

    private final int id;
    private final String createdAt;
    private final String clientUuid;
    private final String deviceId;
    private final String certificate;
    private final String productId;
    private final String productVersion;
    private final String os;
    private final String sourceId;
    private final String ipV4;
    private final String name;
    private final String radiusPassword;

    /**
     * Every field is taken as given; nothing here rejects null strings or checks the id.
     */
    public RegisterData(int id, String createdAt, String clientUuid, String deviceId, String certificate, String productId, String productVersion, String os, String sourceId, String ipV4, String name, String radiusPassword) {
        this.id = id;
        this.createdAt = createdAt;
        this.clientUuid = clientUuid;
        this.deviceId = deviceId;
        this.certificate = certificate;
        this.productId = productId;
        this.productVersion = productVersion;
        this.os = os;
        this.sourceId = sourceId;
        this.ipV4 = ipV4;
        this.name = name;
        this.radiusPassword = radiusPassword;
    }

    /**
     * Reads the int id first and then the eleven strings, in exactly the order writeToParcel
     * writes them. Reordering or adding a field on only one side shifts every later value: for
     * example, clientUuid would receive the createdAt string.
     */
    protected RegisterData(Parcel in) {
        this.id = in.readInt();
        this.createdAt = in.readString();
        this.clientUuid = in.readString();
        this.deviceId = in.readString();
        this.certificate = in.readString();
        this.productId = in.readString();
        this.productVersion = in.readString();
        this.os = in.readString();
        this.sourceId = in.readString();
        this.ipV4 = in.readString();
        this.name = in.readString();
        this.radiusPassword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.clientUuid);
        dest.writeString(this.deviceId);
        dest.writeString(this.certificate);
        dest.writeString(this.productId);
        dest.writeString(this.productVersion);
        dest.writeString(this.os);
        dest.writeString(this.sourceId);
        dest.writeString(this.ipV4);
        dest.writeString(this.name);
        dest.writeString(this.radiusPassword);
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only content this flag
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to unparcel the class. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array whose elements are all null.
     */
    public static final Creator<RegisterData> CREATOR = new Creator<RegisterData>() {
        @Override
        public RegisterData createFromParcel(Parcel source) {
            return new RegisterData(source);
        }

        @Override
        public RegisterData[] newArray(int size) {
            return new RegisterData[size];
        }
    };

    /**
     * Only clientUuid, certificate and radiusPassword have getters; the other fields are reachable
     * only by parcelling the object.
     */
    public String getClientUuid() {
        return clientUuid;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getRadiusPassword() {
        return radiusPassword;
    }
}
