/*
 * Collects the giro number, nominal and description for a giro cash deposit and passes them on to
 * ConfirmTransGiroFragment for confirmation. The static title and instance fields are shared by
 * every instance of the class, and getInstance overwrites them. Only three of the declared input
 * fields are bound to views.
 */
package com.melvolin.fintech.ui.fragment.cashin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.google.android.material.textfield.TextInputEditText;

public class CashLessGiroFragment extends BaseFragment {

    /**
     * Static, so it is read from the application context when the class loads and shared by all
     * instances.
     */
    private static String title = Application.getContext().getString(R.string.cashout_giro);
    private static final String ARGS = "menu_type";
    private static CashLessGiroFragment instance;

    private View view;
    private LinearLayout btnNext;
    private TextInputEditText editNominal, editKet, noNik, senderName, editAddress, editNohp,editNoGiroSend;

    private ImageView imgClose;

    private TextView txttitle;

    /**
     * Each call replaces the static instance. A non-null menuTitle overwrites the shared title,
     * and type is stored under "menu_type".
     */
    public static CashLessGiroFragment getInstance(String menuTitle, String type) {
        if (menuTitle != null) {
            title = menuTitle;
        }
        instance = new CashLessGiroFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cash_less_giro, container, false);
        initView();
        return view;
    }
    private void initView() {
        txttitle = view.findViewById(R.id.tv_title);
        imgClose = view.findViewById(R.id.iv_close);
        btnNext = view.findViewById(R.id.btnProses);

        txttitle.setText("SETOR TUNAI GIRO POS");
        initViewData();
        imgClose.setOnClickListener(v -> refreshPage());
        btnNext.setOnClickListener(v -> {
            // If either field is empty, both get an error. For example, a filled nominal with an
            // empty giro number still shows "Nominal wajib diisi".
            if (editNoGiroSend.length()==0||editNominal.length()==0){
                editNoGiroSend.setError("No giro wajib diisi");
                editNominal.setError("Nominal wajib diisi");
            }else {
                Bundle bundle = new Bundle();
                ConfirmTransGiroFragment confirmFragment = new ConfirmTransGiroFragment();
                // These keys must match the ones ConfirmTransGiroFragment reads from its
                // arguments.
                bundle.putString("account_cgs", editNoGiroSend.getText().toString());
                bundle.putString("amount", editNominal.getText().toString());
                bundle.putString("description", editKet.getText().toString());

                confirmFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
                // Added to the back stack so that back from the confirm screen returns to this
                // form.
                transaction.replace(R.id.frame_layout, confirmFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
    private void initViewData() {
        editKet = view.findViewById(R.id.editKet);
        editNoGiroSend = view.findViewById(R.id.editNoGiroSend);
        editNominal = view.findViewById(R.id.editNominal);
    }
    /**
     * Unlike the receipt screen, this does not remove the fragment. It only asks MainActivity,
     * after 200 ms, to hide the container and show the bottom navigation.
     */
    public void refreshPage(){
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(() -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideFragment();
                ((MainActivity) getActivity()).showBottomNavigation();
            }
        }, 200);
    }
    private void hideSoftKeyboard() {
        try {
            if (getActivity() instanceof MainActivity) {
                View view = ((MainActivity) getActivity()).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
