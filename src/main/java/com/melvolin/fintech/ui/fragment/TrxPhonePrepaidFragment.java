/*
 * Lets the user enter or pick a phone number, lists the prepaid denominations that match its
 * prefix, and runs a two-step inquiry-then-purchase through TransactionController. Typing drives
 * the denomination grid through a TextWatcher, and tapping a grid item stores productCode and
 * productName and enables Continue. Continue sends an inquiry with the number in local 0-prefixed
 * form. Confirming the inquiry dialog sends the purchase with the same phoneNumber and productCode
 * fields. Results arrive through the TransactionCallback methods, and each of them dismisses the
 * shared progress dialog.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrxPhonePrepaidFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data> {

    private static final String TAG = TrxPhonePrepaidFragment.class.getSimpleName();

    /**
     * Static, so it starts as the app's prepaid label and keeps the last non-null title passed to
     * getInstance; onViewCreated reads it for every later instance.
     */
    private static String title = Application.getContext().getString(R.string.phone_prepaid);
    private static TrxPhonePrepaidFragment instance = new TrxPhonePrepaidFragment();
    public static TrxPhonePrepaidFragment getInstance(String title) {
        if (title != null) {
            TrxPhonePrepaidFragment.title = title;
        }
        // A new fragment is built on each call; only the static title carries over between
        // instances.
        return new TrxPhonePrepaidFragment();
    }

    private static final int CONTACT_PICKER = 101;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    private LinearLayout container, denomChooser;
    private ImageView ivClose, ivIcon;
    private TextView tvTitle;
    private EditText etPhoneNumber;
    private LinearLayout btnContactPicker;
    private RecyclerView recyclerView;
    private Button btnContinue;

    private TransactionController controller;
    private DenomChooserAdapter adapter;

    /**
     * An empty productName or productCode means no denomination is chosen. phoneNumber is set by
     * an item tap and by Continue, and it is reused by the purchase.
     */
    private String productCode = "", productName = "", phoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        adapter = new DenomChooserAdapter(getActivity());
        controller = new TransactionController(getActivity(), this);
        return inflater.inflate(R.layout.fragment_trx_phone_prepaid, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPhoneNumber = view.findViewById(R.id.et_fax);
        // A null transformation shows the digits as typed, with no masking.
        etPhoneNumber.setTransformationMethod(null);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // With a leading 62 one more digit is needed: "0812" (length 4) triggers a
                    // lookup, while "6281" (length 4, minimum 5) clears the choice and hides the
                    // grid.
                    int minLength = 4;
                    if (charSequence.toString().startsWith("62")) {
                        minLength = minLength + 1;
                    }
                    if (charSequence.length() >= minLength) {
                        String msisdn = charSequence.toString();
                        // The lookup uses the 62 form, so "0812" is looked up as "62812".
                        if (msisdn.startsWith("0")) {
                            msisdn = "62" + msisdn.substring(1);
                        }
                        ArrayList<ListServiceResponse.Denom> denoms = controller.getDenomByPrefix(Temp.menuType, msisdn);
                        // A denomination chosen from another operator's list is dropped.
                        boolean chosenListed = false;
                        for (int d = 0; denoms != null && d < denoms.size(); d++)
                            chosenListed |= TextUtils.equals(denoms.get(d).productCode, productCode);
                        if (!chosenListed) clearProduct();
                        // A null list empties the grid, but the chooser is still shown.
                        if (denoms != null) {
                            adapter.addItem(denoms);
                        } else {
                            adapter.clear();
                        }
                        WidgetUtil.setViewVisibility(denomChooser, true);
                    } else {
                        clearProduct();
                        WidgetUtil.setViewVisibility(denomChooser, false);
                    }
                } catch (Exception e) {
                    // Any exception is only logged, and the grid and selection stay as they were.
                    Log.e(TAG, e.getMessage());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        ivIcon = view.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.ic_phone);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        container = view.findViewById(R.id.container);
        container.setOnClickListener(this);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        btnContactPicker = view.findViewById(R.id.contact_panel);
        btnContactPicker.setOnClickListener(this);
        btnContinue = view.findViewById(R.id.btn_next);
        btnContinue.setOnClickListener(this);
        // Continue stays disabled until a denomination is tapped.
        btnContinue.setEnabled(false);
        denomChooser = view.findViewById(R.id.demon_chooser_container);
        denomChooser.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Denominations are laid out in two columns.
        RecyclerUtil.recyclerGrid(recyclerView, 2);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The number is captured at selection time and overwritten again when Continue is
                // pressed.
                phoneNumber = etPhoneNumber.getText().toString();
                productName = adapter.getSelectedItem(position).productName;
                productCode = adapter.getSelectedItem(position).productCode;
                hideSoftKeyboard();
                WidgetUtil.setEnableView(btnContinue, true);
            }
        });

        etPhoneNumber.requestFocus();
        Util.showKeyboard(getActivity(), etPhoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                refreshPage();
                break;
            case R.id.contact_panel:
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, CONTACT_PICKER);
                break;
            case R.id.btn_next:
                // Both a number and a chosen denomination are needed; otherwise the tap is
                // ignored.
                if (etPhoneNumber.getText().toString().isEmpty()
                        || productName.isEmpty()) {
                    return;
                }

                phoneNumber = etPhoneNumber.getText().toString();
                // The number is converted back to local form, so "62812345" becomes "0812345".
                if (phoneNumber.startsWith("62")) {
                    phoneNumber = phoneNumber.substring(2);
                    phoneNumber = "0" + phoneNumber;
                }

                // Every callback below dismisses this dialog, whichever outcome the controller
                // reports.
                progressDialog.show();

                controller.inquiry(phoneNumber, Temp.menuType, productCode, true);
                break;
        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data response) {
        progressDialog.dismiss();
        // Closing the receipt resets the page and closes the fragment.
        WidgetUtil.showRecieptDialog(getActivity(), response, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                refreshPage();
            }
        });
    }

    @Override
    public void onError(Throwable err) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), err.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    /* BEGIN: Inquiry callbacks */
    @Override
    public void onInquirySuccess(TransactionResponse.Data response) {
        progressDialog.dismiss();

        WidgetUtil.showInquiryDialog(
            getActivity(),
            response,
            new DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, View view) {
                    // The purchase reuses phoneNumber and productCode from the inquiry step.
                    // Customer name and phone are read only from an InquiryDialog; for any other
                    // dialog they stay empty strings.
                    progressDialog.show();
                    String customerName = "", customerPhone = "";
                    if (dialog instanceof InquiryDialog) {
                        InquiryDialog inquiryDialog = (InquiryDialog) dialog;
                        customerName = inquiryDialog.getCustomerName();
                        customerPhone = inquiryDialog.getCustomerPhone();
                    }
                    controller.purchase(phoneNumber, Temp.menuType, productCode, customerName, customerPhone);
                    dialog.dismiss();
                }
            },
            false
        );
    }

    @Override
    public void onInquiryFailed(Throwable err) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), err.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }
    /* END: Inquiry callbacks */

    @Override
    public void onSessionInvalid() {
        progressDialog.dismiss();
        // Sign-in is started with its own request code; onActivityResult acts only on the contact
        // picker code.
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String fullMsg) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), fullMsg, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                // The store app is tried first through the market scheme. If no activity handles
                // it, the web store page is opened instead, and then the host activity is
                // finished.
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
    public void onTransactionPending(String fullMsg) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), fullMsg, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check whether the result is ok
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER :
                    // The picked contact's URI is queried for its _ID, which is then used to look
                    // up its phone rows.
                    Uri contactUri = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(
                            contactUri, null, null, null, null);

                    Map<String, String> map = new HashMap<String, String>();

                    //We have to check the cursor
                    if (cursor.moveToFirst()) {
                        //If it contains contact then extract its id
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        ContentResolver resolver = getActivity().getContentResolver();

                        // The picked contact is looked up again by its id.
                        Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null );

                        // set the first phone to the phone list
                        if (contactCursor.moveToFirst()) {

                            String id = contactCursor.getString(
                                    contactCursor.getColumnIndex(ContactsContract.Contacts._ID));

                            // All phone rows for that contact id are read.
                            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +id, null, null);

                            // add number to the phone list
                            while (phoneCursor.moveToNext()) {
                                String number = phoneCursor.getString(phoneCursor.getColumnIndex
                                        (ContactsContract.CommonDataKinds.Phone.NUMBER));
                                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.TYPE));
                                // Only home and mobile numbers are kept, and a later number of the
                                // same type replaces an earlier one.
                                switch (type) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        map.put("HOME", number);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        map.put("MOBILE", number);
                                        break;
                                }
                            }

                            String phoneNumber = "";
                            // A mobile number is preferred over a home number. If neither exists
                            // the result is an empty string, which clears the field.
                            if (map.get("MOBILE") != null || !TextUtils.isEmpty(map.get("MOBILE"))) {
                                phoneNumber = map.get("MOBILE");
                            } else if (map.get("HOME") != null || !TextUtils.isEmpty(map.get("HOME"))) {
                                phoneNumber = map.get("HOME");
                            }
                            // Setting the text fires the watcher, which loads the denominations
                            // for the picked number.
                            etPhoneNumber.setText(normalizePhoneNumber(phoneNumber));

                            phoneCursor.close();
                        }
                        contactCursor.close();
                    }
                    cursor.close();
                    break;
            }
        }
    }

    /**
     * Strips dashes, plus signs, parentheses and spaces from a phone number.
     * @param number the raw phone number
     * @return the number without those characters
     */
    private String normalizePhoneNumber(String number){
        // For example, "+62 (812) 345-678" becomes "62812345678".
        return number.replace("-","").replace("+","").replace("(","").replace(")","").replace(" ", "");
    }

    /**
     * Resets the form and closes the panel. Clearing the text fires the watcher, which clears the
     * product and hides the grid.
     */
    public void refreshPage() {
        hideSoftKeyboard();
        // The reset runs 200 ms after the keyboard is hidden.
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                etPhoneNumber.setText("");
                // The fragment is hidden and the bottom navigation restored only when the host is
                // MainActivity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    /**
     * Called when the number gets too short or the chosen denomination is not in the new list, so
     * Continue cannot submit a stale product.
     */
    private void clearProduct() {
        productName = "";
        productCode = "";
        adapter.clear();
        WidgetUtil.setEnableView(btnContinue, false);
    }

    private void hideSoftKeyboard() {
        try{
            // The keyboard is hidden only in MainActivity and only when some view has focus; any
            // exception is printed and ignored.
            if (getActivity() instanceof MainActivity) {
                View view = this.getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
