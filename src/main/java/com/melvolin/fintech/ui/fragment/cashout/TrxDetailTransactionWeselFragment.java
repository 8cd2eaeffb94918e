package com.melvolin.fintech.ui.fragment.cashout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.WidgetUtil;

/**
 * Wesel Pos recipient and amount form (UI only, no server call). Next opens the verification
 * screen in frame_layout on the back stack; close goes back to the wesel form.
 */
public class TrxDetailTransactionWeselFragment extends BaseFragment {

    public TrxDetailTransactionWeselFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_transaction_wesel, container, false);

        final EditText etRecipientName = view.findViewById(R.id.et_recipient_name);
        final EditText etRecipientPhone = view.findViewById(R.id.et_recipient_phone);
        final EditText etAmount = view.findViewById(R.id.et_amount);
        Button btnNext = view.findViewById(R.id.btn_next);
        ImageView closeButton = view.findViewById(R.id.iv_close);

        btnNext.setOnClickListener(view1 -> {
            // Every field is required; the first empty one gets the error and stops here.
            if (!WidgetUtil.validateEditText(etRecipientName)) {
                etRecipientName.setError("Nama penerima tidak boleh kosong");
                return;
            }
            if (!WidgetUtil.validateEditText(etRecipientPhone)) {
                etRecipientPhone.setError("Nomor HP penerima tidak boleh kosong");
                return;
            }
            if (!WidgetUtil.validateEditText(etAmount)) {
                etAmount.setError("Nominal tidak boleh kosong");
                return;
            }

            // Only the name and the amount are passed to the verification screen, both trimmed.
            TrxVerificationTransactionFragmentRecipientFragment verificationFragment =
                    TrxVerificationTransactionFragmentRecipientFragment.newInstance(
                            etRecipientName.getText().toString().trim(), etAmount.getText().toString().trim());
            FragmentTransaction transactionFrag = getFragmentManager().beginTransaction();
            // The same animation runs on enter and on exit.
            transactionFrag.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
            // This replaces the content of frame_layout and records a back stack entry. That entry
            // is one of the three TrxPaymentSuccessWesel pops to return to the wesel form.
            transactionFrag.replace(R.id.frame_layout, verificationFragment);
            transactionFrag.addToBackStack(null);
            // A plain commit is used because this runs from a click, while the fragment is resumed
            // and its state is not yet saved.
            transactionFrag.commit();
        });

        // Close pops the back stack immediately, returning to the wesel form.
        closeButton.setOnClickListener(view1 -> getFragmentManager().popBackStackImmediate());

        return view;
    }
}
