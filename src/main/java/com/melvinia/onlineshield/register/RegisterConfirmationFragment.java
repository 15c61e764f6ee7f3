/*
 * Shows the confirmation-code screen for one email address and passes the typed code, or a cancel,
 * back to the host activity through OnClick. The email travels in the fragment arguments so it
 * survives recreation, and API errors that the host sends back mark the code field when the server
 * rejects the code.
 */
package com.melvinia.onlineshield.register;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.api.request.ApiErrorHandler;

public class RegisterConfirmationFragment extends Fragment implements ApiErrorHandler {

    private static final String EMAIL = "email";

    /**
     * Empty until onViewCreated copies the address from the arguments; the empty string is also
     * the fallback when that argument is missing.
     */
    private String email = "";

    private OnClick callback;

    private EditText confirmationCode;

    public static RegisterConfirmationFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        RegisterConfirmationFragment fragment = new RegisterConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_confirmation, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email = getArguments().getString(EMAIL, email);

        confirmationCode = (EditText) view.findViewById(R.id.register_confirmation_code);

        ((TextView) view.findViewById(R.id.register_confirmation_text))
                .setText(getString(R.string.register_confirmation_text, email));

        view.findViewById(R.id.register_confirmation_continue_action).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is sent as typed, without trimming and without checking that it
                        // is non-empty.
                        callback.onContinueClick(email, confirmationCode.getText().toString());
                    }
                });

        view.findViewById(R.id.register_confirmation_cancel_action).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onCancelClicked();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnClick; any other activity fails at attach time instead of on
        // the first click.
        if (activity instanceof OnClick) {
            callback = (OnClick) activity;
        } else {
            throw new UnsupportedOperationException("Activity does not implement interface");
        }
    }

    @Override
    public void onApiError(final String errorCode) {
        // errorCode must not be null, because a String switch throws NullPointerException on null;
        // codes other than invalid_confirmation_code are ignored.
        switch (errorCode) {
            case RegisterConfirmationCode.INVALID_CODE:
                confirmationCode.setError(getString(R.string.register_confirmation_code_error));
                break;
        }
    }

    interface OnClick {
        void onContinueClick(final String email, final String confirmationCode);
        void onCancelClicked();
    }

    /**
     * Holds the server error code this screen recognises.
     */
    private static class RegisterConfirmationCode {
        static final String INVALID_CODE = "invalid_confirmation_code";
    }
}
