/*
 * Gives dialog fragments shared show and dismiss helpers keyed by a tag string. Each subclass
 * passes its own tag, so a second show replaces the first and dismiss finds the fragment by the
 * same tag.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public abstract class GenericDialog extends DialogFragment {
    protected static void showDialog(FragmentManager fm, GenericDialog dialog, String name) {
        Fragment prev = fm.findFragmentByTag(name);
        FragmentTransaction transaction = fm.beginTransaction();
        if (prev != null) transaction.remove(prev);

        transaction.add(dialog, name);

        // Allowing state loss lets the commit run after the activity has saved its state, but the
        // transaction is then not restored.
        transaction.commitAllowingStateLoss();
    }

    protected static void dismissDialog(FragmentManager fm, String name) {
        // The cast fails if a non-GenericDialog fragment holds this tag, and an absent tag does
        // nothing.
        GenericDialog dialog = (GenericDialog) fm.findFragmentByTag(name);

        if (dialog != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(dialog);
            transaction.commitAllowingStateLoss();
        }
    }
}
