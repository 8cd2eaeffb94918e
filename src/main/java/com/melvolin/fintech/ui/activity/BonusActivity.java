/*
 * Shows a paged list of bonus entries for a date range and reloads it whenever the range changes.
 * The range comes from the navigate extras, which put the screen in a fixed report mode, or from a
 * default window that the DateChooserActivity result can replace. onRefresh calls getData, which
 * asks BonusController for the first page. The controller answers through onSuccess, onError or
 * onSessionInvalid. Scrolling to the end makes the adapter call onLoadMore, which requests the
 * stored nextPage URL and is answered through onNextPageSuccess or onNextPageFailed.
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
import com.melvolin.fintech.callback.BonusCallback;
import com.melvolin.fintech.controller.BonusController;
import com.melvolin.fintech.listener.CommissionListener;
import com.melvolin.fintech.network.response.BonusListResponse;
import com.melvolin.fintech.network.response.EndpointResponse;
import com.melvolin.fintech.ui.adapter.BonusListAdapter;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.CustomRecyclerView;

public class BonusActivity extends SingleActivity implements SwipeRefreshLayout.OnRefreshListener, BonusCallback<BonusListResponse.Data> {

    private static final String TAG = BonusActivity.class.getSimpleName();
    /**
     * The two request codes tell onActivityResult whether a result came from the date chooser or
     * from sign-in.
     */
    private static final int DATE_REQUEST_CODE = 99;
    private static final int SIGN_IN_SESSION_REQ_CODE = 100;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomRecyclerView recyclerView;
    private BonusListAdapter adapter;
    private Toolbar toolbar;
    private TextView tvEmptyList;
    private EditText etDate;
    private CardView filterPanel;

    /**
     * Paging link from the latest response; null means there are no further pages, so onLoadMore
     * does nothing.
     */
    private EndpointResponse nextPage;
    private BonusController controller;

    private static final String ARG_START = "start_date";
    private static final String ARG_END= "end_date";
    /**
     * Kept with "-" separators for requests; onRefresh turns them back into "/" for the filter
     * label.
     */
    private String startDate, endDate;

    /**
     * True only when navigate supplied both dates; the range is then fixed for this screen.
     */
    private boolean isReport = false;

    /**
     * Both dates are expected in the date chooser's slash format; if either is null, the screen
     * falls back to its default range instead of report mode.
     */
    public static void navigate(Activity activity, String startDate, String endDate){
        Intent intent = new Intent(activity, BonusActivity.class);
        intent.putExtra(ARG_START, startDate);
        intent.putExtra(ARG_END, endDate);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commision);
        controller = new BonusController(this);
        Bundle bundle = getIntent().getExtras();

        // Report mode needs both extras; a single date is ignored.
        if(bundle != null && bundle.getString(ARG_START) != null && bundle.getString(ARG_END) != null){
            isReport = true;
            startDate = bundle.getString(ARG_START).replace("/","-");
            endDate = bundle.getString(ARG_END).replace("/","-");
        }else{
            // Default window runs from the DateUtil date for an offset of -7 up to the current
            // date.
            startDate = DateUtil.getDateAfterCalc(-7).replace("/", "-");
            endDate = DateUtil.getCurrentDate().replace("/", "-");
        }


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Bonus");
        setupToolbar(toolbar);

        filterPanel = findViewById(R.id.filter_panel);
        recyclerView = findViewById(R.id.recyclerview);
        tvEmptyList = findViewById(R.id.tv_empty_list);
        RecyclerUtil.recyclerLinear(recyclerView, LinearLayoutManager.VERTICAL);
        // Every scroll callback here is empty; paging is driven by the adapter's onLoadMore
        // instead.
        recyclerView.setScrollViewListener(new CustomRecyclerView.ScrollListener() {
            @Override
            public void onScrollChanged(CustomRecyclerView customRecyclerView, int x, int y, int oldx, int oldy) {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }
        });


        adapter = new BonusListAdapter();
        adapter.setListener(new CommissionListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested only when a link exists and the network is reachable;
                // otherwise the request is skipped without notice.
                if (nextPage != null)
                    if (Util.isAvailableNetwork(Application.getContext())) {
                        controller.nextPage(nextPage.url);
                    }
            }

            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        etDate = findViewById(R.id.et_date);
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BonusActivity.this, DateChooserActivity.class), DATE_REQUEST_CODE);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Report mode locks the range by hiding the date filter and turning off pull-to-refresh,
        // so the list loads only once.
        if(isReport){
            toolbar.setTitle("Bonus " + startDate +" - "+endDate);
            filterPanel.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }
        // First load; it relies on etDate and swipeRefreshLayout already being bound above.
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
        if( requestCode == DATE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // The chooser returns slash dates, which are stored with dashes like the rest of the
            // range.
            startDate = data.getStringExtra("start_date").replace("/", "-");
            endDate = data.getStringExtra("end_date").replace("/", "-");
            onRefresh();
        } else if (requestCode == SIGN_IN_SESSION_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // After a successful sign-in the same range is requested again.
            onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRefresh() {
        try {
            swipeRefreshLayout.setRefreshing(true);
            Log.e(TAG, "[onRefresh] "+startDate+" startdate ======== endate "+endDate);
            // The label shows the range in slash form, for example a stored "yyyy-MM-dd" start
            // appears as "yyyy/MM/dd".
            etDate.setText("Filter: "+startDate.replace("-", "/") + " - " + endDate.replace("-", "/"));
            getData(startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BonusListResponse.Data data) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        // A first-page result passes false as the second argument, where onNextPageSuccess passes
        // true. The third argument is true while another page exists. Null data clears the list
        // and shows the empty text.
        if (data != null) {
            nextPage = data.nextPage;
            adapter.addItem(data.list, false, nextPage != null ? true : false);
            WidgetUtil.setViewVisibility(tvEmptyList, false);
        } else {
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
        // An invalid session opens sign-in; a successful sign-in reloads the list in
        // onActivityResult.
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNextPageSuccess(BonusListResponse.Data data) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            // The paging footer is removed before the new page is appended or paging ends.
            adapter.removeFooter();
            if (data != null) {
                nextPage = data.nextPage;
                adapter.addItem(data.list, true, nextPage != null ? true : false);
            } else {
                // A null page ends paging; the items already loaded stay in the list, and the
                // empty text is shown only when there are none.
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

    private void getData(String startDate, String endDate) {
        try {
            // The empty text is hidden while loading, so it does not show from an earlier result.
            WidgetUtil.setViewVisibility(tvEmptyList, false);
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            controller.getList(startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
