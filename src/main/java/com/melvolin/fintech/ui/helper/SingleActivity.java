/*
 * Base screen that lets at most one instance of each concrete subclass live at a time, and
 * supplies a progress dialog and toolbar back navigation. The static launched map is keyed by
 * runtime class: onCreate finishes any instance already registered for that class and registers
 * itself, and onDestroy drops the entry only while it still points at this instance.
 */
package com.melvolin.fintech.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.melvolin.fintech.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SingleActivity extends ManagedActivity
{
    public static Map<Class<? extends Activity>, Activity> launched = new HashMap<>();
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only allow one instance of the View at a time
        Activity currentActivity = launched.get(getClass());
        if (currentActivity != null)
            currentActivity.finish();

        launched.put(getClass(), this);
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
    }

    @Override
    protected void onDestroy()
    {
        Activity currentActivity = launched.get(getClass());
        // With instances A1 then A2, A2's onCreate finishes A1 and registers A2; when A1 is then
        // destroyed it finds A2 in the map and leaves that entry in place.
        if (currentActivity == this)
            launched.remove(getClass());

        // Dismissed before the base teardown so the dialog is not left showing on a window that is
        // going away.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon reports the home id and is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
    }

    protected void showProgressDialog() {
        // onCreate already creates the dialog, so this branch runs only if the field was cleared;
        // that dialog reads "Please wait..." and cannot be cancelled, unlike the one from
        // onCreate.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
