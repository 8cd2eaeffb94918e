/*
 * Collects a donation: choosing a product in the spinner fills a two-column grid with its
 * denominations, and the user enters a phone number, a name and an address. The Next button sends
 * an inquiry through TransactionController with the fields joined by pipes. This fragment, as the
 * controller's callback, then shows an inquiry dialog whose confirm button runs the purchase,
 * followed by a receipt on success or by error, update, pending or sign-in handling. The grid
 * listener, the spinner listener and both requests share the selected product name, code and
 * denomination fields. refreshPage resets the form and asks MainActivity to hide the fragment.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class TrxDonationFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data>,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = TrxDonationFragment.class.getSimpleName();

    /**
     * Read from the application context when the class loads. getInstance replaces it when given a
     * non-null title, and the change affects every instance.
     */
    private static String title = Application.getContext().getString(R.string.donation);

    private DenomChooserAdapter adapter;
    private SpinnerProductAdapter spinnerAdapter;
    private RecyclerView recyclerView;
    private ImageView ivClose;
    private LinearLayout container, denomChooser;
    private Button btnContinue;
    private TextView tvTitle;
    private Spinner spProducts;
    private EditText etNama, etAlamat, etPhoneNumber;
    private TransactionController controller;
    private ArrayList<ListServiceResponse.Product> products;


    /**
     * Holds the raw phone text after a grid tap, then the full pipe-joined request string just
     * before each inquiry or purchase.
     */
    private String phoneNumber;
    /**
     * Stays empty until a denomination is tapped and is emptied again on each spinner selection.
     * An empty value makes Next do nothing.
     */
    private String productName = "";
    private String productCode = "";
    private String productDenom = "";



    private final static String ARGS = "menu_type";
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    /**
     * Points at the fragment most recently built by getInstance; each call replaces it.
     */
    private static TrxDonationFragment instance;

    public TrxDonationFragment() {
    }

    /**
     * Unlike the gas and insurance screens, this builds a new fragment on every call instead of
     * reusing a cached one.
     */
    public static TrxDonationFragment getInstance(String title, String menuType) {
        if (title != null){
            TrxDonationFragment.title = title;
        }
        instance = new TrxDonationFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, menuType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new DenomChooserAdapter(getActivity());
        controller = new TransactionController(getActivity(), this);
        products = new ArrayList<>();
        // The product list comes from the controller for the menu type kept in Temp, not from the
        // menu type stored in this fragment's arguments.
        products = controller.getProducts(Temp.menuType);
        spinnerAdapter = new SpinnerProductAdapter(getActivity());
        spinnerAdapter.addItems(products);
        // Inflated without a parent; the host attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_trx_product_donation, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etPhoneNumber = view.findViewById(R.id.et_fax);
        etAlamat = view.findViewById(R.id.et_alamat);
        etNama = view.findViewById(R.id.et_nama);

        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        container = view.findViewById(R.id.container);
        container.setOnClickListener(this);

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        btnContinue = view.findViewById(R.id.btn_next);
        btnContinue.setOnClickListener(this);
        // Starts disabled; enableNextBtn switches it on once phone, name and address are all
        // non-empty.
        btnContinue.setEnabled(false);

        denomChooser = view.findViewById(R.id.demon_chooser_container);
        // Hidden until a spinner selection loads denominations without throwing.
        denomChooser.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerUtil.recyclerGrid(recyclerView, 2);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap records the phone text and the tapped denomination's name, code and
                // amount. These values are later read by the Next click and by the purchase.
                phoneNumber = etPhoneNumber.getText().toString();
                productName = adapter.getSelectedItem(position).productName;
                productCode = adapter.getSelectedItem(position).productCode;
                productDenom = adapter.getSelectedItem(position).denom;
                enableNextBtn();
            }
        });

        spProducts = view.findViewById(R.id.sp_product);
        spProducts.setAdapter(spinnerAdapter);
        spProducts.setOnItemSelectedListener(this);
        etPhoneNumber.requestFocus();
        Util.showKeyboard(getActivity(), etPhoneNumber);

        // Losing focus rechecks the required fields, so the button state catches up after editing
        // the name.
        etNama.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    enableNextBtn();
            }
        });

        etAlamat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    enableNextBtn();
            }
        });

        // Rechecks only once the address is longer than one character. Shortening it to one or
        // zero characters does not disable the button here; that happens when the field loses
        // focus.
        etAlamat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (editable.length() > 1) {
                        enableNextBtn();
                    }
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Each missing field, or a missing denomination, makes Next return silently with
                // no message to the user.
                if (etPhoneNumber.getText().toString().isEmpty())
                    return;
                if (etAlamat.getText().toString().isEmpty())
                    return;
                if (etNama.getText().toString().isEmpty())
                    return;
                if (productName.isEmpty())
                    return;
                // For example, phone 0812, denomination 50000, name N and address A give
                // "0812|50000|N|A". Input that itself contains a pipe is not escaped.
                phoneNumber = etPhoneNumber.getText().toString() + "|" + productDenom + "|" + etNama.getText().toString() + "|" + etAlamat.getText().toString();
                // The progress dialog from BaseFragment is dismissed by whichever controller
                // callback answers.
                progressDialog.show();
                controller.inquiry(phoneNumber, Temp.menuType, productCode, false);
                break;
            case R.id.iv_close:
                // The close icon discards the form through the same reset used after a receipt.
                refreshPage();
                break;
            default:
        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data res) {
        progressDialog.dismiss();
        WidgetUtil.showRecieptDialog(getActivity(), res, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                refreshPage();
            }
        });
    }

    @Override
    public void onError(Throwable e) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), e.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInquirySuccess(TransactionResponse.Data res) {
        progressDialog.dismiss();

        WidgetUtil.showInquiryDialog(getActivity(), res, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                progressDialog.show();
                String customerName = "";
                String customerPhone = "";
                if (dialog instanceof InquiryDialog) {
                    customerName = ((InquiryDialog) dialog).getCustomerName();
                    customerPhone = ((InquiryDialog) dialog).getCustomerPhone();
                }
                // Rebuilt from the current field values in the same pipe format the inquiry used.
                phoneNumber = etPhoneNumber.getText().toString() + "|" + productDenom + "|" + etNama.getText().toString() + "|" + etAlamat.getText().toString();
                controller.purchase(phoneNumber, Temp.menuType, productCode, customerName, customerPhone);
                dialog.dismiss();
            }
        }, false);

    }

    @Override
    public void onInquiryFailed(Throwable e) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), e.getMessage(), new DialogClickListener() {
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
        startActivityForResult(intent, SIGN_IN_SESSION_REQ_CODE);

    }

    @Override
    public void onNeedToUpdate(final String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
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
    public void onTransactionPending(final String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides the keyboard right away, then after 200 ms on the UI thread clears the denomination
     * grid and the phone field and, when hosted by MainActivity, hides this fragment and shows the
     * bottom navigation. The name and address fields keep their text.
     */
    public void refreshPage() {
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                etPhoneNumber.setText("");
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    /**
     * Checks only the three text fields; the denomination check happens in onClick. The view is
     * changed only when its enabled state actually differs.
     */
    private void enableNextBtn() {
        if (etNama.getText().length() > 0 &&
                etAlamat.getText().length() > 0 &&
                etPhoneNumber.getText().length() > 0) {
            if (!btnContinue.isEnabled()) {
                WidgetUtil.setEnableView(btnContinue, true);
            }
        } else {
            if (btnContinue.isEnabled()) {
                WidgetUtil.setEnableView(btnContinue, false);
            }
        }
    }



    /**
     * Acts only inside MainActivity and only when some view has focus. Any exception is printed
     * and swallowed.
     */
    private void hideSoftKeyboard() {
        try {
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



    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Looks up the selected product's denominations; a failed lookup falls through to the
            // catch, which hides the chooser.
            ArrayList<ListServiceResponse.Denom>  listDenom = spinnerAdapter.getItemPosition(position).listDenom;
            // Selecting another product drops the earlier denomination until a new one is tapped.
            productName = "";
            productCode = "";
            adapter.clear();
            // A product with no denomination list leaves the grid empty while the chooser stays
            // visible.
            if (listDenom != null) {
                adapter.addItem(listDenom);
            } else{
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
