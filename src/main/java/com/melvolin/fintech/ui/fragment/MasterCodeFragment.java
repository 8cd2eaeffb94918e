/*
 * Shows a master-code entry screen. When it is hosted by SignInActivity, the register button asks
 * that activity to navigate to registration. The value in etCode is not read anywhere here.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.SignInActivity;

public class MasterCodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MasterCodeFragment.class.getSimpleName();

    private ImageView ivBack;
    private EditText etCode;
    private Button btnRegister;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout's root are
        // ignored.
        return inflater.inflate(R.layout.fragment_input_master_code, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        etCode = view.findViewById(R.id.et_code);
        btnRegister = view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (getActivity() instanceof SignInActivity) {

                }
                break;

            case R.id.btn_register:
                // Works only inside SignInActivity. Under any other host the register tap does
                // nothing.
                if (getActivity() instanceof SignInActivity) {
                    ((SignInActivity) getActivity()).navigateRegister();
                }
                break;
        }
    }
}
