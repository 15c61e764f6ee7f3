/*
 * Maps the server's numeric licence type to a constant.
 */
package com.melvinia.onlineshield.communication.api.data;

/**
 * Licence types by the number the server sends as license_type.
 */
public enum LicenceType {
    TRIAL(0),
    COVERMOUNT_LIMITED(1);

    private final int status;

    LicenceType(int status) {
        this.status = status;
    }

    /**
     * Null for a number that names no type here.
     */
    public static LicenceType fromStatus(int status) {
        // Linear scan over values(): 1 gives COVERMOUNT_LIMITED and 2 gives null, so callers must
        // handle null.
        for (LicenceType type : values()) {
            if (type.status == status) return type;
        }
        return null;
    }
}
