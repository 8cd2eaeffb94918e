/*
 * Stores and reads inbox entries for the current user through InboxTable, converting between
 * InboxObj and table rows. write inserts a row on a background thread, with the current time as
 * its timestamp and the object's endpoint serialized to JSON. get and getList read synchronously
 * and turn rows into objects with createObj, which restores the endpoint from that JSON. The user
 * id comes from the global PropertyTable entry and falls back to VIRTUAL_USER_ID when none is
 * stored, so entries made without a stored user share that id.
 */
package com.melvolin.fintech.manager;

import android.content.Context;
import android.database.Cursor;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.data.InboxTable;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.listener.OnInitializedListener;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.ui.helper.EndpointAPI;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InboxManager implements OnInitializedListener {
    private static final String TAG = InboxManager.class.getSimpleName();

    /**
     * Assigned once in the static initializer, which also passes the instance to
     * Application.addManager when the class is first loaded.
     */
    private static volatile InboxManager instance = null;

    private final String VIRTUAL_USER_ID = "0000";

    public static final int TEXT = 1;
    public static final int TEXT_LINK = 2;
    public static final int TEXT_URL = 3;
    public static final int TEXT_PICTURE = 4;
    public static final int TEXT_CLICKABLE_PICTURE = 5;
    public static final int OPEN_MENU = 6;
    public static final int SILENT = 7;
    public static final int SILENT_CONTENT = 8;

    public static InboxManager getInstance() {
        return instance;
    }

    static {
        instance = new InboxManager(Application.getInstance().getApplicationContext());
        Application.getInstance().addManager(instance);
    }


    private InboxManager(Context context) {

    }

    @Override
    public void onInitialized() {

    }

    /**
     * Returns before the row is written, so a get or getList right after it may not see the new
     * entry yet.
     */
    public void write(final InboxObj obj) {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // The user id is read inside the background task, so the entry is filed under
                // whichever user is current when the task runs, not when write was called.
                String userId = PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USER_ID, VIRTUAL_USER_ID);

                // A missing endpoint is passed on as null rather than serialized.
                JSONObject jsonObject = obj.getEndpointAPI() != null ? EndpointAPI.toJson(obj.getEndpointAPI()) : null;

                Log.d(TAG, "notif ID -- " + obj.getNotifId());

                InboxTable.getInstance().add(userId, obj.getPushType(), obj.getTitle(), obj.getMessage(), obj.isSound(),
                        obj.getBadge(), obj.getLink(), obj.getClick(), new Date().getTime(), jsonObject, obj.getNotifId());
            }
        });
    }

    /**
     * Returns null when no row matches. The cursor is closed on both paths.
     */
    public InboxObj get(int id) {
        Cursor cursor = InboxTable.getInstance().get(id);
        if (cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                return createObj(cursor);
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    public List<InboxObj> getList() {
        // Unlike write, this reads the user id and queries the table on the calling thread.
        String userId = PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USER_ID, VIRTUAL_USER_ID);
        if (!userId.isEmpty()) {
            Cursor cursor = InboxTable.getInstance().list(userId);
            if (cursor != null && cursor.getCount() != 0) {
                List<InboxObj> list = new ArrayList<>();
                try {
                    // Walks from the last row back to the first, so the list reverses the cursor's
                    // order: rows r1, r2, r3 give [r3, r2, r1].
                    if (cursor.moveToLast()) {
                        while (true) {
                            InboxObj obj = createObj(cursor);
                            Log.d(TAG, "inbox -- list - title: " + obj.getTitle() + " message: " + obj.getMessage());
                            list.add(obj);
                            if (!cursor.moveToPrevious())
                                break;
                        }
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }
            // Reached only when the cursor is null or empty. The populated case has already
            // returned after closing the cursor in finally.
            if (cursor != null) cursor.close();
        }
        // An empty user id or no rows gives an immutable empty list, never null.
        return Collections.emptyList();
    }

    public int delete(int id) {
        return InboxTable.getInstance().deleteById(id);
    }

    private InboxObj createObj(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String userId = cursor.getString(cursor.getColumnIndex("userid"));
        int pushType = cursor.getInt(cursor.getColumnIndex("pushtype"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        // Any stored value other than 1, including 0, reads as false.
        boolean sound = cursor.getInt(cursor.getColumnIndex("sound")) == 1;
        String badge = cursor.getString(cursor.getColumnIndex("badge"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String click = cursor.getString(cursor.getColumnIndex("click"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        int notifId = cursor.getInt(cursor.getColumnIndex("notifid"));
        // getColumnIndex returns -1 for a missing column, so each read here assumes the row
        // carries all twelve named columns.
        String endpoint = cursor.getString(cursor.getColumnIndex("endpoint"));

        InboxObj obj = new InboxObj(id, pushType, title, message, new Date(timestamp), sound, badge, image, click);
        obj.setNotifId(notifId);
        if (endpoint != null && !endpoint.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(endpoint);
                obj.setEndpointAPI(EndpointAPI.parse(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
