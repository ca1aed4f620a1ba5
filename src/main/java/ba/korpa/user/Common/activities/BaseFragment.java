/*
 * Base fragment that applies the saved locale through its host activity when created and again on
 * each resume; on resume it also tags crash reports with the fragment's class name.
 */
package ba.korpa.user.Common.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ba.korpa.user.Common.LocaleUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws IllegalStateException if the fragment is not attached, and a
        // fragment is always attached by onCreate and onResume.
        LocaleUtils.initialize(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics fbCrashlytics = FirebaseCrashlytics.getInstance();
        fbCrashlytics.setCustomKey("fragment", this.getClass().getSimpleName());
        LocaleUtils.initialize(requireActivity());
    }
}
