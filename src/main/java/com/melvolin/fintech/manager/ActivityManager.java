/*
 * Tracks the app's live activities and groups them into numbered tasks, so a whole task can be
 * closed at once. onCreate adds each activity, drops finishing ones and picks up a task index
 * carried in its launch intent. updateIntent copies the caller's index into an outgoing intent,
 * and startNewTask hands out fresh indexes. cancelTask finishes every activity that shares an
 * index. onResume sends the user to the splash screen until the Application reports it is
 * initialized, and getIntentActivity builds browser intents for endpoints.
 */
package com.melvolin.fintech.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.listener.OnCloseListener;
import com.melvolin.fintech.listener.OnErrorListener;
import com.melvolin.fintech.ui.activity.SplashScreenActivity;
import com.melvolin.fintech.ui.helper.EndpointAPI;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityManager implements OnCloseListener {
    public final static String OPEN_BUTTON_TAG = "press_button";
    public final static String MEASURE_PROCESS = "measure_process";
    private final static boolean LOG = true;

    /**
     * Eager singleton created when the class loads; the static block below registers it with the
     * Application right away.
     */
    private final static ActivityManager instance = new ActivityManager();

    private final String TAG = ActivityManager.class.getSimpleName();

    private final Application application;
    /**
     * Holds activities in creation order; entries leave on onDestroy, or in rebuildStack once they
     * are finishing.
     */
    private final ArrayList<Activity> activities;
    private OnErrorListener onErrorListener;

    /**
     * Source of new task ids, starting at 0 and rising by one per startNewTask call, so ids never
     * go negative in normal use.
     */
    private int nextTaskIndex = 0;
    /**
     * Weak keys let collected activities drop out without an explicit remove; values are task ids
     * shared by activities in one task.
     */
    private final WeakHashMap<Activity, Integer> taskIndexes;

    private static final String EXTRA_TASK_INDEX = "data.ActivityManager.EXTRA_TASK_INDEX";

    static {
        Application.getInstance().addManager(instance);
    }

    private ActivityManager() {
        application = Application.getInstance();

        activities = new ArrayList<>();
        taskIndexes = new WeakHashMap<>();
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * The task index is read from the launching intent after the activity is added, so an activity
     * started through updateIntent joins its starter's task.
     */
    public void onCreate(Activity activity) {
        activities.add(activity);
        rebuildStack();

        fetchTaskIndex(activity, activity.getIntent());
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume: " + activity.getClass().getSimpleName());
        // The splash screen itself is excluded, or it would keep launching itself while loading is
        // still in progress.
        if (!application.isInitialized() && !(activity instanceof SplashScreenActivity)) {
            Log.i(TAG, "Wait for loading from " + activity.getClass().getSimpleName());
            activity.startActivity(SplashScreenActivity.createIntent(activity));
        }
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy: " + activity.getClass().getSimpleName());
        activities.remove(activity);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause: " + activity.getClass().getSimpleName());
    }


    private void rebuildStack() {

        // Iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        for (Iterator<Activity> iterator = activities.iterator(); iterator.hasNext();) {
            Activity activity = iterator.next();

            if (activity.isFinishing()) {
                iterator.remove();
            }
        }
    }

    public void clearStack(boolean disableDefaultAnimation) {
        // The first rebuild skips activities already finishing; the second drops the ones just
        // told to finish, since finish() makes isFinishing() true.
        rebuildStack();

        for (Activity activity : activities) {
            activity.finish();

        }

        rebuildStack();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent: " + activity.getClass().getSimpleName());

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);

    }

    /**
     * Call before startActivity: an activity with no task index leaves the intent untouched, so
     * the new activity gets no index either.
     */
    public void updateIntent(Activity activity, Intent intent) {
        Integer taskIndex = taskIndexes.get(activity);

        if (taskIndex == null) {
            return;
        }

        intent.putExtra(EXTRA_TASK_INDEX, taskIndex);

    }

    /**
     * Example: the first call tags the activity with 0 and the counter becomes 1, so the next new
     * task gets 1.
     */
    public void startNewTask(Activity activity) {
        taskIndexes.put(activity, nextTaskIndex);
        Log.i(TAG, "Start new task " + nextTaskIndex);
        nextTaskIndex++;
    }


    public void cancelTask(Activity activity) {
        try {
            Integer myTaskIndex = taskIndexes.get(activity);

            Log.i(TAG, "Cancel task " + myTaskIndex);

            // Without a task index the whole system task goes to the back instead of finishing
            // anything.
            if (myTaskIndex == null) {
                activity.moveTaskToBack(true);
            } else {
                // Finishes every tracked activity with the same index, including the caller.
                for (Map.Entry<Activity, Integer> entry : taskIndexes.entrySet()) {
                    if (myTaskIndex.equals(entry.getValue())) {
                        entry.getKey().finish();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void fetchTaskIndex(Activity activity, Intent intent) {
        int taskIndex = intent.getIntExtra(EXTRA_TASK_INDEX, -1);

        // -1 marks a missing extra, which is distinct from any id handed out by startNewTask
        // because those start at 0.
        if (taskIndex == -1) {
            return;
        }

        Log.i(TAG, "Fetch task index " + taskIndex);

        taskIndexes.put(activity, taskIndex);
    }

    @Override
    public void onClose() {
        clearStack(true);
    }

    /**
     * Returns null for any content type other than open_browser, so callers must check the result.
     */
    public Intent getIntentActivity(String title, EndpointAPI endpointAPI, Context context){
        Intent intent = null;
        if (endpointAPI.getTypeContent() == TypeContent.open_browser) {
            String url = endpointAPI.getUrl();

            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "https://" + url;

            Uri uriUrl = Uri.parse(url);
            String username = PropertyUtil.getUserIdProp();
            String session_id = PropertyUtil.getSessionIdProp();
            String prefix = (uriUrl.getQueryParameterNames().size()==0) ? "?" : "&";
            String param = prefix + "username=" + username + "&session_id=" + session_id;
            Uri alteredUrl = Uri.parse(endpointAPI.isUseSession() && url.startsWith("https://") ? url + param : url);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(alteredUrl);
        }
        return intent;
    }

}
