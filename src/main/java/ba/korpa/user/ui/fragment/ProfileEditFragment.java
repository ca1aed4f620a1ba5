/*
 * Bottom sheet that fills its fields from the stored user details, checks them when the update
 * button is tapped, and sends the user id, email and name to the server. Views, SessionManager and
 * the API client are set up in onCreateView, and updateProfile reads the id from the userDetails
 * loaded there. A successful reply shows a message and hands the returned data to dismissCallBack.
 * That callback comes from the two-argument constructor or, after recreation, from the parent
 * ProfileFragment in onCreate. A 401 reply logs the user out.
 */
package ba.korpa.user.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.callBacks.FragmentDismissCallBack;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.ProfileUpdateResponse;
import ba.korpa.user.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileEditFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "ProfileEditFragment";
    public AppCompatEditText usernameEditText;
    public AppCompatEditText phoneEditText;
    public AppCompatEditText emailEditText;
    public AppCompatEditText passwordEditText;
    public AppCompatTextView updateButton;

    /**
     * Set by the two-argument constructor or, failing that, in onCreate from the parent profile.
     */
    public FragmentDismissCallBack dismissCallBack;

    public SessionManager sessionManager;
    /**
     * Filled in onCreateView and read again in updateProfile for user_id, so an update uses the
     * details as they were when the view was made.
     */
    public HashMap<String, String> userDetails;
    public APIInterface apiInterface;

    /**
     * Used when the system recreates the fragment; onCreate then takes dismissCallBack from the
     * profile that shows the sheet.
     */
    public ProfileEditFragment() {
    }

    /**
     * Sets dismissCallBack for a new sheet; the context argument is not kept.
     */
    @SuppressLint("ValidFragment")
    public ProfileEditFragment(Context context, FragmentDismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated sheet answers the recreated profile (its parent), which also closes it.
        if (dismissCallBack == null) {
            // When created through the empty constructor, the sheet must be a child of a
            // ProfileFragment or this cast fails; the profile's editFragment then points at this
            // new instance.
            ProfileFragment profile = (ProfileFragment) getParentFragment();
            profile.editFragment = this;
            dismissCallBack = profile;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        initViews(view);

        // Created before fillFields and before the update button can be tapped, as updateProfile
        // relies on all three.
        sessionManager = new SessionManager(requireContext());
        userDetails = sessionManager.getUserDetails();
        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        fillFields(userDetails);

        // Reported each time the view is created, including after recreation.
        AnalyticsUtils.getInstance().sendScreenView(requireActivity().getString(R.string.label_edit_profile));

        return view;
    }

    private void initViews(View view) {
        phoneEditText = view.findViewById(R.id.edt_phone);
        emailEditText = view.findViewById(R.id.edt_email);
        updateButton = view.findViewById(R.id.btn_update);
        usernameEditText = view.findViewById(R.id.edt_username);
        passwordEditText = view.findViewById(R.id.edt_pwd);

        updateButton.setOnClickListener(this);
    }

    /**
     * Each of the four fields takes one key from the stored details, the password field included.
     */
    public final void fillFields(HashMap<String, String> userDetails) {
        usernameEditText.setText(userDetails.get("user_name"));
        phoneEditText.setText(userDetails.get("user_mobile"));
        emailEditText.setText(userDetails.get("user_email"));
        passwordEditText.setText(userDetails.get("user_password"));
    }

    private boolean validateInputs() {
        // Checks stop at the first failure, each with its own message: a blank username is
        // rejected first, then an empty email, then an empty phone, and only then is the email
        // format tested. Only the username is trimmed before its emptiness check, while the format
        // test sees the trimmed email.
        if (usernameEditText.getText().toString().trim().isEmpty()) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.label_enter_username));
            return false;
        } else if (emailEditText.getText().toString().isEmpty()) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.label_enter_email));
            return false;
        } else if (phoneEditText.getText().toString().isEmpty()) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.label_enter_phone_number));
            return false;
        }

        if (!CommonFunctions.isValidEmail(emailEditText.getText().toString().trim())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.label_enter_valid_email));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the update button is registered in initViews, so this is the single case handled.
        switch (view.getId()) {
            case R.id.btn_update:

                if (validateInputs()) {
                    updateProfile();
                }
                break;
        }
    }

    public final void updateProfile() {
        // Returns early when detached, since requireContext below would throw.
        if (!isAdded()) return;

        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            return;
        }

        // Phone and password are checked or shown but not sent; the id comes from the stored
        // details, not from a field.
        HashMap<String, String> params = new HashMap<>();
        params.put(CONST.Params.id, userDetails.get("user_id"));
        params.put(CONST.Params.email, emailEditText.getText().toString().trim());
        params.put(CONST.Params.name, usernameEditText.getText().toString().trim());

        apiInterface.updateProfile(sessionManager.getHeader(), params).enqueue(new Callback<ProfileUpdateResponse>() {
            @Override
            public void onResponse(Call<ProfileUpdateResponse> call, Response<ProfileUpdateResponse> response) {
                // Only 200 and 401 are handled; other codes leave the sheet as it is with no
                // message.
                if (response.code() == 200) {
                    try {
                        // Boolean.parseBoolean accepts "true" in any letter case; any other
                        // status, null included, counts as refused.
                        ProfileUpdateResponse updateResponse = response.body();
                        // A null body throws here and goes to onFailure, which only logs;
                        // dismissCallBack is not called and no message is shown. A refused update
                        // shows the server's message and keeps the sheet open.
                        if (!Boolean.parseBoolean(updateResponse.getStatus())) {
                            CommonFunctions.shortToast(requireContext(), updateResponse.getMessage());
                            return;
                        }
                        ProfileUpdateResponse.UpdateData updateData = updateResponse.getData();

                        CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_edit_profile_success));
                        // Closing the sheet is left to the callback; nothing in this method
                        // dismisses it.
                        dismissCallBack.dismiss(updateData);

                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // Logs out without a message and without closing the sheet here.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<ProfileUpdateResponse> call, Throwable t) {
                // Covers both transport errors and exceptions caught in onResponse; the user sees
                // nothing.
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}
