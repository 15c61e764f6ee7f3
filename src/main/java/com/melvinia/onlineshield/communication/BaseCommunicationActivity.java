/*
 * Base activity that starts datadroid requests through a RequestManager and keeps a list of its
 * pending requests across pause, resume and recreation. Subclasses supply the listener through
 * requestListener(). The list is saved into the instance state bundle and restored in onCreate.
 * Listeners are detached in onPause, then in onResume they are reattached, or given cached results
 * for requests that finished meanwhile. It also gives subclasses a network progress dialog.
 */
package com.melvinia.onlineshield.communication;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.melvinia.onlineshield.ui.dialogs.NetworkProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseCommunicationActivity extends Activity implements NetworkProgressDialog.HasNetworkProgressDialog {

    private static final String TAG = BaseCommunicationActivity.class.getSimpleName();

    private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
    private NetworkProgressDialog npd;
    public RequestManager mRequestManager;
    public ArrayList<Request> mRequestList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        npd = new NetworkProgressDialog(this);
        mRequestManager = RequestManager.from(this);
        if (savedInstanceState != null) {
            mRequestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
        } else {
            mRequestList = new ArrayList<>();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, mRequestList);
    }

    /**
     * Executes first, then records the request so onResume can reattach to it; onApiRequestStart
     * is an empty hook that subclasses can override.
     */
    public void startApiRequest(Request request) {
        mRequestManager.execute(request, requestListener());
        mRequestList.add(request);
        Log.d(TAG, "startApiRequest(): list size: " + mRequestList.size());
        onApiRequestStart();
    }

    /**
     * Only detaches the listener from a tracked request and forgets the request; nothing here
     * stops the request itself. A request that is not in the list is ignored.
     */
    public void cancelApiRequest(Request request) {
        if (mRequestList.remove(request)) {
            mRequestManager.removeRequestListener(requestListener(), request);
            Log.d(TAG, "cancelApiRequest(): list size: " + mRequestList.size());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finished requests get their result from the manager's cache and are dropped from the
        // list; i-- keeps the index on the element that shifted into the freed slot. Example: with
        // [A, B] and A finished, A is removed, i goes back to 0 and B is checked next.
        for (int i = 0; i < mRequestList.size(); i++) {

            Request request = mRequestList.get(i);
            if (mRequestManager.isRequestInProgress(request)) {
                mRequestManager.addRequestListener(requestListener(), request);
            } else {
                mRequestManager.callListenerWithCachedData(requestListener(), request);
                mRequestList.remove(request);
                i--;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Detaching the listener stops callbacks to a paused activity. The removal passes a new
        // call of requestListener(), so it matches only if that call yields an equal listener each
        // time.
        if (!mRequestList.isEmpty()) {
            mRequestManager.removeRequestListener(requestListener());
        }
    }

    protected List<Request> requestList() {
        return Collections.unmodifiableList(mRequestList);
    }

    public abstract com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener requestListener();

    public void onApiRequestStart() {
    }

    @Override
    public NetworkProgressDialog progressDialog() {
        return npd;
    }

    @Override
    public void showProgressDialog() {
        progressDialog().show();
    }

    @Override
    public void hideProgressDialog() {
        progressDialog().hide();
    }
}
