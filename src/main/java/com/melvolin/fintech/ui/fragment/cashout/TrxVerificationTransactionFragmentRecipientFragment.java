/*
 * Shows the verification step of the cash-out flow. Its process button opens a receipt dialog that
 * is built each time the view is created. The dialog's pay button replaces the content of
 * frame_layout with TrxPaymentSuccessWesel on the back stack, and its cancel button only dismisses
 * the dialog. The close icon pops the back stack at once.
 */
package com.melvolin.fintech.ui.fragment.cashout;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.fragment.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TrxVerificationTransactionFragmentRecipientFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrxVerificationTransactionFragmentRecipientFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Created anew by initCustomDialogReceipt in each onCreateView call and shown by the process
     * button.
     */
    private Dialog customDialog;


    public TrxVerificationTransactionFragmentRecipientFragment() {
        // Required empty public constructor
    }

    public static TrxVerificationTransactionFragmentRecipientFragment newInstance(String param1, String param2) {
        TrxVerificationTransactionFragmentRecipientFragment fragment = new TrxVerificationTransactionFragmentRecipientFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_transaction, container, false);

        Button btnProcessPay = view.findViewById(R.id.btnProcessPay);

        // The listener reads customDialog only when clicked, and by then initCustomDialogReceipt
        // below has assigned it.
        btnProcessPay.setOnClickListener(view1 ->  {
            customDialog.show();
        });
        initCustomDialogReceipt();

        ImageView closeButton = view.findViewById(R.id.iv_close);
        // popBackStackImmediate runs the pop synchronously, reverting the most recent back-stack
        // entry before the click handler returns.
        closeButton.setOnClickListener(view1 -> getFragmentManager().popBackStackImmediate());

        return view;
    }

    private void initCustomDialogReceipt() {
        customDialog = new Dialog(getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_receipt);
        // A back press also dismisses the dialog, the same as the cancel button.
        customDialog.setCancelable(true);

        Button btnClose     = customDialog.findViewById(R.id.btnCancel);
        Button btnPay          = customDialog.findViewById(R.id.btnPay);
        btnClose.setOnClickListener(view -> {
            customDialog.dismiss();
        });

        btnPay.setOnClickListener(view -> {
            TrxPaymentSuccessWesel trxPaymentSuccess    = new TrxPaymentSuccessWesel();
            FragmentTransaction transactionFrag = getFragmentManager().beginTransaction();
            transactionFrag.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
            transactionFrag.replace(R.id.frame_layout, trxPaymentSuccess);
            transactionFrag.addToBackStack(null);
            transactionFrag.commit();

            // The dialog window is not part of the fragment, so it is dismissed here or it would
            // stay over the success screen.
            customDialog.dismiss();
        });
    }

}
