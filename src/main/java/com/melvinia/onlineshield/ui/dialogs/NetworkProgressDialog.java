/*
 * Wraps a ProgressDialog that shows the network-progress message. hide() dismisses it rather than
 * merely hiding it, and the nested interface lets a host expose show, hide and the wrapped
 * instance.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.melvinia.onlineshield.R;

public class NetworkProgressDialog {
    private final ProgressDialog progressDialog;

    public NetworkProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.network_progress));
    }

    public void show() {
        progressDialog.show();
    }

    public void hide() {
        progressDialog.dismiss();
    }

    public interface HasNetworkProgressDialog {
        void showProgressDialog();
        void hideProgressDialog();
        NetworkProgressDialog progressDialog();
    }
}
