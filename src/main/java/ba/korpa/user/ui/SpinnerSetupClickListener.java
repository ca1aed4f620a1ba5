/*
 * Prepares the lucky wheel when tapped. It shows the wheel layout and the optional sponsor logo
 * and link, and wires the spin button. Each spinner option becomes one wheel segment, labelled
 * with its amount, currency and subtext and coloured with the shared text color and the option's
 * background. The index spin_to is given to the wheel and also fixes the outcome in advance, so
 * RotationResultListener only displays that outcome once rotation completes.
 */
package ba.korpa.user.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.TrackingDetailPojo;
import ba.korpa.user.R;

import com.telnorix.apps.luckywheel.data.WheelData;

import java.util.ArrayList;
import java.util.List;

public class SpinnerSetupClickListener implements View.OnClickListener {
    public final TrackingActivity activity;
    public final TrackingDetailPojo.Spinner spinner;

    public SpinnerSetupClickListener(TrackingActivity activity, TrackingDetailPojo.Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onClick(View view) {
        activity.animationView2.setVisibility(View.INVISIBLE);

        activity.progressLayout.setOnClickListener(null);
        activity.luckyWheelLayout.setVisibility(View.VISIBLE);
        // An empty logo hides the image. The sponsor link is attached only when both the logo and
        // the URL are non-empty.
        if (spinner.getSponsor_logo().isEmpty()) {
            activity.luckyWheelImage.setVisibility(View.GONE);
        } else {
            activity.luckyWheelImage.setVisibility(View.VISIBLE);

            ImageLoader.load(activity.luckyWheelImage, spinner.getSponsor_logo());
            if (!spinner.getSponsor_url().isEmpty()) {
                activity.luckyWheelImage.setOnClickListener(new SponsorClickListener(this));
            }
        }
        activity.luckyWheelButton.setOnClickListener(new SpinClickListener(this));

        List<WheelData> dataList = new ArrayList<>();

        for (final TrackingDetailPojo.Spinner.Option option : spinner.getOptions()) {
            // For example, value 5, currency "EUR" and subtext "credit" give the two-line label "5
            // EUR\ncredit".
            final String label = String.format("%s %s\n%s", option.getValue(), spinner.getCurrency(), spinner.getSubtext());
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for any it cannot parse, so bad colour data fails here.
            final WheelData wheelData = new WheelData(label,
                    new int[]{Color.parseColor(spinner.getText_color())},
                    new int[]{Color.parseColor(option.getBackground())},
                    null,
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_credit),
                    null);
            dataList.add(wheelData);
        }
        final int target = spinner.getSpin_to();
        activity.luckyWheelView.setWheelData(dataList);
        activity.luckyWheelView.setTarget(target);
        // spin_to must be a valid index into the options, or get throws IndexOutOfBoundsException.
        final TrackingDetailPojo.Spinner.Option targetOption = spinner.getOptions().get(target);
        // A positive value wins. For example, value 10 gives "winner_text 10 EUR subtext", while
        // value 0 gives loser_text alone.
        final boolean isWinner = targetOption.getValue() > 0;
        final String resultText = isWinner
                ? String.format("%s %s %s %s", spinner.getWinner_text(), targetOption.getValue(), spinner.getCurrency(), spinner.getSubtext())
                : spinner.getLoser_text();

        activity.luckyWheelView.setRotationCompleteListener(new RotationResultListener(this, isWinner, resultText));
        activity.luckyWheelView.setTextPadding(20f);
    }
}
