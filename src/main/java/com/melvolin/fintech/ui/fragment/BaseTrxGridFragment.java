/*
 * Runs a two-step purchase screen: the user types a customer number, picks a product from a
 * two-column grid, taps Continue to send an inquiry, then confirms the inquiry result to send a
 * payment. The controller calls back into this fragment, and each callback dismisses the shared
 * progress dialog before showing a result, error or notice dialog. The number and product chosen
 * at inquiry time are kept in fields so the payment reuses the same values. Subclasses supply the
 * titles and the menu type that decides which products are loaded on every resume.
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
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.adapter.ProductChooserAdapter;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public abstract class BaseTrxGridFragment extends BaseFragment
        implements View.OnClickListener, TransactionCallback<TransactionResponse.Data> {
    private static final String TAG = BaseTrxGridFragment.class.getSimpleName();

    private EditText etCustNumber;
    private RecyclerView recyclerView;
    private Button btnContinue;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvListTitle;
    private ImageView ivClose;
    private ProductChooserAdapter adapter;
    private LinearLayout container;
    private LinearLayout denomChooser;
    private TransactionController controller;
    /**
     * Holds the value actually sent to inquiry, including any month suffix, so the payment step
     * repeats it unchanged; it stays empty until Continue passes its checks.
     */
    private String phoneNumber = "";
    /**
     * Set from the tapped grid item; while productName is empty, Continue returns without doing
     * anything.
     */
    private String productName = "";
    private String productId = "";
    /**
     * Request code for launching sign-in when the session is reported invalid.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    /**
     * These three views are looked up near the end of onViewCreated; the item click listener only
     * reads them later, when a product is tapped.
     */
    private View panelNumberOfMonth;
    private Spinner spNumberOfMonth;
    private View hintNumberOfMonth;
    /**
     * Compared case-insensitively with the selected productId; only this product shows the month
     * picker and gets a month suffix on its number.
     */
    private static final String BPJS_PRODUCT_ID = "9009";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adapter and controller are created before the view exists because onViewCreated and
        // onResume both use them; the controller gets this fragment as its callback.
        this.adapter = new ProductChooserAdapter(getActivity());
        this.controller = new TransactionController(getActivity(), this);
        return inflater.inflate(R.layout.fragment_trx_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etCustNumber = view.findViewById(R.id.et_fax);

        ivIcon = view.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.ic_phone);

        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(getTitle());

        tvListTitle = view.findViewById(R.id.tv_list_title);
        tvListTitle.setText(getListTitle());

        container = view.findViewById(R.id.container);
        container.setOnClickListener(this);

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        btnContinue = view.findViewById(R.id.btn_next);
        btnContinue.setOnClickListener(this);

        // Hidden until onResume loads products successfully.
        denomChooser = view.findViewById(R.id.demon_chooser_container);
        denomChooser.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);

        RecyclerUtil.recyclerGrid(recyclerView, 2);

        recyclerView.setAdapter(this.adapter);

        // Tapping an item records its name and id, enables Continue, and shows or hides the month
        // panel depending on whether the id matches BPJS_PRODUCT_ID.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                productName = adapter.getSelectedItem(position).productName;
                productId = adapter.getSelectedItem(position).productId;

                hideSoftKeyboard();

                // enable continue button
                btnContinue.setEnabled(true);


                if (productId.equalsIgnoreCase(BPJS_PRODUCT_ID)){
                    // An empty first entry lets the spinner rest on a blank choice, which keeps
                    // the hint visible until a month from 1 to 12 is picked.
                    ArrayList<String> numberOfMonth = new ArrayList<>();
                    numberOfMonth.add("");
                    for(int i=1; i<=12; i++){
                        String month =String.valueOf(i);
                        if (i>=1 && i<10){
                            month = String.valueOf(i);
                        }
                        numberOfMonth.add(month);
                    }
                    spNumberOfMonth.setAdapter(WidgetUtil.simpleSpinnerAdapter(getActivity(), numberOfMonth));
                    spNumberOfMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The hint is shown while the blank entry is selected and hidden once
                            // a real month is chosen.
                            Log.d(TAG, "number of month - "+spNumberOfMonth.getSelectedItem().toString());
                            if (spNumberOfMonth.getSelectedItem().toString().equalsIgnoreCase("")){
                                hintNumberOfMonth.setVisibility(View.VISIBLE);
                            }else{
                                hintNumberOfMonth.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            hintNumberOfMonth.setVisibility(View.VISIBLE);
                        }
                    });
                    // Tapping the hint opens the spinner's dropdown.
                    hintNumberOfMonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spNumberOfMonth.performClick();
                        }
                    });
                    panelNumberOfMonth.setVisibility(View.VISIBLE);
                }else{
                    panelNumberOfMonth.setVisibility(View.GONE);
                }

            }
        });

        // Continue stays disabled until a product is tapped.
        btnContinue.setEnabled(false);

        panelNumberOfMonth = view.findViewById(R.id.input_number_of_month);
        spNumberOfMonth = view.findViewById(R.id.number_of_month_sp);
        hintNumberOfMonth = view.findViewById(R.id.number_of_month_hint);

        // show keyboard
        etCustNumber.requestFocus();
        Util.showKeyboard(getActivity(), etCustNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Products for this subclass's menu type are loaded on every resume; if loading
            // throws, the chooser stays hidden and the error is only printed.
            adapter.addItem( controller.getProducts(getMenuType()) );
            WidgetUtil.setViewVisibility(denomChooser, true);
        } catch (Exception e) {
            WidgetUtil.setViewVisibility(denomChooser, false);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Both checks return silently, with no message to the user.
                if (etCustNumber.getText().toString().isEmpty()) return;
                if (productName.isEmpty()) {
                    return;
                }

                phoneNumber = etCustNumber.getText().toString();
                try {
                    // For the month product with a month selected, a two-digit month is appended
                    // after a pipe. For example, number 12345 with month 3 becomes 12345|03, and
                    // with month 12 it becomes 12345|12.
                    if (productId.equalsIgnoreCase(BPJS_PRODUCT_ID) && spNumberOfMonth.getSelectedItem()!=null && !spNumberOfMonth.getSelectedItem().toString().isEmpty()){
                        String month = spNumberOfMonth.getSelectedItem().toString();
                        int inMonth = Integer.valueOf(month);
                        String paddedMonth = month;
                        if (inMonth>=1 && inMonth<10){
                            paddedMonth = String.valueOf("0"+inMonth);
                        }
                        phoneNumber += "|"+paddedMonth;
                    }
                } catch (Exception e) {
                    // If parsing throws, the suffix is never appended, so the inquiry still goes
                    // out with the plain number.
                    e.printStackTrace();
                }

                // Shown here and dismissed by whichever controller callback fires next.
                progressDialog.show();
                controller.inquiry(phoneNumber, productId, false);
                break;
            case R.id.iv_close:
                refreshPage();
                break;
        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();

        // The receipt is the final step; closing it resets the page.
        WidgetUtil.showRecieptDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                refreshPage();
                dialog.dismiss();
            }
        });
    }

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

    @Override
    public void onInquirySuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        // The inquiry dialog's confirm button sends the payment using the productId and
        // phoneNumber stored when the inquiry was sent.
        WidgetUtil.showInquiryDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // Guards against confirming after the fields have been cleared.
                if (phoneNumber.isEmpty()) return;

                progressDialog.show();
                String customerName ="";
                String customerPhone ="";
                // Customer name and phone are read only from an InquiryDialog; any other dialog
                // sends empty strings.
                if (dialog instanceof InquiryDialog){
                    customerName = ((InquiryDialog) dialog).getCustomerName();
                    customerPhone = ((InquiryDialog) dialog).getCustomerPhone();
                }
                // phoneNumber already carries the month suffix sent with the inquiry.
                controller.payment(phoneNumber, productId, false, customerName, customerPhone);
                dialog.dismiss();
            }
        }, true);
    }

    @Override
    public void onInquiryFailed(Throwable throwable) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi),
                throwable.getMessage(), new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onSessionInvalid() {
        progressDialog.dismiss();
        // Sends the user to sign-in with a request code so the result can be recognised.
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning),
                message, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();

                        // Opens the store listing for this package; if no app can handle that
                        // intent, it falls back to the web listing. The activity is finished
                        // either way.
                        String pkgName = getActivity().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                        }
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onTransactionPending(String message) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi),
                message, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Hides the keyboard right away, then after 200 ms clears the grid and number field and, when
     * hosted by MainActivity, hides this fragment and shows the bottom navigation. productName,
     * productId and the Continue state are not reset here.
     */
    public void refreshPage() {
        this.hideSoftKeyboard();

        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                etCustNumber.setText("");

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    private void hideSoftKeyboard() {
        try {
            // Acts only when the host is MainActivity and some view has focus; any exception is
            // printed and ignored.
            if (getActivity() instanceof MainActivity) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract String getTitle();

    public abstract String getListTitle();

    /**
     * Passed to the controller's getProducts on every resume to pick the product set.
     */
    public abstract String getMenuType();
}
