/*
 * Builds the main screen's side menu from fragment_menu and sends each item's click to the host
 * activity through Callback. onAttach makes sure the host implements Callback. The update methods
 * let the host push the client id, VPN state and licence into the header views. The login item's
 * text follows AppPreferences.isUserLogged and is refreshed on resume and after a logout.
 */
package com.melvinia.onlineshield.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.preferences.AppPreferences;

/**
 * The main screen's menu: the client id, the VPN state and the licence, and one item for each
 * Callback method. The debug item calls the host's onDebugInfoClicked from the layout.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    public interface Callback {
        void onLoginClick();
        void onActivateProtectionClick();
        void onChangeCountryClick();
        void onBuyPremiumClick();
        void onHelpCenterClick();
        void onAboutClick();
        void onConsumeClick();
    }

    /**
     * Every id here gets this fragment as its click listener in onCreateView and needs a matching
     * case in onClick. An id listed here but not in the switch does nothing when clicked.
     */
    private static final int[] ITEMS = {R.id.menu_login, R.id.menu_activate_protection,
            R.id.menu_change_country, R.id.menu_buy_premium, R.id.menu_help_center, R.id.menu_about,
            R.id.menu_consume};

    private Callback callback;
    private TextView idView, vpnStateView, licenceView, loginItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time shows a wrong host at once, instead of as a NullPointerException
        // on the first menu click.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            throw new UnsupportedOperationException("Activity does not implement interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        idView = (TextView) view.findViewById(R.id.menu_client_id);
        vpnStateView = (TextView) view.findViewById(R.id.menu_vpn_state);
        licenceView = (TextView) view.findViewById(R.id.menu_licence);
        // loginItem is also one of the ITEMS, so it both receives clicks and has its text switched
        // between login and logout.
        loginItem = (TextView) view.findViewById(R.id.menu_login);
        for (int item : ITEMS) {
            view.findViewById(item).setOnClickListener(this);
        }
        // Shows the stored uuid straight away; the host can replace it later through updateId.
        updateId(new AppPreferences(getActivity()).getClientUuid());
        return view;
    }

    /**
     * Rechecked on every resume because the logged-in flag can change on another screen, for
     * example when LoginActivity sets it after a successful login.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLoginItem();
    }

    @Override
    public void onClick(View v) {
        // Clicks from views not handled here fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.menu_login:
                callback.onLoginClick();
                break;
            case R.id.menu_activate_protection:
                callback.onActivateProtectionClick();
                break;
            case R.id.menu_change_country:
                callback.onChangeCountryClick();
                break;
            case R.id.menu_buy_premium:
                callback.onBuyPremiumClick();
                break;
            case R.id.menu_help_center:
                callback.onHelpCenterClick();
                break;
            case R.id.menu_about:
                callback.onAboutClick();
                break;
            case R.id.menu_consume:
                callback.onConsumeClick();
                break;
        }
    }

    /**
     * The views are assigned in onCreateView, so every update method throws if called before the
     * view exists.
     */
    public void updateId(String clientId) {
        // A null id is shown as an empty string, not as the text "null".
        idView.setText(getString(R.string.menu_client_id, clientId == null ? "" : clientId));
    }

    public void updateVpnState(String state) {
        vpnStateView.setText(getString(R.string.menu_vpn_state, state));
    }

    public void updateLicenceStatus(LicenceStatus status) {
        // Null clears the licence line instead of leaving the previous licence on screen.
        if (status == null) {
            licenceView.setText("");
        } else {
            // The expired and active formats both take the licence type as text, for example
            // String.valueOf(2) gives "2" for a numeric type.
            licenceView.setText(getString(status.isExpired() ? R.string.menu_licence_expired : R.string.menu_licence,
                    String.valueOf(status.getLicenceType())));
        }
    }

    public void onLoggedOut() {
        updateLoginItem();
    }

    private void updateLoginItem() {
        loginItem.setText(new AppPreferences(getActivity()).isUserLogged() ? R.string.logout : R.string.login);
    }
}
