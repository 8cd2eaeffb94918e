/*
 * Collects a nokap number and a PIN for a giro cash-out and passes them to
 * ConfirmationGiroFragment, which runs the inquiry. getInstance sets the shared static title and
 * stores the menu type in the arguments. initView binds the fields, the close icon and the next
 * button. Next moves on only when both fields are filled and adds the step to the back stack, so
 * the confirmation screen can pop back here.
 */
package com.melvolin.fintech.ui.fragment.cashgiro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.google.android.material.textfield.TextInputEditText;

public class FormWithdrawGiroFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private View view;
    private TextInputEditText numberntp;
    private PinEntryEditText pin;
    /**
     * Static, so every instance shares it; it starts from the string resource and is replaced by
     * any non-null title passed to getInstance.
     */
    private static String title = Application.getContext().getString(R.string.cashout_giro);
    private Button next;
    private TextView txttitle;
    private ImageView imgClose;
    private static final String ARGS = "menu_type";

    private String mParam1;
    private String mParam2;

    private static FormWithdrawGiroFragment instance;

    /**
     * Overwrites the static title only when menuTitle is non-null, keeps the new fragment in the
     * static instance field and stores menutype under the menu_type key.
     */
    public static FormWithdrawGiroFragment getInstance(String menuTitle,String menutype){
        if(menuTitle != null){
            title = menuTitle;
        }
        instance = new FormWithdrawGiroFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, menutype);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_form_withdraw_giro, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        numberntp = view.findViewById(R.id.numberntp);
        pin = view.findViewById(R.id.txt_pin_entry);
        next = view.findViewById(R.id.btn_next);
        txttitle = view.findViewById(R.id.tv_title);
        imgClose = view.findViewById(R.id.iv_close);
        txttitle.setText(title);
        // Closing goes through refreshPage, which hides the keyboard and, after a delay, hides
        // this fragment in MainActivity.
        imgClose.setOnClickListener(clicked -> {
            refreshPage();
        });


        next.setOnClickListener(clicked -> {
            // If either field is empty, both fields get the same error text whichever one was
            // missing, and no navigation happens.
            if (numberntp.getText().length() == 0 || pin.getText().length() == 0) {
                numberntp.getError();
                numberntp.setError("Wajib diisi");
                pin.setError("Wajib diisi");
               
            } else {
                Bundle bundle = new Bundle();
                ConfirmationGiroFragment nextFrag = new ConfirmationGiroFragment();
                // These keys match the ones ConfirmationGiroFragment reads in initView to start
                // its inquiry.
                bundle.putString("nokap", numberntp.getText().toString());
                bundle.putString("pin", pin.getText().toString());
                nextFrag.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_bottom,R.anim.slide_bottom);
                transaction.replace(R.id.frame_layout, nextFrag);
                // Adding to the back stack is what lets ConfirmationGiroFragment.back() return to
                // this form.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }
    /**
     * Hides the keyboard at once, then 200 ms later on the UI thread, when hosted by MainActivity,
     * hides this fragment and shows the bottom navigation; the typed values are not cleared.
     */
    public void refreshPage(){
        hideSoftKeyboard();

        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                if(getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);

    }

    /**
     * Acts only when hosted by MainActivity and some view has focus; any exception is printed and
     * swallowed so closing carries on.
     */
    private void hideSoftKeyboard(){
        try {
            if(getActivity() instanceof MainActivity){
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
