/*
 * Lets the user buy a data package for a phone number that is typed in or picked from the
 * contacts. Each edit to the number is turned into 62 form and passed to the controller, which
 * returns denominations for that prefix. They are shown in a two-column grid, and picking one
 * stores its name and code and enables Next. Next sends an inquiry with the number in leading-zero
 * form. The controller answers through the TransactionCallback methods: an inquiry confirm starts
 * the purchase with the stored phoneNumber and productCode, and a success receipt resets the page.
 * onCreateView must run before onViewCreated because it creates the adapter and controller that
 * the view setup wires in.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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

public class TrxPhoneDataFragment extends BaseFragment implements View.OnClickListener, TransactionCallback<TransactionResponse.Data> {

    private static final String TAG = TrxPhoneDataFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it; getInstance replaces it only for a non-null header, and
     * the new value shows in any view created after that call.
     */
    private static String title = "Paket Data";
    private ImageView ivClose, ivIcon;

    private TextView tvTitle;
    private EditText etPhoneNumber;
    private LinearLayout btnContactPicker, denomChooser, container;
    private Button btnNext;

    private TransactionController controller;

    private DenomChooserAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Request codes matched in onActivityResult, which acts only on CONTACT_PICKER.
     */
    private static final int CONTACT_PICKER = 101;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    /**
     * An empty productName means nothing is selected and makes Next return early. phoneNumber is
     * set on item click, then rewritten by Next into leading-zero form, and that value is the one
     * purchase sends.
     */
    private String phoneNumber, productName = "", productCode = "";

    private static TrxPhoneDataFragment instance = new TrxPhoneDataFragment();

    /**
     * Returns a new fragment on every call; only the shared title is carried over.
     */
    public static TrxPhoneDataFragment getInstance(String header){
        if(header != null) title = header;
        return new TrxPhoneDataFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new DenomChooserAdapter(getActivity());
        // The fragment registers itself as the callback, so inquiry and purchase results arrive in
        // the methods below.
        controller = new TransactionController(getActivity(), this);
        return inflater.inflate(R.layout.fragment_trx_phone_prepaid, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etPhoneNumber = view.findViewById(R.id.et_fax);
        etPhoneNumber.setTransformationMethod(null);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                try {
                    // A number beginning with 62 needs one more character, so "0812" (4) and
                    // "62812" (5) both trigger a lookup, and both reach the controller as "62812".
                    int minLength = 4;
                    if (text.toString().startsWith("62"))
                        minLength = 5;

                    if (text.length() >= minLength) {
                        String msisdn = text.toString();
                        // The lookup always gets the 62 form.
                        if (msisdn.startsWith("0"))
                            msisdn = "62" + msisdn.substring(1);

                        ArrayList<ListServiceResponse.Denom> denoms = controller.getDenomByPrefix(Temp.menuType, msisdn);

                        // A denomination chosen from another operator's list is dropped.
                        boolean chosenListed = false;
                        for (int d = 0; denoms != null && d < denoms.size(); d++)
                            chosenListed |= TextUtils.equals(denoms.get(d).productCode, productCode);
                        // A null list leaves the loop unrun, so a null result also clears the
                        // selection.
                        if (!chosenListed) clearProduct();

                        if (denoms != null) {
                            adapter.addItem(denoms);
                        } else {
                            adapter.clear();
                        }

                        // The chooser is shown even when no denominations were found and the
                        // adapter was cleared.
                        WidgetUtil.setViewVisibility(denomChooser, true);
                    } else {
                        // When the text is shorter than the minimum, the selection is reset and
                        // Next is disabled again.
                        clearProduct();
                        WidgetUtil.setViewVisibility(denomChooser, false);
                    }
                } catch (Exception e) {
                    // Any failure while refreshing the list is only logged, and the field keeps
                    // its text.
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override public void afterTextChanged(Editable editable) { }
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

        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // Next stays disabled until an item is clicked in the grid.
        btnNext.setEnabled(false);

        denomChooser = view.findViewById(R.id.demon_chooser_container);
        denomChooser.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerUtil.recyclerGrid(recyclerView, 2);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The number is captured as typed when the item is clicked.
                phoneNumber = etPhoneNumber.getText().toString();
                productName = adapter.getSelectedItem(position).productName;
                productCode = adapter.getSelectedItem(position).productCode;
                hideSoftKeyboard();
                WidgetUtil.setEnableView(btnNext, true);
            }
        });

        etPhoneNumber.requestFocus();
        Util.showKeyboard(getActivity(), etPhoneNumber);
    }

    @Override public void onClick(View view) {
        // The container has a listener but no case here, so clicks on it do nothing.
        switch (view.getId()) {
            case R.id.iv_close:
                refreshPage();
                break;
            case R.id.contact_panel:
                // The picked contact comes back to onActivityResult under CONTACT_PICKER.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_PICKER);
                break;
            case R.id.btn_next:
                if (etPhoneNumber.getText().toString().isEmpty()) return;
                if (productName.isEmpty()) return;

                // check if phone number start with 62 for format fix
                phoneNumber = etPhoneNumber.getText().toString();
                // The 62 prefix is turned back into a leading zero, e.g. "6281234" becomes
                // "081234". This is the reverse of the form used for the lookup.
                if (phoneNumber.startsWith("62")) {
                    phoneNumber = phoneNumber.substring(2);
                    phoneNumber = "0" + phoneNumber;
                }

                // Every callback below dismisses this progress dialog.
                progressDialog.show();
                controller.inquiry(phoneNumber, Temp.menuType, productCode, true);
                break;
        }
    }

    @Override public void onSuccess(TransactionResponse.Data response) {
        // The purchase went through; confirming the receipt resets and closes the page.
        progressDialog.dismiss();
        WidgetUtil.showRecieptDialog(getActivity(), response, new DialogClickListener() {
            @Override public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                refreshPage();
            }
        });
    }

    @Override public void onError(Throwable throwable) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), throwable.getMessage(), new DialogClickListener() {
            @Override public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override public void onInquirySuccess(TransactionResponse.Data response) {
        progressDialog.dismiss();
        WidgetUtil.showInquiryDialog(getActivity(), response, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // The confirm button starts the purchase with the number and product code stored
                // by Next.
                progressDialog.show();

                String customerName = "", customerPhone = "";
                // Name and phone are read only from an InquiryDialog; for any other dialog, empty
                // strings are sent.
                if (dialog instanceof InquiryDialog) {
                    customerName = ((InquiryDialog) dialog).getCustomerName();
                    customerPhone = ((InquiryDialog) dialog).getCustomerPhone();
                }

                controller.purchase(phoneNumber, Temp.menuType, productCode, customerName, customerPhone);
                // The dialog closes right after the request starts; the result comes later in
                // onSuccess or onError.
                dialog.dismiss();
            }
        }, false);
    }

    @Override public void onInquiryFailed(Throwable throwable) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.informasi), throwable.getMessage(), new DialogClickListener() {
            @Override public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        progressDialog.dismiss();
        // The sign-in result is not handled in onActivityResult, so the user has to press Next
        // again after signing in.
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onNeedToUpdate(String message) {
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.warning), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                final String appPackageName = getActivity().getPackageName();
                try {
                    // The market URI opens the store app. If no app handles it,
                    // ActivityNotFoundException falls back to the web page. The activity finishes
                    // in both cases.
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
            @Override public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    @Override public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Nothing happens when the picker is cancelled or the result comes from another request.
        if (reqCode == CONTACT_PICKER && resCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
            HashMap map = new HashMap();
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                ContentResolver cr = getActivity().getContentResolver();
                // The picked contact is looked up again by its id.
                Cursor contactCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
                if (contactCursor.moveToFirst()) {
                    String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Every phone row of the contact is read. A later number of the same type
                    // overwrites an earlier one, and types other than mobile and home are ignored.
                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    while (phoneCursor.moveToNext()) {
                        int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNum = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                        switch (type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                map.put("MOBILE", phoneNum);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                map.put("HOME", phoneNum);
                                break;
                            default:
                                break;
                        }
                    }

                    String number = null;
                    // A mobile number is preferred over a home one. With neither, the field is set
                    // to "", which clears the selection through the watcher.
                    if (null != map.get("MOBILE") || !TextUtils.isEmpty((CharSequence) map.get("MOBILE"))) {
                        number = (String) map.get("MOBILE");
                    } else if (null != map.get("HOME") || !TextUtils.isEmpty((CharSequence) map.get("HOME"))) {
                        number = (String) map.get("HOME");
                    } else {
                        number = "";
                    }

                    // setText fires the text watcher, so the denominations refresh for the picked
                    // number.
                    etPhoneNumber.setText(normalizePhoneNumber(number));
                    phoneCursor.close();
                }
                contactCursor.close();
            }
            cursor.close();
        }
    }

    /**
     * Removes dashes, plus signs, parentheses and spaces and keeps all other characters, e.g. "+62
     * (812) 345-678" becomes "62812345678".
     */
    private String normalizePhoneNumber(String number) {
        return number.replace("-", "")
                .replace("+", "")
                .replace("(", "")
                .replace(")", "")
                .replace(" ", "");
    }

    /**
     * Hides the keyboard now and resets the page 200 ms later on the UI thread. Clearing the text
     * runs the watcher, which also clears the product and hides the chooser. Inside MainActivity,
     * the fragment is then hidden and the bottom navigation shown.
     */
    public void refreshPage(){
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
     * Resets the selection that Next checks and turns Next off again.
     */
    private void clearProduct() {
        productName = "";
        productCode = "";
        adapter.clear();
        WidgetUtil.setEnableView(btnNext, false);
    }

    /**
     * Acts only inside MainActivity and only when a view has focus; any exception is printed and
     * otherwise ignored.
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
}
