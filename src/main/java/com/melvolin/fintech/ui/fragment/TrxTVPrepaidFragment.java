/*
 * Runs a prepaid purchase form. The user types a number, picks a product from a spinner and a
 * denomination from a two-column grid, then confirms. Continue stays disabled until a denomination
 * is tapped, and picking another product resets that choice. Confirming opens a prepaid dialog
 * that starts an inquiry through TransactionController, which reports back through this fragment's
 * TransactionCallback methods. A successful inquiry opens a dialog that sends the purchase. Every
 * callback first dismisses the inherited progress dialog.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.TransactionCallback;
import com.melvolin.fintech.controller.TransactionController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.adapter.DenomChooserAdapter;
import com.melvolin.fintech.ui.adapter.SpinnerProductAdapter;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.dialog.PrepaidDialog;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class TrxTVPrepaidFragment extends BaseFragment implements View.OnClickListener,
        TransactionCallback<TransactionResponse.Data>, AdapterView.OnItemSelectedListener {

    private static final String TAG = TrxTVPrepaidFragment.class.getSimpleName();
    /**
     * Request code passed when SignInActivity is launched after the controller reports an invalid
     * session.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    /**
     * Shared by all instances. getInstance overwrites it, so the last non-null title passed is
     * what onViewCreated shows for any view created afterwards.
     */
    private static String title = Application.getContext().getString(R.string.tv_prepaid);
    private static TrxTVPrepaidFragment instance = new TrxTVPrepaidFragment();

    private ImageView ivIcon;
    private TextView tvTitle;
    private EditText etPhoneNumber;
    private LinearLayout container;
    private ImageView ivClose;
    private Button btnContinue;

    private LinearLayout denomChooser;
    private RecyclerView recyclerView;
    private DenomChooserAdapter adapter;
    private TransactionController controller;

    /**
     * Number captured at denomination tap and again at Continue. Both the inquiry and the later
     * purchase use this stored value, not the live field.
     */
    private String phoneNumber;
    /**
     * Empty means no denomination is chosen, which is the condition onClick checks before opening
     * the prepaid dialog.
     */
    private String productName = "";
    private String productCode = "";
    private Spinner spProducts;
    private ArrayList<ListServiceResponse.Product> products;
    private SpinnerProductAdapter spinnerAdapter;

    /**
     * A non-null title replaces the shared static title. Every call returns a fresh fragment.
     */
    public static TrxTVPrepaidFragment getInstance(String title) {
        if (title != null) {
            TrxTVPrepaidFragment.title = title;
        }

        return new TrxTVPrepaidFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Adapters and controller are built before inflation so onViewCreated can attach them. The
        // spinner's products come from the controller for the current Temp.menuType.
        adapter = new DenomChooserAdapter(getActivity());
        controller = new TransactionController(getActivity(), this);
        products = new ArrayList<>();
        products = controller.getProducts(Temp.menuType);
        spinnerAdapter = new SpinnerProductAdapter(getActivity());
        spinnerAdapter.addItems(products);

        return inflater.inflate(R.layout.fragment_trx_product_spinner, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPhoneNumber = view.findViewById(R.id.et_fax);
        ivIcon = view.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.ic_phone);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        container = view.findViewById(R.id.container);
        container.setOnClickListener(this);

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        btnContinue = view.findViewById(R.id.btn_next);
        btnContinue.setOnClickListener(this);
        // Enabled only by the denomination tap listener below, and disabled again whenever another
        // product is selected.
        btnContinue.setEnabled(false);

        denomChooser = view.findViewById(R.id.demon_chooser_container);
        // Hidden until onItemSelected fills the grid for the chosen product.
        denomChooser.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerUtil.recyclerGrid(recyclerView, 2);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap records the number and the product at that position, hides the keyboard
                // and unlocks Continue.
                phoneNumber = etPhoneNumber.getText().toString();
                productName = adapter.getSelectedItem(position).productName;
                productCode = adapter.getSelectedItem(position).productCode;
                hideSoftKeyboard();
                WidgetUtil.setEnableView(btnContinue, true);

            }
        });

        spProducts = view.findViewById(R.id.sp_product);
        spProducts.setAdapter(spinnerAdapter);
        spProducts.setOnItemSelectedListener(this);

        etPhoneNumber.requestFocus();
        Util.showKeyboard(getActivity(), etPhoneNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // These guards still block Continue if the field was cleared after a denomination
                // was tapped, or if no denomination has been chosen.
                if (etPhoneNumber.getText().toString().isEmpty()) {
                    return;
                }

                if (productName.isEmpty()) {
                    return;
                }

                phoneNumber = etPhoneNumber.getText().toString();

                // The dialog's button shows progress and sends the inquiry for the stored number
                // and product code. The result returns through the callback methods below.
                WidgetUtil.showPrepaidDialog(getActivity(), phoneNumber, productName, productCode,
                        new PrepaidDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                progressDialog.show();
                                controller.inquiry(phoneNumber, Temp.menuType, productCode, false);
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.iv_close:
                // The close icon resets the form and hides the fragment, as the receipt dialog
                // does after a completed purchase.
                refreshPage();
                break;

        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        WidgetUtil.showRecieptDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                refreshPage();
            }
        });
    }

    @Override
    public void onError(Throwable throwable) {
        progressDialog.dismiss();
        // The dialog text is the throwable's message, which can be null for exceptions created
        // without one.
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), throwable.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInquirySuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        // Confirming reuses phoneNumber and productCode as stored when Continue was pressed, so
        // the purchase matches the inquiry.
        WidgetUtil.showInquiryDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // Customer name and phone fall back to empty strings when the dialog is not an
                // InquiryDialog. The purchase is still sent in that case.
                progressDialog.show();
                String customerName = "";
                String customerPhone = "";

                if (dialog instanceof InquiryDialog) {
                    InquiryDialog inquiryDialog = (InquiryDialog) dialog;
                    customerName = inquiryDialog.getCustomerName();
                    customerPhone = inquiryDialog.getCustomerPhone();
                }

                controller.purchase(phoneNumber, Temp.menuType, productCode, customerName, customerPhone);
                dialog.dismiss();
            }
        }, false);
    }

    @Override
    public void onInquiryFailed(Throwable throwable) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), throwable.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        progressDialog.dismiss();
        // The session is no longer valid, so the user is sent to sign in and the pending
        // transaction is not retried here.
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                // Tries the store app's market scheme first. If no activity handles it, the web
                // store URL opens instead. Either way the host activity then finishes.
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                getActivity().finish();
            }
        });
    }

    @Override
    public void onTransactionPending(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The keyboard is hidden at once. After 200 ms the grid and number field are cleared and,
     * under MainActivity, the fragment is hidden and the bottom navigation shown. The chosen
     * product fields are not cleared here.
     */
    public void refreshPage() {
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                etPhoneNumber.setText("");
                // Other hosts only get the cleared fields.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    /**
     * Acts only under MainActivity when some view holds focus. Any exception is printed and
     * swallowed, so hiding the keyboard never interrupts the caller.
     */
    private void hideSoftKeyboard() {
        try {
            if (getActivity() instanceof MainActivity) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The spinner position indexes the product list. Null denominations leave the grid
            // empty but still visible. Any exception during this hides the chooser entirely.
            ArrayList<ListServiceResponse.Denom> denoms = spinnerAdapter.getItemPosition(position).listDenom;
            // Selecting another product drops the earlier denomination until a new one is tapped.
            productName = "";
            productCode = "";
            adapter.clear();
            WidgetUtil.setEnableView(btnContinue, false);
            if (denoms != null)
                adapter.addItem(denoms);
            else
                adapter.clear();

            WidgetUtil.setViewVisibility(denomChooser, true);
        } catch (Exception e) {
            WidgetUtil.setViewVisibility(denomChooser, false);
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens, so the last product's grid and choice stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
