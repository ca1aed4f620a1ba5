/*
 * Bottom sheet with an OK button that asks the hosting BaseLocationActivity to run checkGPS again
 * and then closes itself.
 */
package ba.korpa.user.Common.locationCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ba.korpa.user.Common.activities.BaseLocationActivity;
import ba.korpa.user.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GPSDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.dialog_location, container, false);
        // The cast to BaseLocationActivity throws ClassCastException under any other host
        // activity, so this sheet must only be shown from such activities.
        rootView.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLocationActivity) requireActivity()).checkGPS();
                // getDialog() is null when the fragment is used as an embedded view rather than a
                // dialog, and the check avoids a NullPointerException then.
                if( getDialog() != null)
                  getDialog().dismiss();
            }
        });
        return rootView;
    }

}
