/*
 * Builds the home screen: a list with one menu block holding every offered service, plus a
 * platinum block when the stored platinum property is true. The view is built once; on that first
 * build it requests the user detail and the service list. MainHomeController answers through the
 * HomeCallback methods, and each of them stops the swipe spinner. When the controller reports an
 * invalid session, sign-in opens, and a successful sign-in reloads the services.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.HomeCallback;
import com.melvolin.fintech.controller.MainHomeController;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.model.BaseModel;
import com.melvolin.fintech.model.HomePlatinumObj;
import com.melvolin.fintech.model.MenuItem;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.adapter.MainAdapter;
import com.melvolin.fintech.util.RecyclerUtil;

import java.util.ArrayList;

public class MainHomeFragment extends BaseFragment implements HomeCallback, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MainHomeFragment.class.getSimpleName();

    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    private View view;
    private MainAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private MainHomeController controller;
    private ArrayList<BaseModel> list;
    public FrameLayout frameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so setup and the initial requests run only on the first call.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);

            if(controller == null)
                controller = new MainHomeController(this);

            if(adapter == null)
                adapter = new MainAdapter(this);

            // One list instance is reused for every load and cleared at the start of each success.
            list = new ArrayList<>();

            recyclerView = view.findViewById(R.id.recyclerview);
            RecyclerUtil.recyclerLinear(recyclerView, RecyclerView.VERTICAL);

            recyclerView.setAdapter(adapter);

            swipeRefresh = view.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(this);

            frameLayout = view.findViewById(R.id.frame_layout);

            // The user detail is fetched only here, not on later refreshes.
            controller.getUserDetail();

            onRefresh();
        }

        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SIGN_IN_SESSION_REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onSuccess(ArrayList<ListServiceResponse.Service> services) {
        list.clear();
        if( services != null)
        {
            // All services are copied into one MenuItem, so the category holds its own list rather
            // than the one passed in.
            ArrayList<ListServiceResponse.Service> servicesData = new ArrayList<>();
            MenuItem category = new MenuItem();
            servicesData.addAll( services);
            category.setItems(servicesData);
            list.add( category);
        }

        // Boolean.valueOf is true only for "true" in any letter case, so a missing property, read
        // as the empty default, means no platinum block.
        boolean isPlatinum = Boolean.valueOf(PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, "platinum", ""));
        if(isPlatinum)
            list.add(new HomePlatinumObj());

        adapter.addItem(list);
        // Success, also with an empty list, stops the spinner here; a failure stops it in onError.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(Throwable throwable) {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * An empty result only stops the spinner and leaves the rows from the last load on screen.
     */
    @Override
    public void onListEmpty() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        try {
            controller.getListService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionInvalid() {
        try {
            // The spinner is stopped before leaving for sign-in, and its result returns under
            // SIGN_IN_SESSION_REQ_CODE.
            if( swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
            startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
