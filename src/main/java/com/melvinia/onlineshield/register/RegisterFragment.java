/*
 * Collects an email, a password and the repeated password, validates them locally, and hands the
 * email and password to the host through OnClick.onSignUp only when every check passes. Rejections
 * from the server come back through onApiError and appear as errors on the email field.
 */
package com.melvinia.onlineshield.register;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.api.request.ApiErrorHandler;

public class RegisterFragment extends Fragment implements ApiErrorHandler {

    private EditText emailField;
    private EditText passwordField;
    private EditText passwordAgainField;

    private OnClick callback;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (EditText)view.findViewById(R.id.register_email);
        passwordField = (EditText)view.findViewById(R.id.register_password);
        passwordAgainField = (EditText)view.findViewById(R.id.register_password_again);

        view.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Nothing is sent while any field is invalid, and the errors set by validateData
                // stay on their fields.
                if (validateData()) {
                    callback.onSignUp(emailField.getText().toString(),
                            passwordField.getText().toString());
                }
            }
        });

        view.findViewById(R.id.register_login_action).setOnClickListener(new
                View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Leaves through the host's Back handling; RegisterActivity only ever shows this
                // form as the first screen, without a back stack entry.
                getActivity().onBackPressed();
            }
        });
    }

    private boolean validateData() {

        // Every check runs even after one fails, so all problems show at once; for example, a
        // malformed email with mismatched passwords marks two fields and returns false.
        boolean valid = true;

        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailField.setError(getString(R.string.register_email_error));
            valid = false;
        }

        // Only emptiness is checked, so any non-empty password passes this step.
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.register_password_length_error));
            valid = false;
        }

        // The two passwords are compared exactly, so a trailing space in one field counts as a
        // mismatch.
        if (!passwordField.getText().toString().equals(passwordAgainField.getText().toString())) {
            passwordAgainField.setError(getString(R.string.register_password_match_error));
            valid = false;
        }

        return valid;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement OnClick throws at once.
        if (activity instanceof OnClick) {
            callback = (OnClick) activity;
        } else {
            throw new UnsupportedOperationException("Activity does not implement interface");
        }
    }

    @Override
    public void onApiError(final String errorCode) {
        // Both known codes mark the email field; any other code is ignored, and a null code throws
        // from the String switch.
        switch (errorCode) {
            case RegisterUserErrors.INVALID_EMAIL:
                emailField.setError(getString(R.string.register_email_error));
                break;
            case RegisterUserErrors.EMAIL_ALREADY_IN_USE:
                emailField.setError(getString(R.string.register_email_already_in_use_error));
                break;
        }
    }

    interface OnClick {
        void onSignUp(final String eMail, final String password);
    }

    /**
     * Server error codes that this form maps onto the email field.
     */
    private static class RegisterUserErrors {
        static final String INVALID_EMAIL = "invalid_username";
        static final String EMAIL_ALREADY_IN_USE = "username_already_in_use";
    }
}
