/*
 * Shows a paged list of commission entries for a date range, either one the user picks or a fixed
 * range passed in through navigate. onCreate reads the range, turning each '/' into '-', and
 * connects the adapter's load-more to controller.nextPage. It then calls onRefresh, which asks
 * CommissionController for the first page; the controller was built with this activity as its
 * CommissionCallback. nextPage holds the endpoint of the following page, is reset from every
 * response, and stops paging once null. A new choice in DateChooserActivity or a successful
 * sign-in after an invalid session reloads the list.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommissionCallback;
import com.melvolin.fintech.controller.CommissionController;
import com.melvolin.fintech.listener.CommissionListener;
import com.melvolin.fintech.network.response.CommisionListResponse;
import com.melvolin.fintech.network.response.EndpointResponse;
import com.melvolin.fintech.ui.adapter.CommissionListAdapter;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.CustomRecyclerView;

public class ListCommisionActivity extends SingleActivity implements SwipeRefreshLayout.OnRefreshListener,
        CommissionCallback<CommisionListResponse.Data> {

    private static final String TAG                 = ListCommisionActivity.class.getSimpleName();
    /**
     * The same two keys name the extras written by navigate and the result extras read back from
     * DateChooserActivity in onActivityResult.
     */
    private static final String ARG_END = "end_date";
    private static final String ARG_START = "start_date";
    /**
     * Request codes tell the date chooser's result apart from the sign-in result in
     * onActivityResult.
     */
    private static final int DATE_REQUEST_CODE  = 99;
    private static final int SIGN_IN_SESSION_REQ_CODE   = 100;

    private CommissionController controller;
    private SwipeRefreshLayout   swipeRefreshLayout;
    private CommissionListAdapter adapter;
    private CustomRecyclerView recyclerView;
    /**
     * Endpoint of the next page from the latest response; null means no further page, and
     * load-more then does nothing.
     */
    private EndpointResponse nextPage;
    private Toolbar toolbar;
    private TextView tvEmptyList;
    private CardView filterPanel;
    private EditText etDate;
    /**
     * True when the screen was opened with extras: the range is fixed, the filter panel is hidden
     * and pull-to-refresh is off.
     */
    private boolean isReport = false;

    /**
     * Both dates are kept in dash form and turned back to slashes only for the filter text in
     * onRefresh.
     */
    private String startDate;
    private String     endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commision);
        controller = new CommissionController(this);

        Bundle bundle = getIntent().getExtras();
        // Any extras bundle switches to report mode, so both ARG_START and ARG_END must be
        // present, as navigate supplies them; a missing key gives null and replace would throw.
        if(bundle != null) {
            isReport = true;
            startDate = bundle.getString(ARG_START).replace("/", "-");
            endDate = bundle.getString(ARG_END).replace("/", "-");
        } else {
            // default filter: the last 7 days
            startDate = DateUtil.getDateAfterCalc(-7).replace("/", "-");
            endDate = DateUtil.getCurrentDate().replace("/", "-");
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Komisi");
        setupToolbar(toolbar);

        filterPanel = findViewById(R.id.filter_panel);
        recyclerView = findViewById(R.id.recyclerview);
        tvEmptyList  = findViewById(R.id.tv_empty_list);

        RecyclerUtil.recyclerLinear(recyclerView, LinearLayoutManager.VERTICAL);
        recyclerView.setScrollViewListener(new CustomRecyclerView.ScrollListener() {
            @Override
            public void onScrollChanged(CustomRecyclerView customRecyclerView, int x, int y, int oldX, int oldY) {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }
        });

        adapter = new CommissionListAdapter();
        adapter.setListener(new CommissionListener() {

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page only when one is known and the network is up;
                // otherwise the request is dropped without notice.
                if (nextPage != null && Util.isAvailableNetwork(Application.getContext())) {
                    controller.nextPage(nextPage.url);
                }
            }

            @Override
            public void onItemClick(View item, int position) {
            }
        });

        recyclerView.setAdapter(adapter);

        etDate = findViewById(R.id.et_date);
        etDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen range comes back in onActivityResult under DATE_REQUEST_CODE.
                startActivityForResult(new Intent(ListCommisionActivity.this, DateChooserActivity.class), DATE_REQUEST_CODE);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // In report mode the title shows the fixed range and the user cannot change or
        // pull-refresh it, but the first load below still runs.
        if(isReport){
            toolbar.setTitle("Komisi " + startDate + " - " + endDate);
            filterPanel.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }

        // Runs last because onRefresh and getData use swipeRefreshLayout and etDate, which must
        // already be found.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isReport = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Chooser results use the same keys and the same slash-to-dash conversion as
                // onCreate; the text set on etDate here is replaced by the "Filter:" text in
                // onRefresh.
                startDate             = data.getStringExtra(ARG_START).replace("/", "-");
                endDate               = data.getStringExtra(ARG_END).replace("/", "-");
                etDate.setText(startDate + " - " + endDate);

                onRefresh();
            }
        } else if (requestCode == SIGN_IN_SESSION_REQ_CODE && resultCode == RESULT_OK) {
            // After a successful sign-in the current range is loaded again.
            onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        Log.e(TAG, "[onRefresh] " + startDate + " startdate ======== endate " + endDate);

        // The displayed filter turns dashes back into slashes, so a stored "a-b-c" shows as
        // "a/b/c".
        etDate.setText("Filter: " + startDate.replace( "-", "/") + " - " + endDate.replace( "-", "/"));

        getData(startDate, endDate);
    }

    /**
     * Hides the empty-list text and shows the spinner before the request; an exception here is
     * only printed.
     */
    private void getData(String start, String end) {
        try {
            WidgetUtil.setViewVisibility(tvEmptyList, false);
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            controller.getListCommission(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(CommisionListResponse.Data results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);

        // The false flag here versus true in onNextPageSuccess separates a first page from an
        // appended one; the last argument tells the adapter whether a further page exists.
        if (results != null) {
            nextPage = results.nextPage;
            adapter.addItem(results.list, false, (nextPage != null));
            WidgetUtil.setViewVisibility(tvEmptyList, false);
        } else {
            // A null result clears all rows, ends paging and shows the empty-list text.
            nextPage = null;
            adapter.clearAdapter();
            WidgetUtil.setViewVisibility(tvEmptyList, true);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onSessionInvalid() {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        // On an invalid session the sign-in screen is opened. A successful sign-in reloads the
        // list in onActivityResult.
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNextPageSuccess(CommisionListResponse.Data results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            // The footer is removed before either branch, so it is gone whether or not a new page
            // arrived.
            adapter.removeFooter();
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.list, true, (nextPage != null));
            } else {
                // A null next page ends paging. The rows already loaded are kept, and the
                // empty-list text is shown only when there are none.
                nextPage = null;

                WidgetUtil.setViewVisibility(tvEmptyList, adapter.getItemCount() == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextPageFailed(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    /**
     * Opens this screen in report mode with a fixed range; dates may use '/' since onCreate
     * converts them to '-'.
     */
    public static void navigate(Activity activity, String startDate, String endDate) {
        Intent intent = new Intent(activity, ListCommisionActivity.class);
        intent.putExtra(ARG_START, startDate);
        intent.putExtra(ARG_END, endDate);
        activity.startActivity(intent);
    }

}
