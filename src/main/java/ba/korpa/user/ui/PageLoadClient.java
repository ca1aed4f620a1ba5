/*
 * Shows the payment screen's progress dialog while each page loads and hides it when loading ends,
 * keeping the SSL-error handling it extends.
 */
package ba.korpa.user.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;

import ba.korpa.user.R;

public class PageLoadClient extends BankartActivity.SslWebViewClient {

    private final BankartActivity bankartActivity;

    public PageLoadClient(final BankartActivity bankartActivity) {
        // The parent is a non-static inner class, so its constructor needs this enclosing
        // BankartActivity instance.
        bankartActivity.super();
        this.bankartActivity = bankartActivity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);

        bankartActivity.cancelProgressDialog();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        bankartActivity.showProgressDialog(bankartActivity.getString(R.string.label_progress_wait), false);
    }
}
