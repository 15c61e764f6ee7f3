package com.branorix.billing;

import com.branorix.billing.util.Purchase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

/**
 * Collection of Purchase objects.
 *
 * This collection implements Observer pattern (see
 * {@link Observable}), which means interested party can register self to
 * listen for changes in the collection.
 */
public class PurchaseCollection extends Observable {
  /**
   * Purchases are keyed by SKU, so adding one whose SKU is already held replaces the old one.
   * Without a comparator, list order is the map's ascending SKU order. A TreeMap key cannot be
   * null here, so a purchase with a null SKU throws.
   */
  private Map<String, Purchase> mPurchaseMap = new TreeMap<>();
  /**
   * The list mirrors the map's values. Every add or remove rebuilds and re-sorts it, so indexes
   * refer to the sorted order.
   */
  private List<Purchase> mPurchaseList = new ArrayList<>(mPurchaseMap.values());
  private Comparator<Purchase> mComparator = null;

  /**
   * Creates new PurchaseCollection object.
   */
  public PurchaseCollection() { }

  /**
   * Creates new PurchaseCollection object using Comparator for ordering.
   * @param comparator Comparator to be used to order collection.
   */
  public PurchaseCollection(Comparator<Purchase> comparator) {
    this();
    mComparator = comparator;
  }

  /**
   * Changes Comparator used for ordering.
   * @param comparator Comparator used for ordering this collection.
   */
  public void setComparator(Comparator<Purchase> comparator) {
    // A null comparator leaves the current order unchanged. Reordering here does not notify
    // observers.
    mComparator = comparator;
    sortPurchaseList();
  }

  /**
   * Adds collection of purchase objects to this collection.
   * @param purchaseCollection Collection of purchase objects to add.
   */
  public void addPurchase(Collection<Purchase> purchaseCollection) {
    // put Purchase into associative collection
    for (Purchase p : purchaseCollection) {
      mPurchaseMap.put(p.getSku(), p);
    }
    // generate fresh ArrayList
    mPurchaseList = new ArrayList<>(mPurchaseMap.values());
    sortPurchaseList();
    // An empty input collection still notifies observers.
    notifyAllObservers();
  }

  /**
   * Adds Purchase object into collection.
   * @param purchase Purchase object to be added.
   */
  public void addPurchase(Purchase purchase) {
    mPurchaseMap.put(purchase.getSku(), purchase);
    mPurchaseList = new ArrayList<>(mPurchaseMap.values());
    sortPurchaseList();
    notifyAllObservers();
  }

  /**
   * Get all Purchase's SKUs held by this collection.
   * @return List<String> SKUs list.
   */
  public List<String> getAllSkus() {
    // Returns a copy in ascending SKU order, whatever the comparator.
    return new ArrayList<>(mPurchaseMap.keySet());

  }

  /**
   * Get unmodifiable List of Purchase objects held by this collection.
   * @return List<Purchase> of Purchase objects
   */
  public List<Purchase> getAllPurchases() {
    // Add and remove replace the list, so a view returned earlier keeps the old contents.
    // setComparator sorts in place, so an earlier view does see the new order.
    return Collections.unmodifiableList(mPurchaseList);
  }

  /**
   * Remove Purchase object with specified SKU.
   * @param sku Purchase product ID.
   */
  public void removePurchase(String sku) {
    Purchase p = mPurchaseMap.remove(sku);
    // Observers are notified only when the SKU was present.
    if (null != p) {
      // re-create sorting list
      mPurchaseList = new ArrayList<>(mPurchaseMap.values());
      sortPurchaseList();
      notifyAllObservers();
    }
  }

  /**
   * Removes Purchase object at provided index.
   * @param idx int as index.
   */
  public void removePurchase(int idx) {
    // idx is a position in the sorted list; an out-of-range value throws
    // IndexOutOfBoundsException.
    Purchase p = mPurchaseList.get(idx);
    mPurchaseMap.remove(p.getSku());
    // re-create sorting list
    mPurchaseList = new ArrayList<>(mPurchaseMap.values());
    sortPurchaseList();
    notifyAllObservers();
  }

  /**
   * Get Purchase object identified by the provided SKU.
   * @param sku String as Purchase product SKU.
   * @return Purchase object or null when there is no such object
   *    identified by provided sku.
   */
  public Purchase getPurchase(String sku) {
    return mPurchaseMap.get(sku);
  }

  /**
   * Get Purchase object identified by provided index.
   * @param idx int as index of Purchase object.
   * @return Purchase object at the provided index.
   */
  public Purchase getPurchase(int idx) {
    return mPurchaseList.get(idx);
  }

  /**
   * Get size of this collection.
   * @return size int value.
   */
  public int size() {
    return mPurchaseList.size();
  }

  /**
   * Notify all observers waiting for changes in collection.
   */
  private void notifyAllObservers() {
    // Observable.notifyObservers does nothing unless setChanged was called first.
    super.setChanged();
    super.notifyObservers();
  }

  /**
   * Apply desirable ordering to collection of Purchase objects.
   */
  private void sortPurchaseList() {
    if (null != mComparator) {
      Collections.sort(mPurchaseList, mComparator);
    }
  }
}
