/*
 * Shows a help web page in a WebView for the URL passed under the URL extra. An order_id extra is
 * appended as a query parameter, and a TITLE extra replaces the toolbar title. Without a URL the
 * screen closes at once through the back dispatcher. The options menu can open the phone dialer
 * with the support number. When CONST.showChat is set, a floating button starts a support chat.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.KorpaSupportChat;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.R;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Displays a help web page. The web page URL is received through the intent.
 */
public class HelpActivity extends BaseActivity {

    public static final String TAG = "HelpActivity";
    /**
     * Extra keys that callers must use when starting this screen.
     */
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";
    public static final String ORDER_ID = "order_id";
    public WebView webView;
    public Toolbar toolbar;
    public String url;
    public String title;
    public String orderId;
    public ExtendedFloatingActionButton supportButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);
        bindViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // With no extras, url stays null, and the empty-URL branch below closes the screen.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString(URL);
            orderId = getIntent().getExtras().getString(ORDER_ID);
            title = getIntent().getExtras().getString(TITLE);
        }

        if (!TextUtils.isEmpty(url)) {
            loadHelpPage();
        } else {
            // onBackPressed runs the callback, which calls finish, but onCreate does not return
            // here, so the remaining setup still runs.
            getOnBackPressedDispatcher().onBackPressed();
        }

        // The support button is only shown and wired when chat is enabled; otherwise it keeps the
        // visibility set by the layout.
        if(CONST.showChat) {
            supportButton.setVisibility(View.VISIBLE);
            supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KorpaSupportChat.getInstance().startChat("", HelpActivity.this);
                }
            });
        }

        // Only a non-empty title replaces the toolbar's default title.
        if (!TextUtils.isEmpty(title))
            toolbar.setTitle(title);

        // Track screen
        AnalyticsUtils.getInstance().sendScreenView("Pomoć");
    }

    private void bindViews() {
        webView = findViewById(R.id.web_view);
        toolbar = findViewById(R.id.toolbar);
        supportButton = findViewById(R.id.zendesk_support);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_call_support) {
            // The support number is URI-encoded into a tel: URI. ACTION_DIAL only opens the dialer
            // with the number filled in, and any failure to start it, such as no dialer app, is
            // logged.
            Uri intentUri = Uri.parse("tel:" + Uri.encode(getString(R.string.support_phone_number)));
            Intent intent = new Intent(Intent.ACTION_DIAL, intentUri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return true;
        } else if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * <p>A web client that cancels the load and leaves the screen when the page has an SSL error.</p>
     */
    public class SslErrorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The base WebViewClient cancels the load on an SSL error. The screen then closes
            // through the back dispatcher.
            super.onReceivedSslError(view, handler, error);
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    private void loadHelpPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Each setWebViewClient call replaces the previous client, so SslErrorWebViewClient is the
        // one in effect.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SslErrorWebViewClient());
        // append order_id to url if orderId is not empty.
        webView.loadUrl(String.format("%s%s", url, TextUtils.isEmpty(orderId) ? "" : String.format("?order_id=%s", orderId)));
    }
}
