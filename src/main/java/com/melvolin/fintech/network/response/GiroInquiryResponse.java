/*
 * Gson model for a Giro inquiry reply: "results" becomes Data. Data carries account, amount and
 * fee fields, a generic payment list and a nested Inquiry. Fields use an m prefix, while
 * SerializedName gives the real keys. Most amounts are boxed Long, so absent keys stay null and
 * values beyond int range still parse; mItemId is the exception, a primitive int.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiroInquiryResponse extends BaseResponse {
    @SuppressWarnings("unused")
    public static class Data
    {
        @SerializedName("account_name")
        public String mAccountName;
        @SerializedName("account_number")
        public String mAccountNumber;
        @SerializedName("bea_admin")
        public Long mBeaAdmin;
        @SerializedName("currency_code")
        public String mCurrencyCode;
        @SerializedName("inquiry")
        public GiroInquiryResponse.Inquiry mInquiry;
        @SerializedName("item_code")
        public String mItemCode;
        @SerializedName("item_id")
        public int mItemId;
        @SerializedName("kap")
        public String mKap;
        @SerializedName("log_datetime")
        public String mLogDatetime;
        @SerializedName("no_kap")
        public String mNoKap;
        @SerializedName("no_pin")
        public String mNoPin;
        /**
         * mNominal and mBeaAdmin appear both here and in Inquiry as separate values. Nothing here
         * keeps them equal.
         */
        @SerializedName("nominal")
        public Long mNominal;
        /**
         * Elements arrive as generic Gson values (maps, Doubles, Strings) because the element type
         * is Object.
         */
        @SerializedName("payment")
        public List<Object> mPayment;
        @SerializedName("pin")
        public String mPin;
        @SerializedName("process_step")
        public Long mProcessStep;
        @SerializedName("trx_fee_admin_to_user")
        public Long mTrxFeeAdminToUser;
        @SerializedName("trx_fee_type")
        public String mTrxFeeType;
        @SerializedName("trx_nominal_to_user")
        public Long mTrxNominalToUser;
        @SerializedName("trx_total")
        public Long mTrxTotal;

    }

    /**
     * A static nested class, so it can be created without an outer instance, unlike the GiroCashIn
     * inner classes.
     */
    public static class Inquiry
    {
        @SerializedName("account_name")
        public String mAccountName;
        @SerializedName("account_number")
        public String mAccountNumber;
        @SerializedName("agent_code")
        public String mAgentCode;
        @SerializedName("agent_name")
        public String mAgentName;
        @SerializedName("bea_admin")
        public Long mBeaAdmin;
        @SerializedName("channel_code")
        public String mChannelCode;
        @SerializedName("channel_type")
        public String mChannelType;
        @SerializedName("company_code")
        public String mCompanyCode;
        @SerializedName("expired_date")
        public String mExpiredDate;
        @SerializedName("kap")
        public String mKap;
        @SerializedName("no_kap")
        public String mNoKap;
        @SerializedName("no_pin")
        public String mNoPin;
        @SerializedName("nominal")
        public Long mNominal;
        @SerializedName("pin")
        public String mPin;
        @SerializedName("request_id")
        public String mRequestId;
        @SerializedName("transaction_date")
        public String mTransactionDate;
        @SerializedName("trx_signature")
        public String mTrxSignature;

    }

    @SuppressWarnings("unused")
    @SerializedName("results")
    public GiroInquiryResponse.Data results;

}
