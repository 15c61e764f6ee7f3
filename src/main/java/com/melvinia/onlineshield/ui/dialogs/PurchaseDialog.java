/*
 * Lists purchasable products in an alert dialog and hands the chosen one to the hosting activity.
 * showDialog stores the SkuDetails array in a static field, and onCreateDialog, the row click
 * handler and the adapter all read it. The array must therefore be set before the dialog is built,
 * and every instance shares it. Tapping a row calls buyProduct with that row's SKU and closes the
 * dialog, while cancel removes the fragment by tag.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branorix.billing.util.SkuDetails;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.main.MainActivity2;

public class PurchaseDialog extends GenericDialog implements DialogInterface.OnClickListener {
    private static final String FRAGMENT_TAG = PurchaseDialog.class.getName();
    /**
     * Being static, the array outlives the fragment and is what a recreated dialog reads. It stays
     * null until showDialog first runs.
     */
    private static SkuDetails[] mSkuDetails;

    static PurchaseDialog newInstance() {
        return new PurchaseDialog();
    }

    public static void showDialog(FragmentManager fm, SkuDetails[] skuDetails) {
        showDialog(fm, newInstance(), FRAGMENT_TAG);
        // On the main thread the transaction is only scheduled, so this assignment happens before
        // onCreateDialog reads the array.
        PurchaseDialog.mSkuDetails = skuDetails;
    }

    protected static void dismissDialog(FragmentManager fm) {
        dismissDialog(fm, FRAGMENT_TAG);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_purchase, null, false);

        ListView lv = (ListView) view.findViewById(R.id.listView);

        // The adapter's rows come from the same static array, so a click position maps straight to
        // the product shown.
        PurchaseListAdapter adapter = new PurchaseListAdapter(getActivity(), R.layout.purchase_list_item, mSkuDetails);
        lv.setAdapter(adapter);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity2) getActivity()).buyProduct(mSkuDetails[position].getSku());
                dismiss();
            }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_purchase_title))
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
            case DialogInterface.BUTTON_POSITIVE: {
                ((MainActivity2) getActivity()).initiateBuySequence();
                break;
            }
        }
    }

    public class PurchaseListAdapter extends ArrayAdapter<SkuDetails> {
        private final SkuDetails[] objects;

        public PurchaseListAdapter(Context context, int resource, SkuDetails[] objects) {
            super(context, resource, objects);
            this.objects = objects;
            // Passing a null array throws here or in the super call.
            Log.e("Purchase", "" + objects.length);
        }

        @Override
        public int getCount() {
            // The count comes from the static array, not the objects field, so both must be the
            // same array for rows and clicks to line up.
            return mSkuDetails.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.purchase_list_item, null);

            TextView title = (TextView) view.findViewById(R.id.item_title);
            TextView desc = (TextView) view.findViewById(R.id.item_desc);
            TextView price = (TextView) view.findViewById(R.id.item_price);

            SkuDetails product = mSkuDetails[position];

            // A null entry leaves the layout's default texts in place.
            if (product != null) {
                title.setText(product.getTitle());
                desc.setText(product.getDescription());
                price.setText(product.getPrice());
            }
            return view;
        }
    }
}
