/*
 * Carries the seven string fields of a client registration and travels between components as a
 * Parcelable. getJson turns it into the JSON request body. The constructor, writeToParcel and the
 * Parcel constructor all take the fields in one fixed order, and getJson maps each field to a
 * snake_case key.
 */
package com.melvinia.onlineshield.communication.api.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest implements BaseRequest {

    /**
     * Package-private fields. Any of them may be null, and writeString and readString carry a null
     * through a Parcel.
     */
    String clientUuid;
    String deviceId;
    String productId;
    String productVersion;
    String sourceId;
    String name;
    String os;

    public RegisterRequest(String clientUuid, String deviceId, String productId, String productVersion, String sourceId, String name, String os) {
        this.clientUuid = clientUuid;
        this.deviceId = deviceId;
        this.productId = productId;
        this.productVersion = productVersion;
        this.sourceId = sourceId;
        this.name = name;
        this.os = os;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientUuid);
        dest.writeString(this.deviceId);
        dest.writeString(this.productId);
        dest.writeString(this.productVersion);
        dest.writeString(this.sourceId);
        dest.writeString(this.name);
        dest.writeString(this.os);
    }

    /**
     * Must read in the same order that writeToParcel writes: clientUuid, deviceId, productId,
     * productVersion, sourceId, name, os. The Parcel holds only values, so any reordering swaps
     * fields.
     */
    protected RegisterRequest(Parcel in) {
        this.clientUuid = in.readString();
        this.deviceId = in.readString();
        this.productId = in.readString();
        this.productVersion = in.readString();
        this.sourceId = in.readString();
        this.name = in.readString();
        this.os = in.readString();
    }

    public static final Creator<RegisterRequest> CREATOR = new Creator<RegisterRequest>() {
        @Override
        public RegisterRequest createFromParcel(Parcel source) {
            return new RegisterRequest(source);
        }

        @Override
        public RegisterRequest[] newArray(int size) {
            return new RegisterRequest[size];
        }
    };

    public String getClientUuid() {
        return clientUuid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    @Override
    public String getJson() {
        JSONObject data = new JSONObject();
        try {
            // client_uuid is added only when one is known, so a first registration sends a body
            // such as {"device_id":"...","product_id":"sos",...} without that key. On Android, put
            // with a null value removes the key rather than storing a JSON null.
            if (getClientUuid() != null) data.put("client_uuid", getClientUuid());
            data.put("device_id", getDeviceId());
            data.put("product_id", getProductId());
            data.put("product_version", getProductVersion());
            data.put("source_id", getSourceId());
            data.put("name", getName());
            data.put("os", getOs());
            return data.toString();
        } catch (JSONException e) {
            Log.e("Request", "", e);
        }
        return "";
    }

    @Override
    public String toString() {
        return "RegisterRequest{" +
                "clientUuid='" + clientUuid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", productId='" + productId + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", name='" + name + '\'' +
                ", os='" + os + '\'' +
                '}';
    }
}
