package com.branorix.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branorix.billing.util.Purchase;

import java.util.Observable;
import java.util.Observer;

/**
 * Adapter used to show Purchase objects in ListViews.
 */
public class PurchaseAdapter extends BaseAdapter implements Observer {
  private Context mContext;
  private LayoutInflater mInflater;
  private PurchaseCollection mPurchases = null;

  /**
   * Creates new instance without a data source.
   * @param context Context instance.
   */
  public PurchaseAdapter(Context context) {
    mContext = context;
        mInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Creates new instance with provided PurchaseCollection instance as data
   * source.
   * @param context Current context instance.
   * @param purchaseCollection PurchaseCollection object used as data source.
   */
  public PurchaseAdapter(Context context, PurchaseCollection purchaseCollection) {
    this(context);
    setCollection(purchaseCollection);
  }

  /**
   * Applies PurchaseCollection to be a data source.
   * @param purchaseCollection PurchaseCollection to be used as a data source
   *    for adapter.
   */
  public void setCollection(PurchaseCollection purchaseCollection) {
    // purchaseCollection must not be null. deleteObservers removes every other observer of this
    // collection, so only this adapter hears its changes.
    mPurchases = purchaseCollection;
    mPurchases.deleteObservers();
    mPurchases.addObserver(this);
  }

  @Override
  public int getCount() {
    // Without a collection the list shows as empty; getItem has no such check.
    if (null == mPurchases) {
      return 0;
    }

    return mPurchases.size();
  }

  @Override
  public Purchase getItem(int position) {
    return mPurchases.getPurchase(position);
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0.
    return 0L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View newView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
    TextView textView = (TextView) newView.findViewById(android.R.id.text1);
    Purchase p = getItem(position);
    textView.setText(
        String.format("SKU: %s, state: %s", p.getSku(), p.getPurchaseState())
    );

    return newView;
  }

  /**
   * Called on every add or remove notification from the collection; the whole list is redrawn.
   */
  @Override
  public void update(Observable observable, Object data) {
    notifyDataSetChanged();
  }
}
