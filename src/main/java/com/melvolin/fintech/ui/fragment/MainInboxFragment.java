/*
 * Lists inbox messages that MessageAdapter loads itself through its refresh call, and opens a
 * message's details screen on tap. The adapter is created in onCreateView, and the views are wired
 * to it in onViewCreated. Every resume and every swipe reloads the list and updates the empty-list
 * label. The date panel is hidden, and a picked date range is only logged and written into the
 * date field; the list is not filtered by it.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.ui.activity.InboxDetailsActivity;
import com.melvolin.fintech.ui.adapter.MessageAdapter;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.RecyclerUtil;

public class MainInboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MainInboxFragment.class.getSimpleName();

    private static final int DATE_REQUEST_CODE = 99;

    private EditText etDate;
    private LinearLayout datePanel;
    private TextView tvEmptyList;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private SwipeRefreshLayout swiperefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created before the view exists, so onViewCreated can attach it to the
        // list.
        adapter = new MessageAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                InboxObj item = adapter.getItemPosition(position);
                Intent intent = InboxDetailsActivity.createIntent(getActivity(), item);
                startActivity(intent);
            }
        });

        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        return inflater.inflate(R.layout.fragment_message, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swiperefresh = view.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(this);

        tvEmptyList = view.findViewById(R.id.tv_empty_list);
        tvEmptyList.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);

        datePanel = view.findViewById(R.id.date_panel);
        datePanel.setVisibility(View.GONE);

        // This overload attaches the adapter while setting up the vertical layout.
        RecyclerUtil.recyclerLinear(recyclerView, RecyclerView.VERTICAL, adapter);

        etDate = view.findViewById(R.id.et_date);
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), DateChooserActivity.class), DATE_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DATE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "Start date : " + data.getStringExtra("start_date"));
                    Log.e(TAG, "End date : " + data.getStringExtra("end_date"));
                    // Only the field text changes; no reload or filter follows the chosen range.
                    etDate.setText(data.getStringExtra("start_date") + " - " + data.getStringExtra("end_date"));

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so a message deleted on its details screen leaves the list.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is shown for a fixed 1500 ms, independent of how long the reload takes.
        swiperefresh.setRefreshing(true);
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                swiperefresh.setRefreshing(false);
            }
        }, 1500);
        adapter.refresh();

        // The count is read right after refresh returns, so the label reflects whatever the
        // adapter holds at that moment.
        if( adapter.getItemCount() > 0)
            tvEmptyList.setVisibility(View.GONE);
        else
            tvEmptyList.setVisibility(View.VISIBLE);
    }
}
