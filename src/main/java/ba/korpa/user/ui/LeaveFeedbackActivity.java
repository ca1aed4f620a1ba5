/*
 * Collects a post-order rating over up to four screens: a courier rating (only when the delivery
 * type is 1), a restaurant rating with an optional tip, a feedback step whose emoji and text
 * follow the averaged score, and a thank-you step. onCreate hides every step behind a progress bar
 * and requests the order details; that response decides which step opens first and which tip chips
 * appear. The current step is held only in the visibility of the four step layouts, which the next
 * button, the cancel button and the back callback all read to choose the next transition. A submit
 * posts both ratings and the chosen tip, and on success the averaged score decides between a
 * store-review dialog, the thank-you step with a timed close, or finishing with a toast. A cancel
 * posts a cancel call and then finishes with RESULT_OK.
 */
package ba.korpa.user.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.customViews.RoundedImageView;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.RatingRequest;
import ba.korpa.user.Models.RatingResponse;
import ba.korpa.user.Models.TrackingDetailPojo;
import ba.korpa.user.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveFeedbackActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "LeaveFeedbackActivity";
	public static final int REQUEST_RATING = 11 ;

	public AppCompatTextView restaurantName;
	public RatingBar restaurantRating;
	public AppCompatTextView deliveryName;
	public RatingBar deliveryRating;
	public LinearLayout tipLayout;
	public AppCompatTextView tip1;
	public AppCompatTextView tip2;
	public AppCompatTextView tip3;
	public AppCompatTextView tip4;
	public AppCompatTextView tip5;
	public AppCompatTextView tip6;
	public AppCompatTextView emojiTitle;

	public AppCompatEditText suggestionEditText;
	public MaterialButton nextButton;
	public RoundedImageView restaurantIcon;
	public RoundedImageView restaurantIcon2;
	public ProgressBar progressBar;

	public LinearLayout step1Layout;
	public LinearLayout step2Layout;
	public LinearLayout step3Layout;
	public LinearLayout step4Layout;

	public LottieAnimationView emojiAnimation;
	public LottieAnimationView emojiAnimation2;
	public AppCompatImageView cancelButton;
	public AppCompatImageView instagramButton;
	public AppCompatImageView facebookButton;

	/**
	 * Set from the order details. Value 1 shows the courier step and sends its rating. Any other
	 * value skips step 1 and sends a fixed courier rating of "5".
	 */
	public int deliveryType;
	/**
	 * Currently selected tip, or 0 when none is selected. It is sent as a string on submit.
	 */
	public double tipAmount;
	/**
	 * Restaurant rating, or its mean with the courier rating when that is above zero, computed
	 * when leaving step 2. Example: restaurant 5 and courier 4 gives 4.5. Step 3 validation and
	 * finishRatingFlow both read it.
	 */
	public float rating;
	/**
	 * Closes the activity after the thank-you step. It is kept here so that onPause and a restart
	 * can cancel the pending countdown.
	 */
	public CountDownTimer finishTimer;

	public APIInterface apiInterface;
	/**
	 * Chips in index order, matching tipAmounts by index so that chip i reads amount i.
	 */
	public AppCompatTextView[] tipViews;
	/**
	 * Filled only when the order details offer tips, with one entry per shown chip.
	 */
	public ArrayList<Double> tipAmounts;

	/**
	 * Taken from the launch intent, and 0 when the extra is absent.
	 */
	public long requestId;


	/**
	 * Builds the intent that carries the request id read by loadRequestId.
	 */
	public static Intent getLaunchIntent(Context context, long requestId)
	{
		Intent intent = new Intent(context, LeaveFeedbackActivity.class);
		intent.putExtra(CONST.Params.request_id, requestId);
		return intent;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_feedback);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        bindViews();
        // Must run before the map below is built, because the map reads requestId.
        loadRequestId(getIntent());

        // Until the tracking response arrives only the progress bar shows, because all four steps
        // are hidden.
        progressBar.setVisibility(View.VISIBLE);

        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

        // The cancel and submit calls reuse this instance, so it must exist before any button can
        // reach them.
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put(CONST.Params.request_id, String.valueOf(requestId));
        fetchTrackingDetails(map);
    }

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Updates the id used by later submit and cancel calls, but does not reload the shown
		// order details.
		setIntent(intent);
		loadRequestId(intent);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stops a pending auto-close so the activity does not finish itself while paused. Nothing
		// restarts the timer on resume, so the thank-you step then waits for the user.
		if (finishTimer != null)
		{
			finishTimer.cancel();
		}
	}


	private void bindViews()
	{
		restaurantName = findViewById(R.id.txt_rest_name);
		restaurantRating = findViewById(R.id.rate_rest);
		deliveryName = findViewById(R.id.txt_delivery_name);
		deliveryRating = findViewById(R.id.rate_delivery);
		tipLayout = findViewById(R.id.tip_layout);
		tip1 = findViewById(R.id.tip_1);
		tip2 = findViewById(R.id.tip_2);
		tip3 = findViewById(R.id.tip_3);
		tip4 = findViewById(R.id.tip_4);
		tip5 = findViewById(R.id.tip_5);
		tip6 = findViewById(R.id.tip_6);
		emojiAnimation = findViewById(R.id.emoji);
		emojiAnimation2 = findViewById(R.id.emoji2);
		emojiTitle = findViewById(R.id.emoji_title);
		suggestionEditText = findViewById(R.id.edt_suggestion);
		restaurantIcon = findViewById(R.id.rest_icon);
		restaurantIcon2 = findViewById(R.id.rest_icon2);
		progressBar = findViewById(R.id.progress_bar);
		cancelButton = findViewById(R.id.cancel_btn);
		nextButton = findViewById(R.id.next_btn);
		step1Layout = findViewById(R.id.step1_layout);
		step2Layout = findViewById(R.id.step2_layout);
		step3Layout = findViewById(R.id.step3_layout);
		step4Layout = findViewById(R.id.step4_layout);
		instagramButton = findViewById(R.id.btn_instagram);
		facebookButton = findViewById(R.id.btn_facebook);

		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		tip1.setOnClickListener(this);
		tip2.setOnClickListener(this);
		tip3.setOnClickListener(this);
		tip4.setOnClickListener(this);
		tip5.setOnClickListener(this);
		tip6.setOnClickListener(this);
		// Order must match the tip_1..tip_6 cases, which index tipAmounts 0..5.
		tipViews = new AppCompatTextView[]{tip1, tip2, tip3, tip4, tip5, tip6};

		// Steps back one screen. Step 4 finishes, step 3 returns to step 2, and step 2 returns to
		// step 1 only when a courier step exists. Any other state, including step 1, step 2
		// without a courier, or still loading, asks through the close dialog.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				if (step4Layout.getVisibility() == View.VISIBLE)
				{
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				else if (step3Layout.getVisibility() == View.VISIBLE)
				{
					step1Layout.setVisibility(View.GONE);
					step2Layout.setVisibility(View.VISIBLE);
					step3Layout.setVisibility(View.GONE);
					step4Layout.setVisibility(View.GONE);
				}
				else if (step2Layout.getVisibility() == View.VISIBLE && deliveryType == 1)
				{
					step1Layout.setVisibility(View.VISIBLE);
					step2Layout.setVisibility(View.GONE);
					step3Layout.setVisibility(View.GONE);
					step4Layout.setVisibility(View.GONE);
				}
				else
				{
					exitRating(LeaveFeedbackActivity.this);
				}
			}
		});
	}

	private void loadRequestId(Intent intent)
	{
		if (intent != null)
		{
			// Falls back to 0 when the extra is missing. A null intent leaves the previous id in
			// place.
			requestId = intent.getLongExtra(CONST.Params.request_id, 0);
		}
	}

	/**
	 * Asks whether to leave without rating. Only the negative button has a listener, and that
	 * listener runs cancelRating; the positive button has no listener of its own.
	 */
	public final void showCloseDialog()
	{
		showAlertDialog(getString(R.string.label_select_rating_warning), getString(R.string.message_close_rate_app_dialog),
				getString(R.string.label_yes), null, getString(R.string.label_no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						cancelRatingFromDialog(LeaveFeedbackActivity.this);
					}
				});
	}

	/**
	 * The rate button marks the app as rated, opens the store listing and finishes. The later
	 * button only finishes, so a later 5-star rating can show this dialog again.
	 */
	public final void showRateAppDialog()
	{
		showAlertDialog(getString(R.string.label_like_app), getString(R.string.message_like_app),
				getString(R.string.label_rate_app), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sessionManager.setAppRated();
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=ba.korpa.user")));
						finish();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}, getString(R.string.label_later), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});
	}

	/**
	 * Toggles on the amount, not on the chip. Example: tapping a 2.0 chip twice sets tipAmount to
	 * 2.0 (green) and then back to 0 (grey). With duplicate amounts, tapping a second chip of the
	 * same value clears the tip and greys both chips. The loop then greys every other chip, so at
	 * most one chip is highlighted.
	 */
	public final void selectTip(AppCompatTextView tipView, double amount)
	{
		if (tipAmount != amount)
		{
			tipAmount = amount;
			tipView.setTextColor(getResources().getColor(R.color.white));
			tipView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_green_bor));
		}
		else
		{
			tipAmount = 0;
			tipView.setTextColor(getResources().getColor(R.color.black));
			tipView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_grey_bor));
		}
		for (AppCompatTextView t : tipViews)
		{
			if (t == tipView)
			{
				continue;
			}
			t.setTextColor(getResources().getColor(R.color.black));
			t.setBackground(ContextCompat.getDrawable(this, R.drawable.round_grey_bor));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancel_btn:
				// On the thank-you step, cancel acts like back and finishes without asking.
				if (step4Layout.getVisibility() == View.VISIBLE)
				{
					getOnBackPressedDispatcher().onBackPressed();
					break;
				}
				showCloseDialog();
				break;
			case R.id.next_btn:
				if (step1Layout.getVisibility() == View.VISIBLE)
				{
					// The courier step cannot be left without a courier rating above zero.
					if (deliveryRating.getRating() > 0)
					{
						step1Layout.setVisibility(View.GONE);
						step2Layout.setVisibility(View.VISIBLE);
						step3Layout.setVisibility(View.GONE);
						step4Layout.setVisibility(View.GONE);
					}
					else
					{
						CommonFunctions.shortToast(this, getString(R.string.label_select_rating_warning));
					}
				}
				else if (step2Layout.getVisibility() == View.VISIBLE)
				{
					if (restaurantRating.getRating() > 0)
					{
						rating = restaurantRating.getRating();
						if (deliveryRating.getRating() > 0)
						{
							// Averages only when the courier bar reads above zero. Example:
							// restaurant 4 and courier 3 gives 3.5.
							rating = (rating + deliveryRating.getRating()) / 2;
						}

						// Bands: exactly 5 gives message 1, 4 up to 5 gives message 2, 3 up to 4
						// gives message 3, and below 3 gives message 4. The top two bands share
						// the blushing animation.
						if (rating == 5)
						{
							emojiAnimation.setAnimation(R.raw.emoji_blushing_2);
							emojiTitle.setText(getString(R.string.message_rating_1));
						}
						else if (rating >= 4)
						{
							emojiAnimation.setAnimation(R.raw.emoji_blushing_2);
							emojiTitle.setText(getString(R.string.message_rating_2));
						}
						else if (rating >= 3)
						{
							emojiAnimation.setAnimation(R.raw.emoji_meh_2);
							emojiTitle.setText(getString(R.string.message_rating_3));
						}
						else
						{
							emojiAnimation.setAnimation(R.raw.emoji_sad_2);
							emojiTitle.setText(getString(R.string.message_rating_4));
						}
						emojiAnimation.playAnimation();

						// From here the next button confirms, and a tap in step 3 submits.
						nextButton.setText(getString(R.string.label_confirm_rating));
						step1Layout.setVisibility(View.GONE);
						step2Layout.setVisibility(View.GONE);
						step3Layout.setVisibility(View.VISIBLE);
						step4Layout.setVisibility(View.GONE);
					}
					else
					{
						CommonFunctions.shortToast(this, getString(R.string.label_select_rating_warning));
					}
				}
				else if (step3Layout.getVisibility() == View.VISIBLE)
				{
					// Feedback is required when either rating is exactly 1 or the average is below
					// 3. Example: restaurant 5 and courier 1 average 3.0 but still require text.
					// Text made only of whitespace counts as empty.
					if (restaurantRating.getRating() == 1 || deliveryRating.getRating() == 1 || rating < 3)
					{
						if (suggestionEditText.getText().toString().trim().isEmpty())
						{
							showAlertDialog(getString(R.string.label_your_rating),
									getString(R.string.message_your_rating_1), getString(R.string.label_ok),
									null, null, null);
							return;
						}
					}
					else if (rating <= 4 && suggestionEditText.getText().toString().trim().isEmpty())
					{
						// Averages from 3 up to 4 with empty text ask whether to send as is. The
						// negative button submits, and the positive button only closes the dialog,
						// leaving step 3 open.
						showAlertDialog(getString(R.string.label_your_rating),
								getString(R.string.message_your_rating_2), getString(R.string.label_yes),
								null, getString(R.string.label_no), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										submitRatingFromDialog(LeaveFeedbackActivity.this);
									}
								});
						return;
					}
					// Reached when feedback was typed, or when the average is above 4 and neither
					// rating is 1.
					submitRating();
				}
				else if (step4Layout.getVisibility() == View.VISIBLE)
				{
					// The next button on the thank-you step finishes through the back callback's
					// step 4 branch.
					getOnBackPressedDispatcher().onBackPressed();
				}
				break;
			case R.id.btn_instagram:
				// Both social links come from sessionManager and open in whatever app handles
				// ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sessionManager.getInstagramUrl())));
				break;
			case R.id.btn_facebook:
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sessionManager.getFacebookUrl())));
				break;
			case R.id.tip_1:
				// Index i matches the chip order in tipViews. A chip whose amount failed to parse
				// is hidden and holds 0 here.
				selectTip(tip1, tipAmounts.get(0));
				break;
			case R.id.tip_2:
				selectTip(tip2, tipAmounts.get(1));
				break;
			case R.id.tip_3:
				selectTip(tip3, tipAmounts.get(2));
				break;
			case R.id.tip_4:
				selectTip(tip4, tipAmounts.get(3));
				break;
			case R.id.tip_5:
				selectTip(tip5, tipAmounts.get(4));
				break;
			case R.id.tip_6:
				selectTip(tip6, tipAmounts.get(5));
				break;
		}
	}

	/**
	 * Static forwarder used from the close dialog's listener.
	 */
	public static void cancelRatingFromDialog(LeaveFeedbackActivity activity) {
		activity.cancelRating();
	}

	public final void cancelRating()
	{
		// When offline, only a toast shows and no request is made.
		if (!CommonFunctions.isNetworkAvailable(this))
		{
			CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
			return;
		}

		// The progress dialog is dismissed in both callbacks before anything else runs.
		showProgressDialog(getString(R.string.label_progress_wait), false);

		Call<RatingResponse> call = apiInterface.cancelRating(sessionManager.getHeader(), String.valueOf(requestId));
		call.enqueue(new Callback<RatingResponse>()
		{
			@Override
			public void onResponse(Call<RatingResponse> call, Response<RatingResponse> response)
			{
				cancelProgressDialog();
				// Only a 200 with status true finishes the activity. Status false leaves the
				// screen open without a message, a 401 logs the user out, and other codes only
				// drop the progress dialog.
				if (response.code() == 200)
				{
					try
					{
						RatingResponse apiResponse = response.body();
						if (apiResponse.isStatus())
						{
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					} catch (Exception e) {
						// A null body throws here, and the exception is passed to onFailure to be
						// recorded.
						onFailure(call, e);
					}
				}
				else if (response.code() == 401)
				{
					sessionManager.logoutUser();
				}
			}

			@Override
			public void onFailure(Call<RatingResponse> call, Throwable t)
			{
				cancelProgressDialog();
				FirebaseCrashlytics.getInstance().recordException(t);
				t.printStackTrace();
			}
		});
	}

	public final void startFinishTimer()
	{
		// Cancelling first keeps at most one countdown alive.
		if (finishTimer != null)
			finishTimer.cancel();

		// Runs 4444 ms with unused ticks every 1111 ms, then finishes with the fade transition.
		finishTimer = new CountDownTimer(4444, 1111) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		};
		finishTimer.start();
	}

	public final void fetchTrackingDetails(HashMap<String, String> map)
	{
		if (!CommonFunctions.isNetworkAvailable(this))
		{
			CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
			return;
		}

		Call<TrackingDetailPojo> call = apiInterface.getTrackingDetails(sessionManager.getHeader(), map);
		call.enqueue(new Callback<TrackingDetailPojo>()
		{
			@Override
			public void onResponse(Call<TrackingDetailPojo> call, Response<TrackingDetailPojo> response)
			{

				// The progress bar is hidden only on a 200 with status true. A failure, a false
				// status or another code leaves it showing with every step hidden.
				if (response.code() == 200)
				{
					try {
						TrackingDetailPojo apiResponse = response.body();
						if (apiResponse.getStatus()) {
							progressBar.setVisibility(View.GONE);

							// Only the first order status in the list is used.
							TrackingDetailPojo.OrderStatus orderStatus = apiResponse.getOrderStatus().get(0);
							deliveryType = orderStatus.getDeliveryType();

							// Tips appear only when the flag is set and the list is not empty.
							// Example: amounts "1", "2" and an unparsable third give chips 1 and 2
							// labelled with the raw string plus the currency, a hidden chip 3
							// holding 0, and hidden chips 4–6.
							if (orderStatus.shouldShowBaksis() && !orderStatus.getBaksisAmounts().isEmpty())
							{
								tipAmounts = new ArrayList<>();
								for (int i = 0; i < tipViews.length; i++)
								{
									// At most six amounts are shown, one per chip, and any beyond
									// six are ignored. An amount that does not parse hides its
									// chip, logs the raw value and keeps its place in tipAmounts,
									// so each chip reads its own amount.
									if (i < orderStatus.getBaksisAmounts().size())
									{
										try
										{
											tipAmounts.add(Double.parseDouble(orderStatus.getBaksisAmounts().get(i)));
											tipViews[i].setText(String.format("%s %s", orderStatus.getBaksisAmounts().get(i), CONST.currency));
											tipViews[i].setVisibility(View.VISIBLE);
										}
										catch (Exception e)
										{
											FirebaseCrashlytics.getInstance().log(String.format("baksis [%s]", orderStatus.getBaksisAmounts().get(i)));
											FirebaseCrashlytics.getInstance().recordException(e);
											tipAmounts.add(0d);
											tipViews[i].setVisibility(View.GONE);
										}
									}
									else
										tipViews[i].setVisibility(View.GONE);
								}
								tipLayout.setVisibility(View.VISIBLE);
							}
							else
							{
								tipLayout.setVisibility(View.GONE);
							}
							// An image load failure is logged and does not stop the rest of the
							// setup.
							try
							{
								ImageLoader.load(restaurantIcon, orderStatus.getRestaurantImage(), R.drawable.ic_pin_hotel);
								ImageLoader.load(restaurantIcon2, orderStatus.getRestaurantImage(), R.drawable.ic_pin_hotel);
							}
							catch (Exception e)
							{
								FirebaseCrashlytics.getInstance().log(String.format("image [%s]", orderStatus.getRestaurantImage()));
								FirebaseCrashlytics.getInstance().recordException(e);
								e.printStackTrace();
							}

							restaurantName.setText(orderStatus.getRestaurantName());

							// delivery type 1 has a courier, who is rated in the first step
							if (deliveryType == 1)
							{
								step1Layout.setVisibility(View.VISIBLE);
								step2Layout.setVisibility(View.GONE);
								step3Layout.setVisibility(View.GONE);
								step4Layout.setVisibility(View.GONE);
								deliveryName.setText(String.format("%s: %s", getString(R.string.label_delivery_boy), orderStatus.getDeliveryBoyName()));
							}
							else
							{
								step1Layout.setVisibility(View.GONE);
								step2Layout.setVisibility(View.VISIBLE);
								step3Layout.setVisibility(View.GONE);
								step4Layout.setVisibility(View.GONE);
							}
						} else {
							// Status false shows the server message, and the progress bar stays
							// visible.
							CommonFunctions.shortToast(getApplicationContext(), apiResponse.getMessage());
						}
					} catch (Exception e) {
						onFailure(call, e);
					}
				} else if (response.code() == 401)
					sessionManager.logoutUser();
			}

			@Override
			public void onFailure(Call<TrackingDetailPojo> call, Throwable t)
			{
				// No progress dialog is open on this path, so the failure is only recorded.
				FirebaseCrashlytics.getInstance().recordException(t);
				t.printStackTrace();
			}
		});
	}

	/**
	 * Static forwarder used from the submit callback.
	 */
	public static void onRatingSaved(LeaveFeedbackActivity activity)
	{
		activity.finishRatingFlow();
	}

	public final void finishRatingFlow()
	{
		// Set before branching, so every success path returns RESULT_OK.
		setResult(RESULT_OK);

		// A 5 shows the store dialog only if the app is not yet rated and the activity still
		// exists after the async reply. A 5 that fails either of the last two conditions falls
		// through to the thank-you step.
		if (rating == 5 && !sessionManager.isAppRated() && !isDestroyed())
		{
			showRateAppDialog();
		}
		else if (rating >= 4)
		{
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.VISIBLE);
			startFinishTimer();

			nextButton.setText(getString(R.string.label_finish));
		}
		else
		{
			// Averages below 4 skip the thank-you step and close at once with a toast.
			CommonFunctions.shortToast(this, getString(R.string.label_rating_success));
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * Static forwarder used from the send-without-feedback dialog.
	 */
	public static void submitRatingFromDialog(LeaveFeedbackActivity activity) {
		activity.submitRating();
	}

	/**
	 * Static forwarder used by the back callback.
	 */
	public static void exitRating(LeaveFeedbackActivity activity) {
		activity.showCloseDialog();
	}

	public final void submitRating()
	{
		if (!CommonFunctions.isNetworkAvailable(this))
		{
			CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
			return;
		}
		showProgressDialog(getString(R.string.label_progress_wait), false);

		RatingRequest ratingRequest = new RatingRequest();
		ratingRequest.setRequest_id(String.valueOf(requestId));
		ratingRequest.setRestaurant_feedback(suggestionEditText.getText().toString().isEmpty() ? "" : suggestionEditText.getText().toString());
		// Float ratings are sent as text, e.g. "4.0". When there is no courier step, a fixed "5"
		// is sent instead.
		ratingRequest.setDelivery_boy_rating(deliveryType == 1 ? String.valueOf(deliveryRating.getRating()) : "5");
		// Sent as text even with no tip selected, e.g. "0.0".
		ratingRequest.setDelivery_boy_tip(String.valueOf(tipAmount));
		ratingRequest.setRestaurant_rating(String.valueOf(restaurantRating.getRating()));

		Call<RatingResponse> call = apiInterface.setRating(sessionManager.getHeader(), ratingRequest);
		call.enqueue(new Callback<RatingResponse>()
		{
			@Override
			public void onResponse(Call<RatingResponse> call, Response<RatingResponse> response)
			{
				cancelProgressDialog();
				if (response.code() == 200)
				{
					try
					{
						RatingResponse apiResponse = response.body();
						// Status true moves on to finishRatingFlow. Status false leaves step 3
						// open, so the user can submit again.
						if (apiResponse.isStatus())
						{
							onRatingSaved(LeaveFeedbackActivity.this);
						}
					} catch (Exception e) {
						onFailure(call, e);
					}
				}
				else if (response.code() == 401)
				{
					sessionManager.logoutUser();
				}
			}

			@Override
			public void onFailure(Call<RatingResponse> call, Throwable t)
			{
				cancelProgressDialog();
				FirebaseCrashlytics.getInstance().recordException(t);
				t.printStackTrace();
			}
		});
	}
}
