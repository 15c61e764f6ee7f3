/*
 * Shows an alert with the no-connection layout and a single OK button that dismisses this
 * fragment. showDialog returns the new instance so a caller can keep it. The static dismissDialog
 * instead removes whatever fragment holds the class-name tag.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.melvinia.onlineshield.R;

public class NoConnectionDialog extends GenericDialog implements DialogInterface.OnClickListener {
    private static final String FRAGMENT_TAG = NoConnectionDialog.class.getName();

    static NoConnectionDialog newInstance() {
        return new NoConnectionDialog();
    }

    /**
     * The returned object is the one added in the transaction, but the commit is scheduled, so it
     * may not be attached yet when this returns.
     */
    public static NoConnectionDialog showDialog(FragmentManager fm) {
        NoConnectionDialog dialog = newInstance();
        showDialog(fm, dialog, FRAGMENT_TAG);
        return dialog;
    }

    protected static void dismissDialog(FragmentManager fm) {
        dismissDialog(fm, FRAGMENT_TAG);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_no_inet, null, false);


        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.no_connection_dialog_title))
                .setPositiveButton(android.R.string.ok, this)
                .setView(view)
                .create();
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dismiss() acts on this instance directly rather than looking it up by tag.
        dismiss();
    }
}
