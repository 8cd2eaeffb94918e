/*
 * Drives a prepaid voucher purchase: the user types a phone number, picks a product from a
 * spinner, picks a denomination from a two-column grid, then confirms through a chain of dialogs.
 * Choosing a product fills the grid. Tapping a grid item records productName and productCode and
 * enables the continue button. Continue opens a prepaid dialog whose confirmation calls
 * TransactionController.inquiry. The controller answers through the TransactionCallback methods: a
 * successful inquiry opens a dialog whose confirmation calls purchase, and a successful purchase
 * shows a receipt and closes the page through refreshPage, with phoneNumber, productName and
 * productCode carrying the user's choices from step to step.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class TrxVoucherFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data>, AdapterView.OnItemSelectedListener {
    private static final String TAG = TrxVoucherFragment.class.getSimpleName();
    /**
     * Captured on a grid tap and again when continue is pressed; the later inquiry and purchase
     * calls use this stored copy rather than rereading the field.
     */
    private String phoneNumber;

    private LinearLayout container,denomChooser;

    private EditText etPhoneNumber;

    private ImageView ivIcon,ivClose;

    private TextView tvTitle;

    /**
     * Static, so every instance shares it: getInstance overwrites it when given a non-null title,
     * and a null title keeps whichever title was set last, starting from the default.
     */
    private static String title = "Voucher" ;

    private Button btnContinue;
    /**
     * Both stay empty until a denomination is tapped and are emptied again whenever another
     * spinner product is selected; an empty productName makes the continue button do nothing.
     */
    private String productName = "";
    private String productCode = "";

    private static TrxVoucherFragment instance = new TrxVoucherFragment();


    private RecyclerView recyclerView;
    private DenomChooserAdapter adapter;
    private TransactionController controller;
    private Spinner spProducts;
    private SpinnerProductAdapter spinnerAdapter;
    
    /**
     * Products for the current Temp.menuType; each carries its own listDenom, which fills the grid
     * when that product is selected.
     */
    private ArrayList<ListServiceResponse.Product> products;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    /**
     * Returns a new fragment on each call; the title reaches the view only through the static
     * field, because no arguments are set.
     */
    public static TrxVoucherFragment getInstance(String menuTitle){
        if(menuTitle != null){
            title = menuTitle;
        }
        return new TrxVoucherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adapters and controller are built here, before onViewCreated wires them to views; the
        // controller receives this fragment as its callback, so every inquiry and purchase result
        // comes back to the callback methods below.
        adapter = new DenomChooserAdapter(getActivity());
        controller = new TransactionController(getActivity(), this);
        products = new ArrayList<>();
        products = controller.getProducts(Temp.menuType);
        spinnerAdapter = new SpinnerProductAdapter(getActivity());
        spinnerAdapter.addItems(products);
        return inflater.inflate(R.layout.fragment_trx_product_spinner,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
        // Continue stays disabled and the denomination section hidden until a product and then a
        // denomination are chosen.
        btnContinue.setEnabled(false);

        denomChooser = view.findViewById(R.id.demon_chooser_container);
        denomChooser.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);

        RecyclerUtil.recyclerGrid(recyclerView,2);

        recyclerView.setAdapter(adapter);
        // A grid tap records the denomination and the phone typed so far, then enables continue;
        // it does not require the phone field to be filled, which onClick checks later.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                phoneNumber = etPhoneNumber.getText().toString();
                productName = adapter.getSelectedItem(position).productName;
                productCode = adapter.getSelectedItem(position).productCode;

                hideSoftKeyboard();

                WidgetUtil.setEnableView(btnContinue,true);
            }
        });

        spProducts = view.findViewById(R.id.sp_product);
        spProducts.setAdapter(spinnerAdapter);
        // Spinner reports its initial selection to this listener once laid out, so the first
        // product's denominations are loaded without a user tap.
        spProducts.setOnItemSelectedListener(this);

        etPhoneNumber.requestFocus();
        Util.showKeyboard(getActivity(),etPhoneNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                refreshPage();
                break;
            case R.id.btn_next:

                // Both the phone number and a chosen denomination are required; if either is
                // missing the tap is ignored with no message.
                if(etPhoneNumber.getText().toString().isEmpty()) return;

                if(productName.isEmpty()) return;

                phoneNumber = etPhoneNumber.getText().toString();

                // Confirming the prepaid dialog shows progress and starts the inquiry; the answer
                // arrives in onInquirySuccess or onInquiryFailed, each of which dismisses the
                // progress dialog.
                WidgetUtil.showPrepaidDialog(getActivity(), phoneNumber, productName, productCode, new PrepaidDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        progressDialog.show();
                        controller.inquiry(phoneNumber, Temp.menuType, productCode, false);

                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data response) {
        progressDialog.dismiss();

        // Last step of a purchase: the receipt dialog's button clears and closes the page.
        WidgetUtil.showRecieptDialog(getActivity(), response, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                refreshPage();
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), error.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInquirySuccess(TransactionResponse.Data response) {
        progressDialog.dismiss();

        // Confirming the inquiry dialog sends the purchase; the name and phone typed in the dialog
        // are passed only when it is an InquiryDialog, otherwise empty strings are sent.
        WidgetUtil.showInquiryDialog(getActivity(), response, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                progressDialog.show();

                String customerName = "";
                String customerPhone = "";

                if(dialog instanceof InquiryDialog){
                    InquiryDialog inquiryDialog = (InquiryDialog) dialog;
                    customerName = inquiryDialog.getCustomerName();
                    customerPhone = inquiryDialog.getCustomerPhone();
                }

                // purchase reuses phoneNumber and productCode as stored before the inquiry, so
                // edits made to the form after continue do not reach it.
                controller.purchase(phoneNumber, Temp.menuType, productCode, customerName, customerPhone);
                dialog.dismiss();
            }
        }, false);
    }

    @Override
    public void onInquiryFailed(Throwable error) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), error.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        progressDialog.dismiss();
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        // Sign-in is opened for a result with request code 111 after the progress dialog is
        // closed.
        startActivityForResult(intent, SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();

                // Opens the app's store page through the market: scheme and falls back to a web
                // address when no activity handles that scheme; the host activity is finished in
                // both cases.
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                            appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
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
     * Hides the keyboard at once, then 200 ms later on the UI thread clears the grid and the phone
     * field and, when hosted by MainActivity, hides this fragment and shows the bottom navigation.
     */
    public void refreshPage(){
        hideSoftKeyboard();

        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                etPhoneNumber.setText("");

                if(getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);

    }

    /**
     * Acts only when hosted by MainActivity and some view has focus; any exception is printed and
     * swallowed so the caller carries on.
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

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Any exception while reading the product lands in the catch, which hides the
            // denomination section; a product whose listDenom is null leaves an empty grid with
            // the section shown and continue disabled.
            ArrayList<ListServiceResponse.Denom> denoms = spinnerAdapter.getItemPosition(position).listDenom;
            // Selecting another product drops the earlier denomination until a new one is tapped.
            productName = "";
            productCode = "";
            adapter.clear();
            WidgetUtil.setEnableView(btnContinue, false);
            if(denoms != null){
                adapter.addItem(denoms);
            }else {
                adapter.clear();
            }

            WidgetUtil.setViewVisibility(denomChooser, true);
        } catch (Exception e){
            WidgetUtil.setViewVisibility(denomChooser, false);
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
