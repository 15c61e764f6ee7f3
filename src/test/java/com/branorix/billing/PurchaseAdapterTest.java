package com.branorix.billing;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.widget.TextView;

import com.branorix.billing.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAdapterTest {

    @Test
    public void listsPurchasesInSkuOrderAndRefreshesWhenOneIsRemoved() {
        PurchaseCollection purchases = new PurchaseCollection();
        PurchaseAdapter adapter = new PurchaseAdapter(RuntimeEnvironment.getApplication(), purchases);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        purchases.addPurchase(Arrays.asList(
                new Purchase("sku.b", "token-b", 2L, 0),
                new Purchase("sku.a", "token-a", 1L, 0)));
        assertEquals(Arrays.asList("SKU: sku.a, state: 0", "SKU: sku.b, state: 0"), rows(adapter));

        purchases.removePurchase("sku.a");
        assertEquals(2, changes[0]);
        assertEquals(Arrays.asList("SKU: sku.b, state: 0"), rows(adapter));
    }

    private static List<String> rows(PurchaseAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, null).findViewById(android.R.id.text1);
            rows.add(row.getText().toString());
        }
        return rows;
    }
}
