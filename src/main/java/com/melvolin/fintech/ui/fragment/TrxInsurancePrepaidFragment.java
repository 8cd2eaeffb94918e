/*
 * Runs the prepaid insurance purchase screen. A spinner lists the controller's products for
 * Temp.menuType, and choosing one fills a two-column denomination grid; tapping a denomination
 * stores productName and productCode and enables Continue. Continue opens a confirmation dialog
 * that starts an inquiry. A successful inquiry opens an inquiry dialog whose confirm button calls
 * purchase, and a successful purchase shows a receipt and then refreshPage. The progress dialog is
 * shown before each controller call, and each TransactionCallback method here dismisses it first.
 * The selection fields are written by the grid and spinner handlers and read by the dialogs.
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

import androidx.annotation.NonNull;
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

/**
 * Acts as the click handler for its own views, as the controller's callback and as the spinner's
 * selection listener, so one instance carries the whole flow.
 */
public class TrxInsurancePrepaidFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data>, AdapterView.OnItemSelectedListener {
    private static final String TAG = TrxInsurancePrepaidFragment.class.getSimpleName();
    /**
     * Request code passed when sign-in is started after the session is reported invalid.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    private ImageView ivIcon, ivClose;
    private Button btnContinue;
    private TextView tvTitle;
    private EditText etPhoneNumber;
    private LinearLayout denomChooser;
    private RecyclerView recyclerView;
    private Spinner spProducts;
    private SpinnerProductAdapter spinnerAdapter;

    private LinearLayout container;

    /**
     * Static and replaced by any non-null pageTitle in getInstance, so the latest title applies to
     * every instance; it starts as a string resource read when the class loads.
     */
    private static String title = Application.getContext().getString(R.string.insurance_prepaid);
    private static TrxInsurancePrepaidFragment instance = new TrxInsurancePrepaidFragment();

    private TransactionController controller;
    private DenomChooserAdapter adapter;
    private ArrayList<ListServiceResponse.Product> products;
    /**
     * Captured when a denomination is tapped and again on Continue; the inquiry and the purchase
     * both use it.
     */
    private String phoneNumber;
    /**
     * An empty productName means no denomination is chosen, and Continue then does nothing; the
     * spinner handler resets both fields to empty.
     */
    private String productName = "";
    private String productCode = "";

