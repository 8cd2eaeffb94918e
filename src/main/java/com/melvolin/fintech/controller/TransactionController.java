/*
 * Sends purchase, payment and inquiry requests for a chosen product and passes each server reply
 * to the TransactionCallback given at construction. Each request reads the session id from
 * PropertyUtil, resolves a product id through the shared ProductManager, builds a form-parameter
 * map and enqueues it on the transaction HTTP client. Each reply goes through the same switch on
 * the body's error code: success, invalid session, need-update, or a generic failure whose text
 * comes from getErrorMessage. Successful purchases and payments also store the returned balance
 * and refresh it on a MainActivity host. The remaining public methods are product and denomination
 * lookups that delegate to ProductManager and return null on exceptions.
 */
package com.melvolin.fintech.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.TransactionCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.manager.AnalyticsManager;
import com.melvolin.fintech.manager.ProductManager;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.util.DigestUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionController {
    private static final String TAG = TransactionController.class.getSimpleName();
    private Context context;
    /**
     * Set only by the two-argument constructor. Every request method calls it on each reply, so
     * instances built with the no-argument constructor suit only the lookup methods.
     */
    private TransactionCallback callback;
    private ProductManager manager;
    private APIInterface service;
    /**
     * Client for the transaction endpoints; every purchase, payment and inquiry call in this class
     * is enqueued on it.
     */
    private APIInterface trxService;
    /**
     * Used to resolve display strings for errors and, when it is a MainActivity, to refresh the
     * shown balance; null after the no-argument constructor.
     */
    private Activity activity;

    /**
     * Wires the context, product manager and both HTTP clients from the Application singleton, but
     * leaves callback and activity unset.
     */
    public TransactionController() {
        context = Application.getContext();
        manager = ProductManager.getInstance();
        service = Application.getInstance().getHttpRequest();
        trxService = Application.getInstance().getTrxHttpRequest();
    }

    public TransactionController(Activity activity, TransactionCallback callback) {
        this.context = Application.getContext();
        this.callback = callback;
        this.activity = activity;
        manager = ProductManager.getInstance();
        service = Application.getInstance().getHttpRequest();
        trxService = Application.getInstance().getTrxHttpRequest();
    }

    /**
     * Posts the work through Application.runOnUiThread, builds a signed purchase request that
     * carries both the resolved product_id and the raw product_code, and enqueues it. The reply
     * reaches onSuccess, onSessionInvalid, onNeedToUpdate, onTransactionPending or onError.
     */
    public void purchase(final String billerNumber, final String menuType, final String productCode,
                         final String csName, final String csPhone) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Computed for each request because the digest input includes the current UTC
                    // time.
                    final String signToken = generateSignToken();
                    // The product id is looked up by code within the given menu type, and the code
                    // itself is also sent as product_code.
                    String productId = manager.getProductIdByCode(menuType, productCode);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_id", PropertyUtil.getSessionIdProp());
                    params.put("product_id", productId);
                    params.put("product_code", productCode);
                    params.put("biller_number", billerNumber);
                    params.put("sign_token", signToken);
                    params.put("customer_name", csName);
                    params.put("customer_phone_number", csPhone);

                    Call<TransactionResponse> call = trxService.purchase(params);
                    // The clock starts just before enqueue, so the elapsed time measured on
                    // success covers the whole network round trip. Util.timeRangeGa turns that
                    // time into the suffix of the analytics event name.
                    final long startProcessing = System.currentTimeMillis();
                    call.enqueue(new Callback<TransactionResponse>() {
                        @Override
                        public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                            try {
                                // Missing messages become empty strings so that getErrorMessage
                                // can test them with isEmpty. If the body or its error object is
                                // absent, reading them throws, and the outer catch reports the
                                // fixed ERRPOS002 error.
                                final String message = response.body().getMessage() != null ? response.body().getMessage() : "";
                                final String errorMessage = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage() : "";
                                // The HTTP status is checked only after the body fields are read;
                                // a non-2xx reply goes to onError with the same message priority.
                                if (response.isSuccessful()) {
                                    // Switches on the application-level code carried in the body,
                                    // which is separate from the HTTP status.
                                    switch (response.body().getError().getCode()) {
                                        case APIConstant.ErrorCode.SUCCESS:
                                            if (response.body() != null) {
                                                TransactionResponse.Data responseData = response.body().results;

                                                // Analytics and balance storage are isolated in
                                                // their own try, so a failure in either still lets
                                                // updateBalance and onSuccess run.
                                                try {
                                                    final long endProcessing = System.currentTimeMillis();
                                                    final String timeProcessing = Util.timeRangeGa(endProcessing - startProcessing);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("product_name", responseData.productName);
                                                    bundle.putString("nominal", responseData.nominal);
                                                    AnalyticsManager.getInstance().hitAnalytic("tx_purchase_" + timeProcessing, bundle);

                                                    PropertyUtil.setUserBalance(responseData.balanceAfter + "");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                // Runs after the new balance has been stored and
                                                // before onSuccess; it has an effect only when the
                                                // host activity is a MainActivity.
                                                updateBalance();
                                                callback.onSuccess(responseData);
                                            }
                                            break;
                                        case APIConstant.ErrorCode.INVALID_SESSION:
                                            // Stored user properties are cleared before the
                                            // callback runs, so the host handles the invalid
                                            // session with the local state already reset.
                                            PropertyUtil.resetUserProperty();
                                            callback.onSessionInvalid();
                                            break;
                                        case APIConstant.ErrorCode.NEED_UPDATE:
                                            // Need to update the app
                                            PropertyUtil.resetUserProperty();
                                            // The server's error text is preferred; the built-in
                                            // notice is used only when the server sends none.
                                            String msg = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage()
                                                    : "Aplikasi Anda membutuhkan update terlebih dulu sebelum menyelesaikan transaksi Anda.";
                                            callback.onNeedToUpdate(msg);
                                            break;
                                        default:
                                            // Any other code is a failure. The text is the body
                                            // message if it is non-empty, otherwise the error
                                            // message, otherwise the localized not-connected
                                            // string.
                                            callback.onError(new Throwable(getErrorMessage(message, errorMessage)));
                                            break;
                                    }
                                } else {
                                    callback.onError(new Throwable(getErrorMessage(message, errorMessage)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while reading the reply lands here.
                                // getErrorMessage returns its first non-empty argument, so the
                                // Throwable carries the code string "ERRPOS002".
                                callback.onError(new Throwable(getErrorMessage("ERRPOS002", "Server error, silakan kontak helpdesk@support.example untuk informasi lebih lanjut")));
                            }
                        }

                        @Override
                        public void onFailure(Call<TransactionResponse> call, Throwable t) {
                            // A timeout is reported through onTransactionPending with a localized
                            // message rather than as an error. All other transport failures are
                            // turned into display text by WidgetUtil.
                            if (t instanceof SocketTimeoutException) {
                                callback.onTransactionPending(context.getString(R.string.pending_message));
                            } else {
                                String errorMessage = WidgetUtil.getErrorMessage(activity, t.getMessage());
                                callback.onError(new Throwable(errorMessage));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown before enqueue, such as a failed product lookup or a user
                    // id shorter than three characters in generateSignToken, are only logged, and
                    // no callback fires.
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same flow and reply handling as purchase, but sends no product_code. The product
     * id is menuType itself unless isTelco is set, in which case it comes from the number's
     * prefix.
     */
    public void payment(final String billerNumber, final String menuType, final boolean isTelco, final String csName, final String csPhone) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A leading 0 becomes the 62 country prefix only for the prefix lookup:
                    // "08123" becomes "628123". The biller_number parameter still carries the
                    // number as entered.
                    String bNumber = billerNumber;
                    if (bNumber.startsWith("0"))
                        bNumber = "62" + bNumber.substring(1);

                    final String prefixProductId = manager.getProductIdByPrefix(menuType, bNumber);
                    String productId = menuType;

                    // Only telco payments use the prefix-derived id; every other payment sends the
                    // menu type as product_id.
                    if (isTelco) {
                        productId = prefixProductId;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_id", PropertyUtil.getSessionIdProp());
                    params.put("product_id", productId);
                    params.put("biller_number", billerNumber);
                    params.put("sign_token", generateSignToken());
                    params.put("customer_name", csName);
                    params.put("customer_phone_number", csPhone);

                    Call<TransactionResponse> call = trxService.payment(params);
                    final long startProcessing = System.currentTimeMillis();
                    call.enqueue(new Callback<TransactionResponse>() {
                        @Override
                        public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                            try {
                                final String message = response.body().getMessage() != null ? response.body().getMessage() : "";
                                final String errorMessage = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage() : "";
                                if (response.isSuccessful()) {
                                    switch (response.body().getError().getCode()) {
                                        case APIConstant.ErrorCode.SUCCESS:
                                            if (response.body() != null) {
                                                TransactionResponse.Data responseData = response.body().results;

                                                try {
                                                    final long endProcessing = System.currentTimeMillis();
                                                    final String timeProcessing = Util.timeRangeGa(endProcessing - startProcessing);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("product_name", responseData.productName);
                                                    bundle.putString("nominal", responseData.nominal);
                                                    // The event name is prefixed with "tx_payment_" so
                                                    // that payments are told apart from purchases and
                                                    // inquiries in analytics.
                                                    AnalyticsManager.getInstance().hitAnalytic("tx_payment_" + timeProcessing, bundle);

                                                    PropertyUtil.setUserBalance(responseData.balanceAfter + "");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                updateBalance();
                                                callback.onSuccess(responseData);
                                            }
                                            break;
                                        case APIConstant.ErrorCode.INVALID_SESSION:
                                            PropertyUtil.resetUserProperty();
                                            callback.onSessionInvalid();
                                            break;
                                        case APIConstant.ErrorCode.NEED_UPDATE:
                                            // Need to update the app
                                            PropertyUtil.resetUserProperty();
                                            String msg = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage()
                                                    : "Aplikasi Pospay Agen Anda membutuhkan update terlebih dulu sebelum menyelesaikan transaksi Anda.";
                                            callback.onNeedToUpdate(msg);
                                            break;
                                        default:
                                            callback.onError(new Throwable(getErrorMessage(message, errorMessage)));
                                            break;
                                    }
                                } else {
                                    callback.onError(new Throwable(getErrorMessage(message, errorMessage)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(new Throwable(getErrorMessage("ERRPOS002", "Server error, silakan kontak helpdesk@support.example untuk informasi lebih lanjut")));
                            }
                        }

                        @Override
                        public void onFailure(Call<TransactionResponse> call, Throwable t) {
                            if (t instanceof SocketTimeoutException) {
                                // Timeouts are treated as pending here as well, the same as in
                                // purchase.
                                callback.onTransactionPending(context.getString(R.string.pending_message));
                            } else {
                                String errorMessage = WidgetUtil.getErrorMessage(activity, t.getMessage());
                                callback.onError(new Throwable(errorMessage));
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the other request methods, this overload runs on the caller's thread and sends no
     * sign_token. It resolves the product by a five-character prefix for telco numbers and by code
     * otherwise, and it reports every failure through onInquiryFailed.
     */
    public void inquiry(final String billerNumber, final String menuType, final String productCode, boolean isTelco) {
        try {
            String bNumber = billerNumber;
            // Without a leading 0, the whole number is used as the prefix. With one, for example
            // "0812345678" becomes "62812345678", and its first five characters give the prefix
            // "62812".
            String prefixNumber = bNumber;
            if (bNumber.startsWith("0")) {
                bNumber = "62" + bNumber.substring(1);
                // substring(0, 5) requires at least five characters after normalization. A shorter
                // number throws, and the outer catch only logs it.
                prefixNumber = bNumber.substring(0, 5);
            }

            generateSignToken();
            String productId = "";

            if (isTelco) {
                productId = manager.getProductIdByPrefix(menuType, prefixNumber);
            } else {
                productId = manager.getProductIdByCode(menuType, productCode);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());
            params.put("product_id", productId);
            params.put("biller_number", billerNumber);
            params.put("product_code", productCode);

            Call<TransactionResponse> call = trxService.inquiry(params);
            final long startProcessing = System.currentTimeMillis();
            call.enqueue(new Callback<TransactionResponse>() {
                @Override
                public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                    // Both strings are null-guarded against a missing body. In that case both are
                    // empty, so getErrorMessage falls back to the localized not-connected string.
                    final String message = response.body() != null && response.body().getMessage() != null ? response.body().getMessage() : "";
                    final String errorMessage = response.body() != null && response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage() : "";
                    // Success needs both a 2xx status and a body. Anything else is an inquiry
                    // failure, not a generic error.
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    TransactionResponse.Data responseData = response.body().results;

                                    try {
                                        final long endProcessing = System.currentTimeMillis();
                                        final String timeProcessing = Util.timeRangeGa(endProcessing - startProcessing);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("product_name", responseData.productName);
                                        bundle.putString("nominal", responseData.nominal);
                                        AnalyticsManager.getInstance().hitAnalytic("tx_inquiry_" + timeProcessing, bundle);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // An inquiry only reports the looked-up data; unlike payment,
                                    // it neither stores a balance nor refreshes the host.
                                    callback.onInquirySuccess(responseData);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            case APIConstant.ErrorCode.NEED_UPDATE:
                                // Need to update the app
                                PropertyUtil.resetUserProperty();
                                String msg = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage()
                                        : "Aplikasi POSFIN Anda membutuhkan update terlebih dulu sebelum menyelesaikan transaksi Anda.";
                                callback.onNeedToUpdate(msg);
                                break;
                            default:
                                callback.onInquiryFailed(new Throwable(getErrorMessage(message, errorMessage)));
                                break;
                        }
                    } else {
                        callback.onInquiryFailed(new Throwable(getErrorMessage(message, errorMessage)));
                    }
                }

                @Override
                public void onFailure(Call<TransactionResponse> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity, t.getMessage());
                    callback.onInquiryFailed(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            // Setup exceptions are logged and printed, but no callback fires, so the caller hears
            // nothing.
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posted on the UI thread and resolves product_id like payment: the prefix id for telco,
     * otherwise the menu type. Reply handling mirrors purchase, but the results go to
     * onInquirySuccess and onInquiryFailed.
     */
    public void inquiry(final String billerNumber, final String menuType, final boolean isTelco) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bNumber = billerNumber;
                    if (bNumber.startsWith("0"))
                        bNumber = "62" + bNumber.substring(1);

                    generateSignToken();
                    final String prefixProductId;

                    // Here the prefix lookup is given the whole normalized number, not a
                    // five-character slice as in the other overload.
                    prefixProductId = manager.getProductIdByPrefix(menuType, bNumber);
                    String productId = menuType;

                    if (isTelco) {
                        productId = prefixProductId;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_id", PropertyUtil.getSessionIdProp());
                    params.put("product_id", productId);
                    params.put("biller_number", billerNumber);

                    Call<TransactionResponse> call = trxService.inquiry(params);
                    final long startProcessing = System.currentTimeMillis();
                    call.enqueue(new Callback<TransactionResponse>() {
                        @Override
                        public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                            try {
                                final String message = response.body().getMessage() != null ? response.body().getMessage() : "";
                                final String errorMessage = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage() : "";
                                if (response.isSuccessful()) {
                                    switch (response.body().getError().getCode()) {
                                        case APIConstant.ErrorCode.SUCCESS:
                                            if (response.body() != null) {
                                                TransactionResponse.Data responseData = response.body().results;

                                                try {
                                                    final long endProcessing = System.currentTimeMillis();
                                                    final String timeProcessing = Util.timeRangeGa(endProcessing - startProcessing);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("product_name", responseData.productName);
                                                    bundle.putString("nominal", responseData.nominal);
                                                    AnalyticsManager.getInstance().hitAnalytic("tx_inquiry_" + timeProcessing, bundle);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                callback.onInquirySuccess(responseData);
                                            }
                                            break;
                                        case APIConstant.ErrorCode.INVALID_SESSION:
                                            PropertyUtil.resetUserProperty();
                                            callback.onSessionInvalid();
                                            break;
                                        case APIConstant.ErrorCode.NEED_UPDATE:
                                            // Need to update the app
                                            PropertyUtil.resetUserProperty();
                                            String msg = response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage()
                                                    : "Aplikasi POSFIN Anda membutuhkan update terlebih dulu sebelum menyelesaikan transaksi Anda.";
                                            callback.onNeedToUpdate(msg);
                                            break;
                                        default:
                                            callback.onInquiryFailed(new Throwable(getErrorMessage(message, errorMessage)));
                                            break;
                                    }
                                } else {
                                    callback.onInquiryFailed(new Throwable(getErrorMessage(message, errorMessage)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while reading the reply becomes an inquiry failure
                                // carrying the fixed code string.
                                callback.onInquiryFailed(new Throwable(getErrorMessage("ERRPOS002", "Server error, silakan kontak helpdesk@support.example untuk informasi lebih lanjut")));
                            }
                        }

                        @Override
                        public void onFailure(Call<TransactionResponse> call, Throwable t) {
                            // All transport failures, timeouts included, are reported as inquiry
                            // failures.
                            String errorMessage = WidgetUtil.getErrorMessage(activity, t.getMessage());
                            callback.onInquiryFailed(new Throwable(errorMessage));
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Does nothing when the host is not a MainActivity, including when activity is null.
     */
    private void updateBalance() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBalance();
        }
    }

    // SHA-256 of the MD5 over white label suffix, UTC time, session id and user id suffix
    private String generateSignToken() {
        String whiteLabel = APIConstant.getWhiteLabel();
        String userId = PropertyUtil.getUserIdProp();
        String sessionId = PropertyUtil.getSessionIdProp();

        Log.d(TAG, "=================== Prepared generate sign token ===================");
        Log.d(TAG, "\nwhite label : " + whiteLabel
                + "\nuser id : " + userId);

        // Only the last three characters of the white label and the user id are used, upper-cased;
        // for example, "agent0abc" gives "ABC". Values shorter than three characters throw
        // StringIndexOutOfBoundsException to the caller.
        whiteLabel = whiteLabel.substring(whiteLabel.length() - 3).toUpperCase();
        String userIdSuffix = userId.substring(userId.length() - 3).toUpperCase();
        // Because the time is part of the digest input, tokens made at different times differ, so
        // each request computes its own.
        String time = Util.getTimeUTC();
        String token = DigestUtil.generateMD5(whiteLabel + time + sessionId + userIdSuffix);
        return DigestUtil.generateSHA256(token);
    }

    /**
     * Delegates straight to the postpaid telco lookup; unlike the lookups below, it does not catch
     * exceptions.
     */
    public String getProductName(String productId, String prefix) {
        return manager.getTelcoPostpaidProduct(productId, prefix);
    }

    /**
     * Returns null when the manager throws, so callers must tell null (lookup failed) apart from
     * an empty list.
     */
    public ArrayList<ListServiceResponse.Denom> getDenomByPrefix(String productId, String prefix) {
        ArrayList<ListServiceResponse.Denom> denomList = null;
        try {
            denomList = manager.getTelcoPrepaidDenom(productId, prefix);
        } catch (Exception e) {
            return null;
        }
        return denomList;
    }

    public ArrayList<ListServiceResponse.Denom> getDenomByProductId(String productId, String menuType) {
        ArrayList<ListServiceResponse.Denom> denomList = null;
        try {
            // The manager takes its arguments in the reverse order (menuType first), so this call
            // swaps them.
            denomList = manager.getDenomByProductId(menuType, productId);
        } catch (Exception e) {
            return null;
        }
        return denomList;
    }

    public ArrayList<ListServiceResponse.Denom> getDenomByType(String menuType) {
        ArrayList<ListServiceResponse.Denom> denomList = null;
        try {
            denomList = manager.getDenomByType(menuType);
        } catch (Exception e) {
            return null;
        }
        return denomList;
    }

    /**
     * Returns null on an exception after printing the stack trace; otherwise it returns whatever
     * the manager returns.
     */
    public ArrayList<ListServiceResponse.Product> getProducts(String prodType) {
        ArrayList<ListServiceResponse.Product> products = null;

        try {
            products = manager.getProducts(prodType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return products;
    }

    /**
     * Gives the product names in list order. A null product list yields an empty list, while an
     * exception yields null.
     */
    public ArrayList<String> getProductNames(String prodType) {
        ArrayList<String> names = null;

        try {
            names = new ArrayList<>();
            ArrayList<ListServiceResponse.Product> products = getProducts(prodType);
            int numOfProducts = products != null ? products.size() : 0;

            for (int i = 0; i < numOfProducts; i++) {
                names.add(products.get(i).productName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return names;
    }

    /**
     * Returns the first non-empty argument. For example, ("", "Saldo kurang") gives "Saldo
     * kurang", and ("", "") gives the activity's not-connected string. Both arguments must be
     * non-null, and the last case needs a non-null activity.
     */
    private String getErrorMessage(String serverMessage, String serverErrorMessage) {
        if (!serverMessage.isEmpty()) {
            return serverMessage;
        } else if (!serverErrorMessage.isEmpty()) {
            return serverErrorMessage;
        } else {
            return activity.getString(R.string.error_message_server_not_connected);
        }
    }
}
