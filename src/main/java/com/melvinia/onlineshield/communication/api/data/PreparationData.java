/*
 * Result of preparing a VPN connection, passed as a Parcelable. The first constructor always marks
 * SUCCESS and fills the connection data. The second records a failure status and message and
 * leaves certificate, address and country null, so callers check getStatus() before reading the
 * rest.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvinia.onlineshield.communication.ServerCountry;

/**
 * What a VPN connection needs: the certificate, the server's address and its country; or, when
 * the preparation failed, the status and message of the failure.
 */
public class PreparationData implements Parcelable {

    /**
     * PreparationException carries one of these values when a step fails.
     */
    public enum Status {
        SUCCESS,
        NETWORK_ERROR
    }

    private final Status status;
    private final String message;
    private final Certificate certificate;
    private final ServerAddress serverAddress;
    private final ServerCountry country;

    public PreparationData(Certificate certificate, ServerAddress serverAddress, ServerCountry country) {
        // Fixed here, so a result built with connection data always reports SUCCESS.
        this.status = Status.SUCCESS;
        this.message = null;
        this.certificate = certificate;
        this.serverAddress = serverAddress;
        this.country = country;
    }

    public PreparationData(Status status, String message) {
        this.status = status;
        this.message = message;
        this.certificate = null;
        this.serverAddress = null;
        this.country = null;
    }

    /**
     * The country travels as its code and is looked up again with ServerCountry.fromCode.
     */
    protected PreparationData(Parcel in) {
        // Fields are read in write order: status name, message, certificate, address, country
        // code.
        this.status = Status.valueOf(in.readString());
        this.message = in.readString();
        // readParcelable gets each nested class's loader and returns null where a failure result
        // wrote null.
        this.certificate = in.readParcelable(Certificate.class.getClassLoader());
        this.serverAddress = in.readParcelable(ServerAddress.class.getClassLoader());
        String countryCode = in.readString();
        // A null code stays null instead of being looked up.
        this.country = countryCode == null ? null : ServerCountry.fromCode(countryCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status.name());
        dest.writeString(this.message);
        dest.writeParcelable(this.certificate, flags);
        dest.writeParcelable(this.serverAddress, flags);
        // Example: a failure result writes its status name, its message, two null markers and a
        // null string.
        dest.writeString(this.country == null ? null : this.country.getCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreparationData> CREATOR = new Creator<PreparationData>() {
        @Override
        public PreparationData createFromParcel(Parcel source) {
            return new PreparationData(source);
        }

        @Override
        public PreparationData[] newArray(int size) {
            return new PreparationData[size];
        }
    };

    public Status getStatus() {
        return status;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public ServerAddress getServerAddress() {
        return serverAddress;
    }
}
