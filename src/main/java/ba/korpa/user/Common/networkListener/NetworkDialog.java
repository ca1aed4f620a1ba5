/*
 * Bottom sheet that inflates the dialog_network layout and makes its txt_ok view a confirm button.
 * On confirm it closes the host's activity stack, unless the host is TrackingActivity, and then
 * dismisses itself.
 */
package ba.korpa.user.Common.networkListener;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ba.korpa.user.R;
import ba.korpa.user.ui.TrackingActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NetworkDialog extends BottomSheetDialogFragment
{


    public static final String TAG = "NetworkDialog";

    /**
     * The fragment framework needs this empty public no-argument constructor to recreate the
     * dialog after a configuration change or after the process is killed.
     */
    public NetworkDialog()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.dialog_network, container, false);

        layout.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Outside the tracking screen the app is closed when the user confirms
                if (!(requireActivity() instanceof TrackingActivity))
                {
                    requireActivity().setResult(Activity.RESULT_CANCELED);
                    // finishAffinity closes this activity and every activity below it in the task
                    // that shares its affinity. The canceled result is set first so that a caller
                    // that started the activity for a result receives it.
                    requireActivity().finishAffinity();
                }
                getDialog().dismiss();
            }
        });

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

}
