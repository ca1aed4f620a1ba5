/*
 * Opens the spinner's sponsor URL in whichever app handles ACTION_VIEW for it;
 * SpinnerSetupClickListener attaches this listener only when that URL is non-empty.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class SponsorClickListener implements View.OnClickListener {

    public final SpinnerSetupClickListener listener;

    public SponsorClickListener(SpinnerSetupClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        listener.activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(listener.spinner.getSponsor_url())));
    }

}
