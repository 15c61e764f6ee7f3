/*
 * Shows a bundled HTML about page in a WebView, chosen by the device language, and writes the
 * app's version into that page each time a page finishes loading. The toolbar's close button and
 * the back key both step back through the WebView history first. They leave the activity only when
 * there is no history left.
 */
package com.melvinia.onlineshield.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.ui.view.ToolbarHelper;

import java.util.Locale;

public class AboutActivity extends Activity implements ToolbarHelper.MenuListener {

    /**
     * Language codes that have a matching about_<code>.html asset; any other language falls back
     * to the English page.
     */
    private static final String[] supported_lang = new String[] {"de", "en"};
    private final ToolbarHelper toolbarHelper = new ToolbarHelper();
    private WebView webView;
    /**
     * Stays empty if the package info lookup fails, so the page then shows an empty version.
     */
    private String version = "";

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbarHelper.init(this);
        toolbarHelper.setMenuImageResource(R.drawable.ic_close);
        toolbarHelper.setTitle(getTitle());

        setupWebView();
    }

    /**
     * Passes every title change on to the custom toolbar as well, so the toolbar and the activity
     * title stay the same.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbarHelper.setTitle(title);
    }

    @Override
    public void onMenuClick() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webView);
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(AboutActivity.class.getSimpleName(), "setupWebView", e);
        }

        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Force links to be opened inside WebView and not in Default Browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including pages reached through links, and sets
                // the innerHTML of the element with id 'version'; for a versionName of 2.1 the
                // script assigns '2.1'. This depends on the JavaScript setting enabled above.
                view.loadUrl("javascript:var x = document.getElementById('version').innerHTML = '" + version + "';");
            }
        });

        // Only the language part of the locale is compared, so German locales for any region load
        // about_de.html, while a French locale loads about_en.html.
        String lang = Locale.getDefault().getLanguage();
        lang = lang.toLowerCase();

        boolean bFound = false;
        for (int i = 0; i < supported_lang.length; i++) {
            if(!bFound && lang.equals(supported_lang[i]) ) {
                String url = String.format("file:///android_asset/about_%s.html", lang);
                webView.loadUrl( url );
                bFound = true;
            }
        }
        if (!bFound)
            webView.loadUrl( "file:///android_asset/about_en.html" );
    }
}
