package com.melvolin.fintech.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signs the seeded agent in, opens MainActivity's Other tab and clicks one of its rows, as a user does.
 */
abstract class OtherTabTest extends AppTest {
    /**
     * Set by openOtherTab. clickRow signs in and opens the tab only while this is null, so one
     * test clicks all its rows on the same MainActivity.
     */
    MainActivity main;

    void openOtherTab() {
        main = openMain();
        main.findViewById(R.id.menu_other).performClick();
        // The shown logout row marks the tab as on screen. Every intent started so far is then
        // drained, so clickRow's peek sees only the row's own.
        idleUntil(() -> main.findViewById(R.id.btn_logout) != null && main.findViewById(R.id.btn_logout).isShown());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Clicks the row on the Other tab (signing in and opening it first) and answers the intent it started. */
    Intent clickRow(int rowId, Class<?> expected) {
        if (main == null) openOtherTab();
        main.findViewById(rowId).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Null when no dialog has been shown, when the latest one is dismissed, or when it has no
     * tv_message.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }
}