    /**
     * Returns a new fragment on each call; a null pageTitle keeps the previous static title.
     */
    public static TrxInsurancePrepaidFragment getInstance(String pageTitle){
        if(pageTitle != null){
            title = pageTitle;
        }
        return new TrxInsurancePrepaidFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adapter = new DenomChooserAdapter(getActivity());
        controller = new TransactionController(getActivity(), this);
        products = new ArrayList<>();
        // The empty list created above is replaced by the controller's products for the current
        // Temp.menuType. The spinner adapter is filled here, before the view exists, so it already
        // has items when attached in onViewCreated.
        products = controller.getProducts(Temp.menuType);
        spinnerAdapter = new SpinnerProductAdapter(getActivity());
        spinnerAdapter.addItems(products);

        return inflater.inflate(R.layout.fragment_trx_product_spinner, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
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
        // Stays disabled until a denomination is tapped or re-enabled by a later tap.
        btnContinue.setEnabled(false);

        denomChooser = view.findViewById(R.id.demon_chooser_container);
        // Hidden until onItemSelected finds a product; it is hidden again if that lookup throws.
        denomChooser.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerUtil.recyclerGrid(recyclerView, 2);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Read when a denomination is tapped, but Continue reads the field again, so later
                // edits still count.
                phoneNumber = etPhoneNumber.getText().toString();
                productName = adapter.getSelectedItem(position).productName;
                productCode = adapter.getSelectedItem(position).productCode;

                hideSoftKeyboard();
                // Only a tap on a denomination enables Continue; choosing another product disables
                // it again.
                WidgetUtil.setEnableView(btnContinue, true);
            }
        });

        spProducts = view.findViewById(R.id.sp_product);
        spProducts.setAdapter(spinnerAdapter);
        // Spinner normally reports its first position once laid out, so the first product's
        // denominations load without a tap.
        spProducts.setOnItemSelectedListener(this);

        etPhoneNumber.requestFocus();
        Util.showKeyboard(getActivity(), etPhoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Returns silently when the number is blank or no denomination is chosen; the user
                // sees no message.
                if(etPhoneNumber.getText().toString().isEmpty()){
                    return;
                }
                if(productName.isEmpty()){
                    return;
                }
                phoneNumber = etPhoneNumber.getText().toString();
                // Confirming this dialog shows progress, asks for an inquiry with the stored
                // product code and closes the dialog; the reply comes back through
                // onInquirySuccess, onInquiryFailed or another callback.
                WidgetUtil.showPrepaidDialog(getActivity(), phoneNumber, productName, productCode, new PrepaidDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                    progressDialog.show();
                    controller.inquiry(phoneNumber, Temp.menuType, productCode, false);
                    dialog.dismiss();
                    }
                });

                break;
            case R.id.iv_close:
                refreshPage();
                break;
        }

    }

    /**
     * Purchase success: shows the receipt, and closing it resets and hides the page through
     * refreshPage.
     */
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

    /**
     * Purchase error: shows the throwable's message under the error title and keeps the inputs as
     * they are.
     */
    @Override
    public void onError(Throwable throwable) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), throwable.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirming the inquiry dialog reads the customer name and phone only when it is an
     * InquiryDialog; otherwise both are sent as empty strings.
     */
    @Override
    public void onInquirySuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        WidgetUtil.showInquiryDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                progressDialog.show();
                String name = "";
                String phone = "";

                if(dialog instanceof InquiryDialog){
                    InquiryDialog d = (InquiryDialog) dialog;
                    name = d.getCustomerName();
                    phone = d.getCustomerPhone();
                }

                // Uses phoneNumber and productCode stored before the inquiry, so they must not
                // change between the inquiry and the purchase.
                controller.purchase(phoneNumber, Temp.menuType, productCode, name, phone);

                dialog.dismiss();
            }
        }, false);
    }

    /**
     * An inquiry failure is shown under the information title, not the error title, and the page
     * stays as it is.
     */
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
        // Starts sign-in for a result so the request code can tell this return apart from others.
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();

                // Tries the store app's market URI first and falls back to the web page when no
                // activity handles it. The host activity is finished whichever link opened.
                String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                getActivity().finish();
            }
        });
    }

    /**
     * A pending transaction is only reported; the page is not reset, so the inputs remain.
     */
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
     * Hides the keyboard at once, then after a 200 ms delay on the UI thread clears the
     * denomination grid and the number. When hosted by MainActivity it also hides this fragment
     * and shows the bottom navigation.
     */
    public void refreshPage() {
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                etPhoneNumber.setText("");

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).hideFragment();
                    ((MainActivity)getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    /**
     * Acts only when hosted by MainActivity and something has focus, using that view's window
     * token. Any exception is printed and swallowed, so closing the page never fails here.
     */
    private void hideSoftKeyboard() {
        try {

            if (getActivity() instanceof MainActivity) {
                InputMethodManager imm = (InputMethodManager) ((MainActivity)getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
                View v = ((MainActivity)getActivity()).getCurrentFocus();

                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Any exception while reading the product or filling the grid hides the chooser instead of
        // showing a partial list.
        try {
            ArrayList<ListServiceResponse.Denom> list = spinnerAdapter.getItemPosition(position).listDenom;
            // Selecting another product drops the earlier denomination until a new one is tapped.
            productName = "";
            productCode = "";
            adapter.clear();
            WidgetUtil.setEnableView(btnContinue, false);
            // A product with a null listDenom still shows the chooser, but with an empty grid, so
            // Continue cannot be enabled.
            if(list != null){
                adapter.addItem(list);
            }else{
                adapter.clear();
            }
            WidgetUtil.setViewVisibility(denomChooser, true);
        }catch (Exception ex){
            WidgetUtil.setViewVisibility(denomChooser, false);
            ex.printStackTrace();
        }
    }

    /**
     * Leaves the current selection and grid unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
