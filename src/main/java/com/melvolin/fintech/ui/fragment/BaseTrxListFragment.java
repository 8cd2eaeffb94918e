/*
 * Shows a searchable vertical list of services; tapping one opens an input dialog for the customer
 * or biller number, which sends an inquiry, and confirming the inquiry result sends the payment.
 * The controller reports outcomes through the TransactionCallback methods, each of which dismisses
 * the progress dialog before showing its own dialog. setProductList needs the controller created
 * in onCreateView, and setTitle needs the title view found in onViewCreated, so callers must wait
 * until the view exists. The biller number and product id returned by the input dialog are kept in
 * fields so the payment step repeats them.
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
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.melvolin.fintech.ui.adapter.TrxListAdapter;
import com.melvolin.fintech.ui.dialog.InputBillerDialog;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.dialog.PajakPKBDialog;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class BaseTrxListFragment extends BaseFragment implements TransactionCallback<TransactionResponse.Data> {
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private RecyclerView recyclerView;
    private TextView tvTitle;
    private LinearLayout container;

    private TrxListAdapter adapter;
    private AutoCompleteTextView txtAutoComplete;
    /**
     * The full unfiltered list, restored whenever the search text is cleared.
     */
    private ArrayList<ListServiceResponse.Product> productList;
    private TransactionController controller;

    private ImageView ivClose;

    /**
     * Items with this id open the PajakPKBDialog; every other item opens the generic biller
     * dialog.
     */
    private static final String PRODUCT_PKB_JATIM = "8028";

    /**
     * Filled from the input dialog right before the inquiry and reused unchanged by the payment.
     */
    private String billerNumber = "";
    private String productId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.controller = new TransactionController(getActivity(), this);
        this.productList = new ArrayList<>();

        this.adapter = new TrxListAdapter(getActivity());
        // Both dialog paths do the same thing on confirm: show progress, store the returned
        // productId and billerNumber, send the inquiry, and close the dialog. Only the dialog type
        // differs.
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ListServiceResponse.Product product = adapter.getSelectedItem(position);
                if ((product.productId).equalsIgnoreCase(PRODUCT_PKB_JATIM)) {
                    WidgetUtil.showPajakPKBDialog(getActivity(), product.productId, product.productName,
                            new PajakPKBDialog.InputDialogListener() {
                                @Override
                                public void onClick(Dialog dialog, View view, String productId, String billerNumber) {
                                    progressDialog.show();

                                    BaseTrxListFragment.this.billerNumber = billerNumber;
                                    BaseTrxListFragment.this.productId = productId;

                                    controller.inquiry(billerNumber, productId, false);

                                    dialog.dismiss();
                                }
                            });
                } else {
                    // The first argument is passed as an empty string.
                    WidgetUtil.showBillerDialog(getActivity(), "", product.productId, product.productName, new InputBillerDialog.InputDialogListener() {
                        @Override
                        public void onClick(Dialog dialog, View view, String productId, String billerNumber) {
                            progressDialog.show();

                            BaseTrxListFragment.this.billerNumber = billerNumber;
                            BaseTrxListFragment.this.productId = productId;

                            controller.inquiry(billerNumber, productId, false);

                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        return inflater.inflate(R.layout.fragment_trx_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        // Registering an empty listener makes the container clickable, so it consumes taps on it
        // without doing anything.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tvTitle = view.findViewById(R.id.tv_title);

        recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerUtil.recyclerLinear(recyclerView, LinearLayoutManager.VERTICAL, adapter);

        txtAutoComplete = view.findViewById(R.id.txt_auto_complete);
        Util.setVectorForPreLollipop(txtAutoComplete, R.drawable.ic_search_black_24dp, getActivity(), 2);
        // Clearing the text puts back the full stored list; any other text is passed to the
        // adapter's filter.
        txtAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    adapter.addItem(productList);
                  
                } else {
                    adapter.getFilter().filter(editable);
                }
            }
        });

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap on close clears the search, which also restores the full list
                // through the watcher; a second tap on an empty field resets the page and hides
                // the keyboard.
                if(txtAutoComplete.length() > 0){
                	txtAutoComplete.setText("");
                }else {
                	resetPage();
                	hideSoftKeyboard();
                }
            }
        });
    }

    /**
     * Must run after onCreateView, because the controller is created there; it both stores the
     * list for later restores and shows it.
     */
    public void setProductList(String menuType) {
        productList = controller.getProducts(menuType);
        adapter.addItem(productList);
    }

    /**
     * Must run after onViewCreated, because tvTitle is looked up there.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void onSuccess(TransactionResponse.Data data) {
        progressDialog.dismiss();

        // The receipt is the final step; closing it resets the page.
        WidgetUtil.showRecieptDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                resetPage();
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
        // The confirm button sends the payment using the stored biller number and product id, plus
        // the customer name and phone when the dialog is an InquiryDialog; otherwise both are sent
        // as empty strings.
        WidgetUtil.showInquiryDialog(getActivity(), data, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // Guards against confirming when no biller number was stored.
                if (billerNumber.isEmpty()) return;

                progressDialog.show();
                String customerName ="";
                String customerPhone ="";
                if (dialog instanceof InquiryDialog){
                    customerName = ((InquiryDialog) dialog).getCustomerName();
                    customerPhone = ((InquiryDialog) dialog).getCustomerPhone();
                }
                controller.payment(billerNumber, productId, false, customerName, customerPhone);

                dialog.dismiss();
            }
        }, true);
    }

    @Override
    public void onInquiryFailed(Throwable throwable) {
        progressDialog.dismiss();

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.failed),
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
                            anfe.printStackTrace();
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
     * Hides the keyboard right away, then after 200 ms clears the list and search field and, when
     * hosted by MainActivity, hides this fragment and shows the bottom navigation. productList
     * itself is kept, so a later empty search can refill the list.
     */
    public void resetPage() {
    	hideSoftKeyboard();

		Application.getInstance().runOnUIThreadDelay(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
		    	txtAutoComplete.setText("");

		    	if (getActivity() instanceof MainActivity){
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
}
