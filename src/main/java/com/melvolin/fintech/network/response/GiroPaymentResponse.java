/*
 * Gson model for a Giro payment reply. "results" goes into mResults, whose Results type holds the
 * same amount fields as GiroInquiryResponse.Data, with a typed Payment in place of a list. Inquiry
 * repeats GiroInquiryResponse.Inquiry's keys but is its own type. Payment adds system_trace_audit
 * and trx_payment_code to those keys. Numeric types mix int and Long between the classes, which
 * decides whether an absent value reads as 0 or null.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

public class GiroPaymentResponse extends BaseResponse {
    @SuppressWarnings("unused")
    public static class Results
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
        public GiroPaymentResponse.Inquiry mInquiry;
        @SerializedName("item_code")
        public String mItemCode;
        /**
         * A Long here, while GiroInquiryResponse.Data uses an int for the same key. Logic shared
         * between the two must handle both types.
         */
        @SerializedName("item_id")
        public Long mItemId;
        @SerializedName("kap")
        public String mKap;
        @SerializedName("log_datetime")
        public String mLogDatetime;
        @SerializedName("no_kap")
        public String mNoKap;
        @SerializedName("no_pin")
        public String mNoPin;
        /**
         * mNominal is a primitive int here and in Payment, but a Long in Inquiry. An absent
         * nominal reads as 0 here and as null in Inquiry. A value above 2147483647 parses into the
         * Long but fails for the int.
         */
        @SerializedName("nominal")
        public int mNominal;
        @SerializedName("payment")
        public GiroPaymentResponse.Payment mPayment;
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

    public static class Payment
    {
        @SerializedName("account_name")
        public String mAccountName;
        @SerializedName("account_number")
        public String mAccountNumber;
        @SerializedName("agent_code")
        public String mAgentCode;
        @SerializedName("agent_name")
        public String mAgentName;
        /**
         * mBeaAdmin is an int in Payment but a Long in Results and Inquiry, so the same key reads
         * as 0 when absent here and as null there.
         */
        @SerializedName("bea_admin")
        public int mBeaAdmin;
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
        public int mNominal;
        @SerializedName("pin")
        public String mPin;
        @SerializedName("request_id")
        public String mRequestId;
        @SerializedName("system_trace_audit")
        public String mSystemTraceAudit;
        @SerializedName("transaction_date")
        public String mTransactionDate;
        @SerializedName("trx_payment_code")
        public String mTrxPaymentCode;
        @SerializedName("trx_signature")
        public String mTrxSignature;

    }

    /**
     * The field is named mResults, unlike the results field of the other responses. The JSON key
     * is still "results".
     */
    @SuppressWarnings("unused")
    @SerializedName("results")
    public GiroPaymentResponse.Results mResults;

}
