/*
 * Shows the site's registration page in a WebView under a toolbar with an up arrow. show starts it
 * from any context, and onCreate sets up the toolbar title, enables JavaScript on the WebView and
 * loads the register path appended to NavigationUtils.URL_BASE_ROOT.
 */
package de.telsalix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.telsalix.R;
import de.telsalix.utils.NavigationUtils;

import java.util.Objects;

public class RegistrationActivity extends AppCompatActivity {

    public static void show(Context context) {
        Intent intent = new Intent(context, RegistrationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.activity_register_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = Objects.requireNonNull(getSupportActionBar());
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle(R.string.login_register);

        WebView webView = findViewById(R.id.activity_register_webview);
        initWebView(webView);
        // The path is appended directly, so URL_BASE_ROOT has to end with a separator for the
        // address to form.
        webView.loadUrl(NavigationUtils.URL_BASE_ROOT + "register");
    }

    private void initWebView(WebView webView) {
        // JavaScript, including opening windows without a user gesture, is switched on before the
        // page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * The toolbar's up arrow closes this screen through the back path and reports the navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
