/*
 * Hosts the sign-up flow: a registration form, then an email confirmation-code screen, each
 * swapped into register_container. The fragments call back through their OnClick interfaces, and
 * those callbacks build API requests carrying the stored client UUID and start them. The shared
 * RegisterRequestLisener turns the results into onRegisterSuccess, onConfirmationSuccess or
 * onError. A pending confirmation email is kept in a separate preferences file between registering
 * and confirming, so reopening the activity resumes on the confirmation screen until the code is
 * accepted or cancelled.
 */
package com.melvinia.onlineshield.register;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.SharedPreferencesHandler;
import com.melvinia.onlineshield.communication.BaseCommunicationActivity;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.api.request.ApiErrorHandler;
import com.melvinia.onlineshield.communication.api.request.ApiException;
import com.melvinia.onlineshield.preferences.AppPreferences;

public class RegisterActivity extends BaseCommunicationActivity implements
        RegisterFragment.OnClick, RegisterConfirmationFragment.OnClick,
		RegisterRequestLisener.RequestHandler {

    private static String EMAIL = "email";

    /**
     * Action bar icon that acts as Back; initFragment swaps its image between close and back arrow
     * as the back stack changes.
     */
    private ImageView menuView;

    /*
    *   Request callback
    * */
    private RequestManager.RequestListener requestListener =
            new RegisterRequestLisener(this);

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, RegisterActivity.class);
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom, null);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        menuView = (ImageView) actionBarView.findViewById(R.id.menu_view);
        menuView.setImageResource(R.drawable.ic_close);
        // Routes the icon to the normal Back handling, so it pops the confirmation screen when
        // that screen sits on the back stack.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        menuView.setImageResource(R.drawable.ic_close);
        initFragment();
	}

    @Override
    public RequestManager.RequestListener requestListener() {
        return requestListener;
    }

    private void initFragment() {

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                // Example: after a successful registration the confirmation screen adds one entry,
                // the count becomes 1 and the arrow shows; popping it brings the count back to 0
                // and the close icon returns.
                if(backStackEntryCount > 0) menuView.setImageResource(R.drawable.ic_back);
                else menuView.setImageResource(R.drawable.ic_close);
            }
        });

        // Check if user started confirm email flow
        String emailConfirmation = SharedPreferencesHandler
                .readString(this, "com.sos.preferences.confirmation.email",
                        EMAIL, "");
        // A non-empty saved email means registration succeeded earlier but confirmation never
        // finished; neither start screen is put on the back stack.
        if (!TextUtils.isEmpty(emailConfirmation)) {
            replaceFragment(RegisterConfirmationFragment
                    .newInstance(emailConfirmation), false);
        } else {
            replaceFragment( RegisterFragment.newInstance(), false);
        }
    }

    @Override
    public void onSignUp(final String email, final String password) {
        startApiRequest(getRegisterRequest(email, password));
    }

    @Override
    public void onContinueClick(final String email, final String confirmationCode) {
        // The code is not checked here; the server's answer comes back through the request
        // listener.
        startApiRequest(getConfirmationRequest(email, confirmationCode));
    }

    @Override
    public void onCancelClicked() {
        // The pending email is cleared first so the next launch starts at the form; Back then pops
        // back to the form, or has no entry to pop when the confirmation screen was the first one
        // shown.
        onFinishConfirmation();
        onBackPressed();
    }

    @Override
    public void onRegisterSuccess(final String email) {
        // Saving the email before switching screens lets a later launch resume confirmation, and
        // adding the screen to the back stack lets Back return to the form.
        onStartConfirmation(email);
        hideProgressDialog();
        replaceFragment(RegisterConfirmationFragment.newInstance(email), true);
    }

    @Override
    public void onConfirmationSuccess() {
        showConfirmationSuccess();
        // The pending email is cleared before finishing, so the flow is not resumed on the next
        // launch.
        onFinishConfirmation();
        hideProgressDialog();
        finish();
    }

    private void showConfirmationSuccess() {
        Toast.makeText(getApplicationContext(),R.string.register_email_confirmation_code_success, Toast.LENGTH_SHORT).show();
    }

    @Override
	public void onError(final Throwable throwable) {
		hideProgressDialog();
        // Only ApiException codes reach the fragment; network, data and custom errors from the
        // listener just hide the progress dialog.
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            passErrorToCurrentFragment(apiException.getCode());
        }
	}

    @Override
    public void onApiRequestStart() {
        showProgressDialog();
    }

    private void passErrorToCurrentFragment(final String code) {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.register_container);
        // The code is dropped when the current fragment does not implement ApiErrorHandler.
        if (currentFragment instanceof ApiErrorHandler) {
            ((ApiErrorHandler) currentFragment).onApiError(code);
        }
    }

    private Request getRegisterRequest(final String email, final String password) {
        AppPreferences prefs = new AppPreferences(this);
        // The UUID is null if it was never stored, and it is passed to RequestFactory unchanged.
        String uuid = prefs.getClientUuid();
        return RequestFactory.registerUser(uuid, email, password);
    }

    private Request getConfirmationRequest(final String email, final String confirmationCode) {
        AppPreferences prefs = new AppPreferences(this);
        String uuid = prefs.getClientUuid();
        return RequestFactory.confirmUserEmail(uuid, email, confirmationCode);
    }

    private void onStartConfirmation(String emailConfirmation) {
        SharedPreferencesHandler.save(this,
                "com.sos.preferences.confirmation.email",
                EMAIL, emailConfirmation);
    }

    private void onFinishConfirmation() {
        SharedPreferencesHandler.remove(this,
                "com.sos.preferences.confirmation.email", EMAIL);
    }
    /*
    * Dynamic Fragment Replacement
    * */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {

        FragmentTransaction transaction =
                getFragmentManager().beginTransaction();
        transaction.replace(R.id.register_container, fragment);
        // The new fragment has not been added yet, so getTag() is null and the back stack entry
        // gets no name.
        if (addToBackStack) transaction.addToBackStack(fragment.getTag());
        transaction.commit();
    }
}
