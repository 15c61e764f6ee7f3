/*
 * Request contract: a Parcelable that can also render itself as a JSON string.
 */
package com.melvinia.onlineshield.communication.api.request;

import android.os.Parcelable;

public interface BaseRequest extends Parcelable {
    String getJson();
}
