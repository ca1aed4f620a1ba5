/*
 * Shared base for the app's screens; each subclass inherits its setup and teardown. onCreate tags
 * crash reports with device and screen data, applies the saved locale and menu language, and
 * registers the activity on EventBus and a connectivity receiver; onDestroy undoes both
 * registrations. isStateSaved is set in onSaveInstanceState and cleared in onResume, and it keeps
 * the network dialog from being committed after state is saved. A nullable field allows one
 * progress dialog at a time: the show overloads do nothing while it is set, and
 * cancelProgressDialog clears it.
 */
package ba.korpa.user.Common.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Id5Probe;
import ba.korpa.user.Common.LocaleUtils;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.networkListener.NetworkDialog;
import ba.korpa.user.Common.networkListener.NetworkListenerModel;
import ba.korpa.user.Common.networkListener.NetworkReceiverBroadcast;
import ba.korpa.user.Common.networkListener.NetworkRefreshModel;
import ba.korpa.user.R;
import ba.korpa.user.ui.LoginNewActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    public static final String TAG = "BaseActivity";
    public static final int REQUEST_VIEW_CART = 100;
    /**
     * Non-null from a show call until cancelProgressDialog runs; while it is set, neither show
     * overload creates another dialog.
     */
    public ProgressDialog progressDialog;
    public SessionManager sessionManager;
    public NetworkDialog networkDialog;
    public NetworkReceiverBroadcast networkReceiver;
    /**
     * True from onSaveInstanceState until the next onResume; a DialogFragment committed in that
     * window would throw IllegalStateException.
     */
    public boolean isStateSaved;

    /**
     * Clears the field so the next showProgressDialog call can create a fresh dialog, also after
     * the user cancelled it. Does nothing if no dialog is held or the activity is destroyed.
     */
    public void cancelProgressDialog() {
        try {
            if (progressDialog != null) {
                if (!isDestroyed()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no dialog is held; a held dialog that the user already dismissed also
     * reports false.
     */
    public boolean isProgressDialogShowing() {
        if (progressDialog != null)
            return progressDialog.isShowing();
        else
            return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keys are set before super.onCreate, so a crash while the framework restores saved
        // fragments there is already tagged.
        FirebaseCrashlytics fbCrashlytics = FirebaseCrashlytics.getInstance();
        fbCrashlytics.setCustomKey("screen", this.getClass().getSimpleName());
        fbCrashlytics.setCustomKey("sdk_int", Build.VERSION.SDK_INT);
        fbCrashlytics.setCustomKey("manufacturer", Build.MANUFACTURER);
        fbCrashlytics.setCustomKey("model", Build.MODEL);
        fbCrashlytics.setCustomKey("restoring_state", savedInstanceState != null);

        Configuration config = getResources().getConfiguration();
        fbCrashlytics.setCustomKey("orientation",config.orientation);
        fbCrashlytics.setCustomKey("country", CONST.countryCode);

        super.onCreate(savedInstanceState);

        // Only on a restore, the decor view is passed to Id5Probe.findId5, and a non-null result
        // is stored as a crash key and a log line.
        if (savedInstanceState != null) {
            String owner = Id5Probe.findId5(getWindow().getDecorView());
            if (owner != null) {
                fbCrashlytics.setCustomKey("id5_owner", owner);
                fbCrashlytics.log("Found id=5 owned by " + owner);
            }
        }

        // SessionManager must exist before the menu language is read from it two lines below.
        sessionManager = new SessionManager(this);
        LocaleUtils.initialize(this);
        CONST.menuLanguage = sessionManager.getMenuLanguage();
        // Registration lasts until onDestroy, so onNetworkListen also runs while the screen is
        // stopped in the background.
        EventBus.getDefault().register(this);
        networkReceiver = new NetworkReceiverBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    /**
     * Going offline shows at most one non-cancelable dialog tagged "Network". Coming back online
     * clears the field, even when no dialog was shown, removes that fragment (also while the state
     * is saved) and posts NetworkRefreshModel. The refresh is posted only when the fragment was
     * found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkListen(NetworkListenerModel listener) {
        if (listener.getType().equals("network_status_change")) {
            if (!listener.getisOnline()) {
                if (networkDialog == null) {
                    try {
                        networkDialog = new NetworkDialog();
                        networkDialog.setCancelable(false);
                        if (!isStateSaved) {
                            networkDialog.show(getSupportFragmentManager().beginTransaction(), "Network");
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Network");
                networkDialog = null;
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    EventBus.getDefault().post(new NetworkRefreshModel());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics fbCrashlytics = FirebaseCrashlytics.getInstance();
        fbCrashlytics.log("Open screen: " + this.getClass().getSimpleName());
        LocaleUtils.initialize(this);
        isStateSaved = false;
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared again in onResume; onNetworkListen reads this flag to skip showing the network
        // dialog.
        isStateSaved = true;
    }

    /**
     * Builds a dialog the user can close only through its buttons, because back presses and
     * outside taps are disabled. Title, message and each button are added only when their text is
     * non-empty. A null listener still gives a button that just closes the dialog. With both
     * button titles empty, the user has no way to close the dialog.
     */
    public void showAlertDialog(
            String title, String message,
            String positiveTitle,
            DialogInterface.OnClickListener positiveReply,
            String negativeTitle,
            DialogInterface.OnClickListener negativeReply
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        builder.setCancelable(false);

        if (!TextUtils.isEmpty(positiveTitle))
            builder.setPositiveButton(positiveTitle, positiveReply);

        if (!TextUtils.isEmpty(negativeTitle))
            builder.setNegativeButton(negativeTitle, negativeReply);

        // Showing a dialog for a destroyed activity would fail on its dead window, so the dialog
        // is skipped in that case.
        if (!isDestroyed()) {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            CommonFunctions.fixFont(alertDialog);
        }
    }

    /**
     * The positive button opens LoginNewActivity and finishes this screen; Cancel has no listener
     * and only closes the dialog.
     */
    public void showLoginAlertDialog(String message) {
        showAlertDialog(getString(R.string.label_not_logged_in), message,
                getString(R.string.label_log_in),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(BaseActivity.this, LoginNewActivity.class));
                        finish();
                    }
                },
                getString(R.string.label_cancel),
                null
        );
    }

    /**
     * No-op while a dialog is held or the activity is destroyed. The field is assigned before
     * show(), so if show() throws, the half-made dialog stays held and later calls do nothing
     * until cancelProgressDialog runs.
     */
    public void showProgressDialog(String message, boolean isCancelable) {
        if (progressDialog == null) {
            if (!isDestroyed()) {
                try {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(isCancelable);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same guard as the other overload, but this one builds and shows in one step with
     * ProgressDialog.show (indeterminate false) and also sets a title. The field is therefore set
     * only when showing succeeds.
     */
    public void showProgressDialog(String title, String message, boolean isCancelable) {
        try {
            if (progressDialog == null) {
                if (!isDestroyed()) {
                    progressDialog = ProgressDialog.show(this, title, message, false, isCancelable);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
