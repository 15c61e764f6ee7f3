/*
 * Shows an alert built from a custom layout, with Buy and cancel buttons. Buy calls
 * initiateBuySequence on the hosting activity, and cancel removes the fragment through the
 * tag-based helper from GenericDialog. The host must be a MainActivity2, because the click handler
 * casts getActivity() to it.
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
import com.melvinia.onlineshield.main.MainActivity2;

public class LimitExceededDialog extends GenericDialog implements DialogInterface.OnClickListener {
    /**
     * The class name serves as the tag, so both static helpers look up the same fragment.
     */
    private static final String FRAGMENT_TAG = LimitExceededDialog.class.getName();

    static LimitExceededDialog newInstance() {
        return new LimitExceededDialog();
    }

    public static void showDialog(FragmentManager fm) {
        showDialog(fm, newInstance(), FRAGMENT_TAG);
    }

    protected static void dismissDialog(FragmentManager fm) {
        dismissDialog(fm, FRAGMENT_TAG);
    }

    /**
     * The layout is inflated without a parent because the dialog has none yet, and the lint
     * warning about that is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_limit_exceeded, null, false);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.limit_exceeded_title))
                .setPositiveButton(R.string.buy, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setView(view)
                .create();
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                dismissDialog(getFragmentManager());
                break;
            }
            // AlertDialog closes itself after a button's listener runs, so this branch only starts
            // the purchase.
            case DialogInterface.BUTTON_POSITIVE: {
                ((MainActivity2) getActivity()).initiateBuySequence();
                break;
            }
        }
    }
}
