/*
 * Base screen for choosing a denomination from a two-column grid, entering a customer number, and
 * running an inquiry and then a purchase through a TransactionController. Subclasses supply the
 * menu type used to load denominations and the two titles. Tapping a grid item stores its product
 * name and code and enables the continue button. Continue starts an inquiry, and the inquiry
 * dialog's button sends the purchase. The controller reports each outcome through the
 * TransactionCallback methods, and every one of them first dismisses the shared loading dialog.
 * Closing the screen or confirming a receipt clears the number and asks MainActivity to hide the
 * fragment.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public abstract class BaseGridDenomFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data> {
    private static final String TAG = BaseGridDenomFragment.class.getSimpleName();
    /**
     * Same value as the base class's session code. When sign-in returns, the call to super in
     * onActivityResult pairs the printer again.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    /**
     * Request code for a contact pick, answered in onActivityResult.
     */
    private static final int CONTACT_PICKER = 101;
    private RecyclerView recyclerView;

    private ImageView ivIcon;
    private TextView tvTitle, tvListTitle;
    private LinearLayout container;
    private ImageView ivClose;
    private Button btnContinue;

    private EditText etNoCustomer;
    private TextInputLayout tiPhoneNumber;

    private TransactionController controller;
    /**
     * Copied from the input only when continue passes its checks. The purchase call reuses it, so
     * edits made while the inquiry dialog is open do not reach the purchase.
     */
    private String noCust = "";
    /**
     * Set by a grid tap. While it is empty, continue does nothing.
     */
    private String productName = "";
    /**
     * Set by a grid tap and sent with both the inquiry and the purchase.
     */
    private String productCode = "";
    private String productId = "";



    private DenomChooserAdapter adapter;

    //    Denom Chooser Panel
    private LinearLayout denomChooser;



    /**
     * Key passed to the controller's getDenomByType to load this screen's denominations.
     */
    public abstract String getMenuType();

    public abstract String getTitle();

    public abstract String getListTitle();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and controller are created before the view so that the item listener,
        // onResume and onClick can all rely on them.
        adapter = new DenomChooserAdapter(getActivity());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // pos is the tapped grid position. A later tap overwrites the stored name and
                // code, so the last choice wins.
                final ListServiceResponse.Denom denom = adapter.getSelectedItem(pos);
                productName = denom.productName;
                productCode = denom.productCode;
                hideSoftKeyboard();
                // Continue stays disabled until a denomination is chosen. Only onViewCreated
                // disables it again.
                btnContinue.setEnabled(true);
            }
        });
        controller = new TransactionController(getActivity(), this);
        // Inflated with a null parent and no attach, so no layout params from the container are
        // applied.
        return inflater.inflate(R.layout.fragment_trx_grid, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super must run first because it creates the progressDialog that onClick and the
        // callbacks use.
        super.onViewCreated(view, savedInstanceState);
        etNoCustomer = view.findViewById(R.id.et_fax);
        tiPhoneNumber = view.findViewById(R.id.et_layout_phone_number);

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
        btnContinue.setEnabled(false);

        //        Denom Panel Chooser
        denomChooser = view.findViewById(R.id.demon_chooser_container);
        // Hidden until onResume receives a non-null denomination list.
        denomChooser.setVisibility(View.GONE);

        //        Grid View Config
        recyclerView = view.findViewById(R.id.recyclerview);
        // Two columns.
        RecyclerUtil.recyclerGrid(recyclerView, 2);
        recyclerView.setAdapter(adapter);
        // Focus and the keyboard go straight to the customer number field.
        etNoCustomer.requestFocus();
        Util.showKeyboard(getActivity(), etNoCustomer);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume; the adapter replaces its list rather than adding to it. A null
            // list hides the chooser, and any exception is only logged.
            ArrayList<ListServiceResponse.Denom> list = controller.getDenomByType(getMenuType());
            if (list != null) {
                adapter.addItem(list);
                WidgetUtil.setViewVisibility(denomChooser, true);
            } else {
                WidgetUtil.setViewVisibility(denomChooser, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Both checks return silently. An empty number, or no product chosen yet, does
                // nothing and shows no message.
                if (etNoCustomer.getText().toString().isEmpty()) {
                    return;
                }
                if (productName.isEmpty()) {
                    return;
                }
                noCust = etNoCustomer.getText().toString();
                // The dialog stays up until one of the callbacks below dismisses it.
                progressDialog.show();
                // Sends Temp.menuType and the chosen productCode. The reply arrives through
                // onInquirySuccess, onInquiryFailed or one of the other callbacks.
                controller.inquiry(noCust, Temp.menuType, productCode, false);
                break;
            case R.id.iv_close:
                // The close icon resets the page the same way a confirmed receipt does.
                refreshPage();
                break;
        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        // Shows the purchase result. Confirming it both closes the dialog and resets the page.
        WidgetUtil.showRecieptDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                refreshPage();
            }
        });
    }

    @Override
    public void onError(Throwable e) {
        progressDialog.dismiss();
        // The title comes from the activity's string resources and the message from the throwable.
        WidgetUtil.showSingleButtonDialog(getActivity(), getActivity().getString(R.string.error), e.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInquirySuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        // Pressing the dialog's button shows the loading dialog and sends the purchase for the
        // same customer and product.
        WidgetUtil.showInquiryDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                progressDialog.show();
                String customerName = "";
                String customerPhone = "";
                // When the dialog is not an InquiryDialog, name and phone stay empty strings and
                // the purchase is still sent.
                if (dialog instanceof InquiryDialog) {
                    customerName = ((InquiryDialog) dialog).getCustomerName();
                    customerPhone = ((InquiryDialog) dialog).getCustomerPhone();
                }
                // Uses the noCust and productCode saved at inquiry time. The result comes back
                // through these callbacks, and onSuccess shows the receipt.
                controller.purchase(noCust, Temp.menuType, productCode, customerName, customerPhone);
                dialog.dismiss();
            }
        }, false);
    }

    @Override
    public void onInquiryFailed(Throwable e) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), e.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        // Opens sign-in with code 111. The base class handles that result through the call to
        // super in onActivityResult.
        progressDialog.dismiss();
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        startActivityForResult(intent, SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                // Builds the store links from this app's own package name.
                final String appPackageName = getActivity().getPackageName();
                try {
                    // The market scheme is tried first. If no app can open it, the
                    // ActivityNotFoundException leads to the web link instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // The host activity finishes after the store opens, whichever link was used.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onTransactionPending(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code falls through. Only the base class handling in super applies to
        // it.
        if (requestCode == CONTACT_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked contact's URI comes from the returned intent.
                Uri contactData = data.getData();
                // The chosen contact's id is read first, then the contact is found again by it.
                Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                    ContentResolver cr = getActivity().getContentResolver();
                    // Finds the contact again by the id read above, as a bound selection argument.
                    Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                            ContactsContract.Contacts._ID + " = ?", new String[]{id}, null);
                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // Loads every phone row that belongs to that contact.
                        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        // Every row is walked, and each mobile number overwrites the field. With
                        // two mobile numbers, the second one read stays in the field. Non-mobile
                        // rows are skipped.
                        while (phones.moveToNext()) {
                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    // Dashes, spaces and plus signs are removed.
                                    etNoCustomer.setText(number.replace("-", "").replace(" ", "").replace("+", ""));
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Each cursor is closed after use, inner ones before outer ones.
                        phones.close();
                    }

                    cursor.close();
                }
                c.close();
            }
        }

    }

    /**
     * Hides the keyboard straight away, then clears the number and hides the fragment after a
     * delay of 200 passed to runOnUIThreadDelay. productName, productCode and the continue
     * button's state keep their values.
     */
    public void refreshPage() {
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                etNoCustomer.setText("");
                // Clearing the field still happens when another activity hosts the fragment, but
                // hiding and showing the navigation only happen under MainActivity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    /**
     * Works only under MainActivity and only when some view holds focus. Any exception is printed
     * and swallowed, so callers are never interrupted.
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
}
