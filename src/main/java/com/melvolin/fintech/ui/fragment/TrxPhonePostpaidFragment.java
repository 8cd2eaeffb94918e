/*
 * Collects a phone number for a postpaid phone bill, typed or picked from the device contacts, and
 * runs a two-step inquiry then payment through a TransactionController. onCreateView builds the
 * controller with this fragment as its callback. The Next button sends an inquiry, the controller
 * answers through the TransactionCallback methods, and confirming the inquiry dialog sends the
 * payment. The shared progressDialog is shown before each request and dismissed in whichever
 * callback answers. resetPage clears the field and hides the panel after a short delay.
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

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.TransactionCallback;
import com.melvolin.fintech.controller.TransactionController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.HashMap;

public class TrxPhonePostpaidFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data> {

    private static final String TAG = TrxPhonePostpaidFragment.class.getSimpleName();
    private static TrxPhonePostpaidFragment instance = new TrxPhonePostpaidFragment();
    /**
     * Static, so one title is shared by every instance. It starts from a string resource when the
     * class loads, which needs Application.getContext() to be ready, and getInstance can overwrite
     * it later.
     */
    private static String title = Application.getContext().getString(R.string.phone_postpaid);
    /**
     * Request code for the sign-in screen started from onSessionInvalid.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    private ImageView ivIcon;
    private TextView tvTitle;
    private EditText etPhoneNumber;
    private LinearLayout container;
    private ImageView ivClose;
    private Button btnNext;
    private TransactionController controller;

    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private static final int CONTACT_PICKER = 101;
    private LinearLayout btnContactPicker;

    /**
     * A null title keeps whatever title was set before. A non-null title changes the static field,
     * so it also applies to instances created later. Each call returns a new fragment, not the
     * static instance.
     */
    public static TrxPhonePostpaidFragment getInstance(String title) {
        if (title != null) TrxPhonePostpaidFragment.title = title;
        return new TrxPhonePostpaidFragment();
    }

    public TrxPhonePostpaidFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller is rebuilt each time the view is created. Passing this fragment as the
        // callback is what routes inquiry and payment results into the methods below.
        controller = new TransactionController(getActivity(), this);
        return inflater.inflate(R.layout.fragment_trx_phone_postpaid, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etPhoneNumber = view.findViewById(R.id.et_fax);
        // Clearing the transformation method removes any masking the layout may set, so the number
        // shows as typed.
        etPhoneNumber.setTransformationMethod(null);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters of any kind, not only digits. For example, "0812345" (7) keeps
                // Next disabled, while "08123456" (8) enables it.
                if (s.length() >= 8) {
                    WidgetUtil.setEnableView(btnNext, true);
                } else {
                    WidgetUtil.setEnableView(btnNext, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        container = view.findViewById(R.id.container);
        container.setOnClickListener(this);

        ivIcon = view.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.ic_phone);

        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        btnContactPicker = view.findViewById(R.id.contact_panel);
        btnContactPicker.setOnClickListener(this);

        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // Starts disabled until the watcher sees at least 8 characters.
        btnNext.setEnabled(false);

        // show keyboard
        etPhoneNumber.requestFocus();
        // Focus is requested first, so the keyboard that opens types into the phone field.
        Util.showKeyboard(getActivity(), etPhoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: {
                if (etPhoneNumber.getText().toString().isEmpty()) return;

                // if the number starts with country code 62, replace it with 0
                String noHP = etPhoneNumber.getText().toString();
                // For example, "6281234567" becomes "081234567". Only a leading "62" is rewritten;
                // the payment rewrites it the same way.
                if (noHP.startsWith("62")) {
                    noHP = "0" + noHP.substring(2);
                }

                // Shown before the request. onInquirySuccess, onInquiryFailed, onSessionInvalid
                // and the other callbacks dismiss it.
                progressDialog.show();
                controller.inquiry(noHP, Temp.menuType, true);
                break;
            }
            case R.id.contact_panel: {
                // ACTION_PICK on the contacts URI returns the chosen contact's URI to
                // onActivityResult under CONTACT_PICKER.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACT_PICKER);
                break;
            }
            case R.id.iv_close: {
                resetPage();
                break;
            }
        }
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case CONTACT_PICKER:
                // A cancelled pick leaves the field as it was.
                if (resultCode == Activity.RESULT_OK) {
                    String phoneNumber = "";

                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    // Keyed by phone type, so a later row of the same type replaces an earlier
                    // one. With two mobile numbers, the last one read is kept. Types other than
                    // home and mobile are ignored.
                    HashMap<String, String> objPhoneNumbers = new HashMap<>();
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        ContentResolver cr = getActivity().getContentResolver();
                        // The picked contact is looked up again by its id.
                        Cursor contactCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{id}, null);

                        if (contactCursor.moveToFirst()) {
                            String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));

                            //get phone numbers by contact id
                            Cursor phoneCursor = cr.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                            while (phoneCursor.moveToNext()) {
                                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                switch (phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        objPhoneNumbers.put("HOME", number);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        objPhoneNumbers.put("MOBILE", number);
                                        break;
                                }
                            }
                            // A mobile number is preferred over a home number. If neither exists,
                            // phoneNumber stays empty, the field is cleared, and the watcher
                            // disables Next.
                            if (objPhoneNumbers.get("MOBILE") != null || !TextUtils.isEmpty(objPhoneNumbers.get("MOBILE"))) {
                                phoneNumber = objPhoneNumbers.get("MOBILE");
                            } else if (objPhoneNumbers.get("HOME") != null || !TextUtils.isEmpty(objPhoneNumbers.get("HOME"))) {
                                phoneNumber = objPhoneNumbers.get("HOME");
                            }

                            // For example, "+62 (812) 345-678" becomes "62812345678" here. The
                            // Next button later rewrites that to "0812345678".
                            etPhoneNumber.setText(normalizePhoneNumber(phoneNumber));
                            phoneCursor.close();
                        }
                        contactCursor.close();
                    }
                    cursor.close();
                }
                break;
        }
    }

    /**
     * Strips only hyphens, plus signs, parentheses and spaces. Any other character, such as a dot,
     * is left in the number.
     */
    private String normalizePhoneNumber(String phoneNumber) {
        return phoneNumber.replace("-", "").replace("+", "").replace("(", "").replace(")", "").replace(" ", "");
    }

    /**
     * Hides the keyboard at once, then clears the field and closes the panel after 200 ms on the
     * UI thread. Clearing the text runs the watcher, which disables Next again. Used by the close
     * icon and the receipt dialog.
     */
    public void resetPage() {
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                etPhoneNumber.setText("");

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    private void hideSoftKeyboard() {
        try {
            // Acts only when hosted by MainActivity. Any exception is printed and swallowed, so
            // resetPage carries on.
            if (getActivity() instanceof MainActivity) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(TransactionResponse.Data data) {
        // Answers a payment. Closing the receipt dialog resets the page, so the next bill starts
        // from an empty field.
        progressDialog.dismiss();
        WidgetUtil.showRecieptDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                resetPage();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onError(Throwable t) {
        progressDialog.dismiss();
        // Shows the throwable's message under the error title. The field keeps its number so the
        // user can retry.
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), t.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInquirySuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();
        // The inquiry result is shown with a confirm action, and that click is what starts the
        // payment.
        WidgetUtil.showInquiryDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(final Dialog dialog, View view) {
                // Payment uses the field's current text with the same "62" to "0" rewrite as the
                // inquiry.
                if (etPhoneNumber.getText().toString().isEmpty()) return;

                String noHP = etPhoneNumber.getText().toString();
                // The number is read again from the field at click time, not carried over from the
                // inquiry.
                final String phoneNumber = noHP.startsWith("62") ? "0" + noHP.substring(2) : noHP;
                progressDialog.show();

                String customerName = "";
                String customerPhoneNumber = "";

                // Customer name and phone are read only from an InquiryDialog. Any other dialog
                // type sends empty strings.
                if (dialog instanceof InquiryDialog) {
                    InquiryDialog inquiryDialog = (InquiryDialog) dialog;
                    customerName = inquiryDialog.getCustomerName();
                    customerPhoneNumber = inquiryDialog.getCustomerPhone();
                }
                controller.payment(phoneNumber, Temp.menuType, true, customerName, customerPhoneNumber);
                // The dialog closes right after the payment request. The progress dialog stays up
                // until a payment callback dismisses it.
                dialog.dismiss();
            }
        }, true);
    }

    @Override
    public void onInquiryFailed(Throwable t) {
        progressDialog.dismiss();
        // An inquiry failure is shown under the information title rather than the error title, and
        // the page is not reset.
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), t.getMessage(), new DialogClickListener() {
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
        // Sends the user to sign in. The progress dialog is dismissed first so it does not sit
        // over the sign-in screen.
        startActivityForResult(intent, SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();

                // Opens the store listing through the market scheme. If no activity handles that
                // intent, it falls back to the web address. In both cases the host activity then
                // finishes.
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

        // A pending transaction only informs the user. Nothing is reset, so the entered number
        // stays in the field.
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }
}
