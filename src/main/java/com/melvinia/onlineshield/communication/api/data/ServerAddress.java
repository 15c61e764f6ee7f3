/*
 * Describes one VPN server by name, IPv4 address, country, city and coordinates, in a form that
 * can be parcelled. The Parcel constructor and writeToParcel handle five strings and then two
 * doubles in the same order, and CREATOR joins them. toString prints every field, including the
 * ones that have no getter.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VPN server with its address and place.
 */
public class ServerAddress implements Parcelable {

    private final String name;
    private final String ipV4;
    private final String countryIso;
    private final String countryName;
    private final String cityName;
    private final double longitude;
    private final double latitude;

    /**
     * longitude comes before latitude here and in the parcel. Both are double, so passing them the
     * other way round still compiles and silently swaps the coordinates.
     */
    public ServerAddress(String name, String ipV4, String countryIso, String countryName, String cityName, double longitude, double latitude) {
        this.name = name;
        this.ipV4 = ipV4;
        this.countryIso = countryIso;
        this.countryName = countryName;
        this.cityName = cityName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Reads the five strings and then longitude before latitude, mirroring writeToParcel. A
     * different order on either side would read a string's bytes as a double.
     */
    protected ServerAddress(Parcel in) {
        this.name = in.readString();
        this.ipV4 = in.readString();
        this.countryIso = in.readString();
        this.countryName = in.readString();
        this.cityName = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.ipV4);
        dest.writeString(this.countryIso);
        dest.writeString(this.countryName);
        dest.writeString(this.cityName);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServerAddress> CREATOR = new Creator<ServerAddress>() {
        @Override
        public ServerAddress createFromParcel(Parcel source) {
            return new ServerAddress(source);
        }

        @Override
        public ServerAddress[] newArray(int size) {
            return new ServerAddress[size];
        }
    };

    public String getIpV4() {
        return ipV4;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * This is the only way the name, country code, city and coordinates become visible, because
     * none of them has a getter.
     */
    @Override
    public String toString() {
        return "ServerAddress{" +
                "name='" + name + '\'' +
                ", ipV4='" + ipV4 + '\'' +
                ", countryIso='" + countryIso + '\'' +
                ", countryName='" + countryName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
