/*
 * Shows one inbox message that arrives as a serialized InboxObj extra: the title, the HTML body
 * with clickable links and the formatted timestamp. The push type decides which of the image, the
 * action text and the separator appear, and what a tap on them opens: WebviewActivity, an outside
 * viewer through ACTION_VIEW, or a screen that ActivityManager builds from the message's
 * EndpointAPI. On open it also closes the matching system notification and hides the delete action
 * for messages with id -1 or 0. Delete asks for confirmation, removes the row through InboxManager
 * on a background runnable and closes the screen. The toolbar arrow and the back key start
 * MainActivity, or SignInActivity when there is no session, if SingleActivity.launched does not
 * already hold that screen.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.manager.ActivityManager;
import com.melvolin.fintech.manager.InboxManager;
import com.melvolin.fintech.manager.PushNotificationManager;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.ui.helper.EndpointAPI;
import com.melvolin.fintech.ui.helper.ManagedActivity;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.RGlide;

public class InboxDetailsActivity extends ManagedActivity implements View.OnClickListener {
    private static String TAG = InboxDetailsActivity.class.getSimpleName();

    /**
     * Extra key shared by createIntent and onCreate; both must use the same string or onCreate
     * finds no message and finishes.
     */
    public static String INBOX_OBJ_EXTRA = "inbox.extra";

    private Toolbar toolbar;

    private TextView title;
    private TextView message;
    private TextView time;
    private TextView deleteTx;
    private TextView clickTx;
    private ImageView image;
    private View separator;

    /**
     * Message being shown; set once in onCreate and read again later by every click listener and
     * by the delete runnable.
     */
    private InboxObj obj;

    /**
     * onCreate reads the message back with getSerializableExtra, so it has to travel in the intent
     * as a Serializable.
     */
    public static Intent createIntent(Context context, InboxObj obj) {
        Intent intent = new Intent(context, InboxDetailsActivity.class);
        intent.putExtra(INBOX_OBJ_EXTRA, obj);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Pesan");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity only when SingleActivity.launched has no entry for it, so
                // closing this screen still leaves the main screen behind it.
                if (SingleActivity.launched.get(MainActivity.class) == null) {
                    startActivity(new Intent(InboxDetailsActivity.this, MainActivity.class));
                }
                finish();

            }
        });

        title = findViewById(R.id.title_tx);
        message = findViewById(R.id.message_tx);
        time = findViewById(R.id.time_tx);
        clickTx = findViewById(R.id.click_tx);
        deleteTx = findViewById(R.id.delete_tx);
        image = findViewById(R.id.icon_iv);
        separator = findViewById(R.id.separator);

        deleteTx.setOnClickListener(this);


        // Without a message the activity closes before any view is filled, so no later step ever
        // sees a null obj.
        obj = (InboxObj) getIntent().getSerializableExtra(INBOX_OBJ_EXTRA);
        if (obj == null) { // nothing to show
            finish();
            return;
        }
        // A null or empty title becomes "" rather than null.
        title.setText(obj.getTitle() != null && !obj.getTitle().isEmpty() ? obj.getTitle() : "");
        // From API 24 the two-argument fromHtml with FROM_HTML_MODE_COMPACT is used; older
        // versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message.setText(Html.fromHtml(obj.getMessage(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            message.setText(Html.fromHtml(obj.getMessage()));
        }

        // Lets the links inside the converted HTML respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        // If either formatter throws, the stack trace is printed and the time view keeps the text
        // it had in the layout.
        try {
            String date = Util.getInboxFormatTime(obj.getTimestamp());
            String formatTime = Util.getHourMin(obj.getTimestamp());
            time.setText(date + " " + formatTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each branch sets the visibility of the image, the action text and the separator for one
        // push type; a view a branch does not touch keeps its layout visibility.
        if (obj.getPushType() == InboxManager.TEXT)
        {
            clickTx.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }
        else if (obj.getPushType() == InboxManager.TEXT_PICTURE) {
            // The image is shown even when the link is null; only the loading and the tap handler
            // depend on the link.
            if (obj.getLink() != null) {
                RGlide.loadImage(this, obj.getLink(), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                InboxDetailsActivity.this.obj.getTitle(),
                                InboxDetailsActivity.this.obj.getLink());
                        // FLAG_ACTIVITY_NEW_TASK opens the web view in a new task; the same flag
                        // is used on every launch from this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
            image.setVisibility(View.VISIBLE);
            clickTx.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else if (obj.getPushType() == InboxManager.TEXT_LINK) {
            clickTx.setText(getString(R.string.open_url_text));
            clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A badge equal to "1", in any letter case, hands the link to an outside app
                    // through ACTION_VIEW; any other badge opens it in WebviewActivity with the
                    // message title.
                    if (InboxDetailsActivity.this.obj.getBadge().equalsIgnoreCase("1")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(InboxDetailsActivity.this.obj.getLink()));
                        startActivity(intent);
                    } else {
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                InboxDetailsActivity.this.obj.getTitle(),
                                InboxDetailsActivity.this.obj.getLink());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            image.setVisibility(View.GONE);
            clickTx.setVisibility(View.VISIBLE);
        }
        else if (obj.getPushType() == InboxManager.TEXT_CLICKABLE_PICTURE) {
            if (obj.getLink() != null) {
                RGlide.loadImage(this, obj.getLink(), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                InboxDetailsActivity.this.obj.getTitle(),
                                InboxDetailsActivity.this.obj.getLink());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
            clickTx.setText(getString(R.string.open_url_text));
            clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InboxDetailsActivity.this.obj.getBadge().equalsIgnoreCase("1")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(InboxDetailsActivity.this.obj.getClick()));
                        startActivity(intent);
                    } else {
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                InboxDetailsActivity.this.obj.getTitle(),
                                InboxDetailsActivity.this.obj.getClick());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            image.setVisibility(View.VISIBLE);
            clickTx.setVisibility(View.VISIBLE);
        }
        else if (obj.getPushType() == InboxManager.OPEN_MENU) {
            final EndpointAPI endpointAPI = obj.getEndpointAPI();
            // With no EndpointAPI the action text is hidden and the image keeps its layout
            // visibility; with one, a tap asks ActivityManager for an intent and does nothing if
            // that intent is null.
            if (endpointAPI != null) {
                clickTx.setText(getString(R.string.open_page_text));
                clickTx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ActivityManager.getInstance().getIntentActivity(InboxDetailsActivity.this.obj.getTitle(), endpointAPI, InboxDetailsActivity.this);
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                // The image appears only when a link exists; its tap opens that link in
                // WebviewActivity.
                if (obj.getLink() != null) {
                    image.setVisibility(View.VISIBLE);
                    RGlide.loadImage(this, obj.getLink(), image);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                    InboxDetailsActivity.this.obj.getTitle(),
                                    InboxDetailsActivity.this.obj.getLink());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    image.setVisibility(View.GONE);
                }
                clickTx.setVisibility(View.VISIBLE);
            }
            else {
                clickTx.setVisibility(View.GONE);
            }
        }
        else if (obj.getPushType() == InboxManager.TEXT_URL) {
            clickTx.setText(getString(R.string.open_url_text));
            clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InboxDetailsActivity.this.obj.getBadge().equalsIgnoreCase("1")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(InboxDetailsActivity.this.obj.getLink()));
                        startActivity(intent);
                    } else {
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                InboxDetailsActivity.this.obj.getTitle(),
                                InboxDetailsActivity.this.obj.getLink());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }
            });
            image.setVisibility(View.GONE);
            clickTx.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
            clickTx.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // messages without a stored id cannot be deleted
        if (obj.getId() == -1 || obj.getId() == 0) {
            deleteTx.setVisibility(View.GONE);
            // The separator is hidden here as well, even when a push-type branch above made the
            // action text visible.
            separator.setVisibility(View.GONE);
        }

        // A notif id of -1 means there is no system notification to close; any other value is
        // passed to PushNotificationManager to remove it.
        if (obj.getNotifId() != -1) {
            com.melvolin.fintech.util.Log.d(TAG, "notif id -- " + obj.getNotifId());
            PushNotificationManager.getInstance().close(obj.getNotifId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A non-empty session id with MainActivity not in SingleActivity.launched starts
        // MainActivity. An empty session id starts SignInActivity unless it is already launched.
        // The screen finishes in every case.
        if (!PropertyUtil.getSessionIdProp().isEmpty() && SingleActivity.launched.get(MainActivity.class) == null) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (PropertyUtil.getSessionIdProp().isEmpty()) {
            if (SingleActivity.launched.get(SignInActivity.class) == null) {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The first dialog listener runs InboxManager.delete off the main thread and finishes the
        // screen only when the result is non-zero; a result of 0 leaves the screen open. The
        // second listener only dismisses the dialog.
        if (v.getId() == R.id.delete_tx) {
            WidgetUtil.showDialog(InboxDetailsActivity.this, "Konfirmasi", "Apakah anda yakin ingin menghapus pesan ini?",
                    "Hapus", "Batal", new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            Application.getInstance().runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    Application.getInstance().runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            int result = InboxManager.getInstance().delete(obj.getId());
                                            com.melvolin.fintech.util.Log.d(TAG, "result - " + result);
                                            if (result != 0) {
                                                finish();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    },
                    new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    });
        }
    }

}
