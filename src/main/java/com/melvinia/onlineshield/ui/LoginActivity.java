/*
 * Shows the login form. Its button sends the stored client uuid with the typed username and
 * password through startApiRequest. The RequestListener decides the outcome: HTTP 200 marks the
 * user logged in in AppPreferences and returns to MainActivity2, while any other outcome closes
 * the progress dialog and shows a toast. The progress dialog is opened in onApiRequestStart and is
 * always closed on each result path.
 */
package com.melvinia.onlineshield.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.communication.BaseCommunicationActivity;
import com.melvinia.onlineshield.communication.Const;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.api.data.Login;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.register.RegisterActivity;
import com.melvinia.onlineshield.ui.view.ToolbarHelper;

/**
 * Logs the user in with the stored client uuid. On success the user counts as logged in and the
 * main screen comes back; a server error shows the server's message.
 */
public class LoginActivity extends BaseCommunicationActivity implements ToolbarHelper.MenuListener {

    private final ToolbarHelper toolbarHelper = new ToolbarHelper();

    private EditText usernameField;
    private EditText passwordField;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Starts the login screen in a new task of its own, for when the app must not go on without it.
     */
    public static Intent newIntentClearTask(Context context) {
        // Android applies FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK.
        // Every activity already in the task is finished, so Back cannot return to an earlier
        // screen.
        return newIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private final RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // getInt returns 0 when the code is missing, so a bundle without a code takes the
            // error branch.
            if (resultData.getInt(Const.BundleExtra.HTTP_CODE) == 200) {
                hideProgressDialog();
                new AppPreferences(LoginActivity.this).setUserLogged(true);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity2 already in the task, finishing
                // the activities above it and delivering this intent to that instance, instead of
                // stacking a second copy.
                startActivity(MainActivity2.newIntent(LoginActivity.this)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                // Finishing here keeps the login screen off the back stack after a successful
                // login.
                finish();
            } else {
                // A non-200 answer may still carry a Login with the server's message. Without one,
                // showError falls back to the generic text.
                Login login = resultData.getParcelable(Const.BundleExtra.LOGIN);
                showError(login == null ? null : login.getMessage());
            }
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            // Connection, data and custom errors carry no server message, so each shows the
            // generic login_failed text.
            showError(null);
        }

        @Override
        public void onRequestDataError(Request request) {
            showError(null);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            showError(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameField = (EditText) findViewById(R.id.login_username);
        passwordField = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every click rather than once, so a uuid stored while this screen is open
                // is still used.
                String clientUuid = new AppPreferences(LoginActivity.this).getClientUuid();
                startApiRequest(RequestFactory.login(clientUuid, usernameField.getText().toString(),
                        passwordField.getText().toString()));
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.newIntent(LoginActivity.this));
            }
        });

        toolbarHelper.init(this);
        // The menu icon is a close button, and onMenuClick simply finishes the screen.
        toolbarHelper.setMenuImageResource(R.drawable.ic_close);
        toolbarHelper.setTitle(getTitle());
    }

    @Override
    public void onMenuClick() {
        finish();
    }

    @Override
    public RequestManager.RequestListener requestListener() {
        return requestListener;
    }

    @Override
    public void onApiRequestStart() {
        showProgressDialog();
    }

    /**
     * Closes the progress dialog first, so the toast is not left under a spinner. A null message
     * means the generic text.
     */
    private void showError(String serverMessage) {
        hideProgressDialog();
        Utils.showToastMessage(this, serverMessage != null ? serverMessage : getString(R.string.login_failed));
    }
}
