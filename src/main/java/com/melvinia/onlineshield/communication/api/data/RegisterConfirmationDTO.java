/*
 * Parcelable carrying the single code string the server returns for an e-mail confirmation.
 * writeToParcel and the Parcel constructor each handle just that one string, so they stay in step.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to an e-mail confirmation: the server's code.
 */
public class RegisterConfirmationDTO implements Parcelable {

    private final String code;

    public RegisterConfirmationDTO(String code) {
        this.code = code;
    }

    protected RegisterConfirmationDTO(Parcel in) {
        // A null code that was written is read back as null.
        this.code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the framework uses to rebuild this type from a Parcel; newArray
     * builds typed arrays of the given size.
     */
    public static final Creator<RegisterConfirmationDTO> CREATOR = new Creator<RegisterConfirmationDTO>() {
        @Override
        public RegisterConfirmationDTO createFromParcel(Parcel source) {
            return new RegisterConfirmationDTO(source);
        }

        @Override
        public RegisterConfirmationDTO[] newArray(int size) {
            return new RegisterConfirmationDTO[size];
        }
    };

    /**
     * The server's code as received; nothing here interprets it.
     */
    public String getCode() {
        return code;
    }
}
