/*
 * Shows a date-range field that opens DateChooserActivity when tapped and writes the chosen start
 * and end dates back into the field as "start - end".
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.Util;

public class HistoryInfoFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = HistoryInfoFragment.class.getSimpleName();
    private final static int DATE_REQUEST_CODE = 99;
    private RecyclerView recyclerView;
    private EditText etDate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters from the container are not applied; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_history_success, null, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etDate = view.findViewById(R.id.et_date);
        // The field is not focusable but is clickable, so a tap fires onClick and opens the date
        // chooser instead of raising the keyboard.
        etDate.setFocusable(false);
        etDate.setClickable(true);
        etDate.setOnClickListener(this);
        Util.setVectorForPreLollipop(etDate, R.drawable.ic_date_range, getActivity(), 2);
        recyclerView = view.findViewById(R.id.recyclerview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_date:
                // The result returns to onActivityResult under DATE_REQUEST_CODE.
                startActivityForResult(new Intent(getActivity(), DateChooserActivity.class), DATE_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DATE_REQUEST_CODE: {
                // Only a confirmed choice updates the field; a cancelled chooser leaves the
                // previous text in place.
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "Firebase Token : " + data.getStringExtra("start_date"));
                    Log.e(TAG, "Firebase Phone Number : " + data.getStringExtra("end_date"));
                    etDate.setText(data.getStringExtra("start_date") + " - " + data.getStringExtra("end_date"));
                }
            }
            break;
        }
    }

}
