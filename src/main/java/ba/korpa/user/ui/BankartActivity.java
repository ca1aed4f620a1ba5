/*
 * Hosts a payment web page in a WebView, opened with a URL and an optional order id from intent
 * extras, and closes at once if no URL was given. The page reports back by calling postMessage on
 * the JavaScript object AndroidWebView with JSON that maps onto WebEvent; each message dismisses
 * the progress dialog and is then acted on on the UI thread. A message with force set closes the
 * screen; otherwise its event name either opens a link externally, closes the screen (posting
 * OnBankartSuccess and returning RESULT_OK on success) or reloads the start page after showing a
 * message. PageLoadClient shows the progress dialog as each page starts and hides it when it
 * finishes, and any SSL error cancels the load and closes the screen. System back presses are
 * ignored, so the screen leaves only through these paths.
 */
package ba.korpa.user.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Models.OnBankartSuccess;
import ba.korpa.user.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.eventbus.EventBus;

public class BankartActivity extends BaseActivity {

    public static final String TAG = "BankartActivity";

    public static final String URL = "URL";
    public static final String ORDER_ID = "order_id";

    public MaterialToolbar toolbar;
    public WebView webView;

    public String url;
    public String orderId;

    public static String getTag() {
        return TAG;
    }

    private void bindViews() {
        webView = findViewById(R.id.web_view);
        toolbar = findViewById(R.id.toolbar);

        // An enabled callback with an empty body consumes the system back press, so it does
        // nothing here; the screen closes only through the finish calls in this class.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }

    /**
     * Every finish on this screen, including those from the bridge, the error dialog and the SSL
     * handler, goes through this override and plays the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankart);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        bindViews();

        // The isRegistered check keeps a second registration from throwing; any failure is
        // recorded instead of crashing.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }

        setSupportActionBar(toolbar);

        // Without extras url stays null, which TextUtils.isEmpty treats as empty, so the screen
        // finishes.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString(URL);
            orderId = getIntent().getExtras().getString(ORDER_ID);
        }

        if (!TextUtils.isEmpty(url)) {
            loadPage();
        } else {
            finish();
        }

        AnalyticsUtils.getInstance().sendScreenView("Bankart");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shape of the JSON the page passes to postMessage: an event name and a data object; a missing
     * event or data is reported as a failed transaction.
     */
    public class WebEvent {
        @SerializedName("event")
        private String event;
        @SerializedName("data")
        private PaymentResult data;

        public PaymentResult getData() {
            return data;
        }

        public String getEvent() {
            return event;
        }
    }

    /**
     * Fields of data: force overrides the event name, url is used by open_external_url, and
     * success and message drive close_screen and close_and_reinit.
     */
    public class PaymentResult {
        @SerializedName("success")
        private boolean success;
        @SerializedName("force")
        private boolean force;
        @SerializedName("message")
        private String message;
        @SerializedName("url")
        private String url;

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public boolean isForce() {
            return force;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public final void loadPage() {
        final WebSettings webSettings = webView.getSettings();
        // JavaScript is required both for the page itself and for the AndroidWebView bridge added
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.addJavascriptInterface(new JsBridge(), "AndroidWebView");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
                // Returning true means the page waits until one of the dialog buttons calls
                // confirm or cancel on the result.
                showAlertDialog(getString(R.string.label_verify), message, getString(R.string.label_remove_card), (dialog, which) -> result.confirm(), getString(R.string.label_cancel), (dialog, which) -> result.cancel());

                return true;
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.setWebViewClient(new PageLoadClient(BankartActivity.this));
        // The order id is appended as a query string only when present: URL P with order id 42
        // loads P?order_id=42, and with no id just P.
        webView.loadUrl(String.format("%s%s", url, TextUtils.isEmpty(orderId) ? "" : String.format("?order_id=%s", orderId)));
    }

    public class JsBridge {

        /**
         * Called by page script off the UI thread; the parsed event is handled in the Runnable
         * posted to the UI thread.
         */
        @JavascriptInterface
        public void postMessage(final String json) {
            cancelProgressDialog();

            final WebEvent paymentEvent = CommonFunctions.fromJson(json, WebEvent.class);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (paymentEvent.getEvent() != null && paymentEvent.getData() != null) {
                        // force is checked before the event name, so a forced message closes the
                        // screen whatever its event.
                        if (paymentEvent.getData().isForce()) {
                            finish();

                            return;
                        }

                        // Event names other than the three below are ignored.
                        switch (paymentEvent.getEvent()) {
                            case "open_external_url": {
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(paymentEvent.getData().getUrl())));

                                break;
                            }
                            case "close_screen": {
                                if (paymentEvent.getData().isSuccess()) {
                                    EventBus.getDefault().post(new OnBankartSuccess(true));

                                    // The OnBankartSuccess event is posted before RESULT_OK is set
                                    // and the screen finishes.
                                    setResult(Activity.RESULT_OK);

                                    finish();
                                } else {
                                    showErrorDialog(paymentEvent.getData().getMessage());
                                }

                                break;
                            }
                            case "close_and_reinit": {
                                if (paymentEvent.getData().isSuccess()) {
                                    showMessageDialog(paymentEvent.getData().getMessage());

                                    // Reloads the same start URL built in loadPage, with the order
                                    // id when there is one.
                                    webView.loadUrl(String.format("%s%s", url, TextUtils.isEmpty(orderId) ? "" : String.format("?order_id=%s", orderId)));
                                } else {
                                    showErrorDialog(paymentEvent.getData().getMessage());
                                }

                                break;
                            }
                        }
                    } else {
                        // Reached when the JSON lacks an event or a data object.
                        showErrorDialog(getString(R.string.label_transaction_failed));
                    }
                }
            });
        }

        public void showErrorDialog(String message) {
            // A null or empty message falls back to the failed-transaction text; pressing OK
            // closes the screen.
            message = TextUtils.isEmpty(message) ? getString(R.string.label_transaction_failed) : message;

            showAlertDialog(getString(R.string.label_error), message, getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, null);
        }

        public void showMessageDialog(String message) {
            // Empty messages show nothing; the dialog's OK only dismisses it.
            if (!TextUtils.isEmpty(message)) {
                showAlertDialog(getString(R.string.label_korpa), message, getString(R.string.label_ok), null, null, null);
            }
        }
    }

    public class SslWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The request with the certificate error is cancelled rather than continued, and the
            // payment screen closes.
            handler.cancel();

            finish();
        }
    }
}
