/*
 * Lets the user pick a server country from a list: the adapter reports a tap, the choice is saved
 * to AppPreferences and the activity finishes with RESULT_OK, while the toolbar's close button
 * finishes with RESULT_CANCELED and saves nothing.
 */
package com.melvinia.onlineshield.countries;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.ui.view.ToolbarHelper;

public class CountriesActivity extends Activity implements ToolbarHelper.MenuListener {

    private final ToolbarHelper toolbarHelper = new ToolbarHelper();

    private AppPreferences appPreferences;

    /**
     * Uses appPreferences, which is assigned in onCreate; taps can only arrive after onCreate has
     * built the list, so the field is set by then.
     */
    private final CountryAdapter.SelectionListener selectionListener = new CountryAdapter.SelectionListener() {
        @Override
        public void onCountrySelected(ServerCountry serverCountry) {
            appPreferences.setServerCountry(serverCountry);
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, CountriesActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contries);

        appPreferences = new AppPreferences(this);

        RecyclerView countriesList = (RecyclerView) findViewById(R.id.countries_list);
        // The stored country is passed so the adapter can highlight it among the current country
        // values.
        countriesList.setAdapter(new CountryAdapter(this,
                ServerCountry.getCountryValues(),
                appPreferences.getServerCountry(),
                selectionListener));

        toolbarHelper.init(this);
        toolbarHelper.setMenuImageResource(R.drawable.ic_close);
        toolbarHelper.setTitle(getTitle());
    }

    /**
     * Keeps the toolbar title matching the activity title on every later change; onCreate sets the
     * first title on the toolbar itself.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbarHelper.setTitle(title);
    }

    @Override
    public void onMenuClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
