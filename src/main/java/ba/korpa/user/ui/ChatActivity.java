/*
 * Shows the message thread of one order, identified by the request_id extra, and sends the user's
 * text to it. Messages are fetched on every resume and again when a new_message push event reaches
 * the EventBus subscriber. Each successful fetch or send redraws the whole list, and a message is
 * drawn with the sent layout when its driver id is 0. While a send is pending the send button is
 * made non-clickable, and every outcome of sendMessage makes it clickable again. Messages are
 * rendered into a LinearLayout inside a NestedScrollView, which is scrolled to the bottom after
 * each redraw.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.NotifUtils;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.MessagesPojo;
import ba.korpa.user.Models.PushNotification;
import ba.korpa.user.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity {
    public static final String TAG = "ChatActivity";
    public APIInterface apiInterface;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public NestedScrollView scrollView;
    public AppCompatImageView emptyChatIcon;
    public LinearLayout messagesLayout;

    public AppCompatImageView sendButton;
    public AppCompatEditText messageInput;

    /**
     * onCreate overwrites this default with the intent extra, which is null if the extra is
     * absent.
     */
    public String requestId = "0";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_chat);

        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        initViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling clicks blocks repeat sends until the request ends; each early return
                // and each callback path restores it.
                sendButton.setClickable(false);

                String text = messageInput.getText().toString().trim();

                if (text.isEmpty()) {
                    CommonFunctions.longToast(ChatActivity.this, getString(R.string.label_enter_message));
                    sendButton.setClickable(true);
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                sendMessage(text);
            }
        });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Scrolls to the bottom 100 ms after any focus change, whether focus was gained or
                // lost.
                view.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 100L);
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's send action goes through the same click handler, so the empty
                // check and the click lock apply to it as well.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                    return true;
                }

                return false;
            }
        });

        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        // This id is used in the title, in every fetch and in every send.
        requestId = getIntent().getStringExtra(CONST.Params.request_id);

        toolbar.setTitle(String.format("%s #%s", getString(R.string.label_order), requestId));

        AnalyticsUtils.getInstance().sendScreenView("Poruke");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        scrollView = findViewById(R.id.scroll_view);
        emptyChatIcon = findViewById(R.id.empty_chat_icon);
        messagesLayout = findViewById(R.id.messages_layout);

        sendButton = findViewById(R.id.send_btn);
        messageInput = findViewById(R.id.send_message_txt);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    /**
     * Priority 3 runs this before lower-priority subscribers. Cancelling delivery stops a
     * new_message event from reaching them, while other event types pass through untouched.
     */
    @Subscribe(priority = 3)
    public void onNewPushNotif(PushNotification notification) {
        if (notification.type.equals("new_message")) {
            EventBus.getDefault().cancelEventDelivery(notification);

            // Decrements the notification count for this notification's id before reloading the
            // thread.
            NotifUtils.decreaseNotifCount(notification.id, "new_message", false);
            fetchMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        fetchMessages();
    }

    public final View createMessageView(MessagesPojo.Message message, boolean sent) {
        int layout = sent ? R.layout.sent_message_layout : R.layout.received_message_layout;

        // Inflating against messagesLayout supplies the right layout params without attaching the
        // view; renderMessages adds it.
        View item = getLayoutInflater().inflate(layout, messagesLayout, false);

        AppCompatTextView textView = item.findViewById(R.id.message_txt);
        AppCompatTextView dateTextView = item.findViewById(R.id.date_txt);

        textView.setText(message.getMessage());
        // The server time "yyyy-MM-dd HH:mm:ss" is reduced to "HH:mm", so a time part of 14:05:33
        // shows as 14:05.
        dateTextView.setText(CommonFunctions.getDateFromString(message.getCreatedAt(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));

        return item;
    }

    public final void fetchMessages() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // Each callback path below hides this again.
        progressBar.setVisibility(View.VISIBLE);

        apiInterface.fetchMessages(sessionManager.getHeader(), requestId).enqueue(new Callback<MessagesPojo>() {
            @Override
            public void onResponse(Call<MessagesPojo> call, Response<MessagesPojo> response) {
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {
                        MessagesPojo responseBody = response.body();
                        // A false status renders nothing and leaves the notification count
                        // unchanged.
                        if (!responseBody.isStatus()) return;

                        // An empty list leaves any existing views and the empty-chat icon as they
                        // are and only asks for the keyboard.
                        if (responseBody.getMessages().size() > 0) {
                            renderMessages(responseBody.getMessages());
                        } else {
                            //If no messages in chat, show keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        }

                        // The new_message count is reset only after a response with a true status.
                        NotifUtils.resetNotifCount("new_message");
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<MessagesPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public final void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    public final void renderMessages(ArrayList<MessagesPojo.Message> list) {
        emptyChatIcon.setVisibility(View.GONE);
        // Each render rebuilds the list from scratch, so the list passed in must be the whole
        // thread.
        messagesLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            // A driver id of 0 selects the sent layout; any other value selects the received
            // layout.
            messagesLayout.addView(createMessageView(list.get(i), list.get(i).getDriverId() == 0));
        }

        // Posting delays the scroll until the new children have been laid out, so the bottom
        // includes them.
        scrollView.post(this::scrollToBottom);
    }

    public final void sendMessage(String text) {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            sendButton.setClickable(true);
            return;
        }

        // The request body pairs the order's request id with the trimmed text under the
        // CONST.Params keys.
        HashMap<String, String> params = new HashMap<>();
        params.put(CONST.Params.request_id, requestId);
        params.put(CONST.Params.message, text);

        apiInterface.sendMessage(sessionManager.getHeader(), params).enqueue(new Callback<MessagesPojo>() {
            @Override
            public void onResponse(Call<MessagesPojo> call, Response<MessagesPojo> response) {
                if (response.isSuccessful()) {
                    try {
                        MessagesPojo responseBody = response.body();
                        if (!responseBody.isStatus()) {
                            sendButton.setClickable(true);
                            return;
                        }

                        messageInput.setText("");
                        messageInput.clearFocus();
                        sendButton.setClickable(true);

                        // The send response carries the message list, which replaces the whole
                        // thread on screen without a separate fetch.
                        renderMessages(responseBody.getMessages());
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else {
                    sendButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<MessagesPojo> call, Throwable t) {
                sendButton.setClickable(true);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

}
