/*
 * Models a Giro cash-in payment reply. It has the same layout as the inquiry reply, but payment is
 * a typed Payment object instead of a list. Payment adds Cashin, Sender, a system trace audit
 * value and a CGS datetime to the inquiry fields. Numeric fields are boxed Integers, so absent
 * values arrive as null instead of 0. Cashin and Inquiry here are types distinct from those in
 * GiroCashInInquiryResponse despite identical keys, so values cannot be assigned between the two
 * without copying. All nested classes are inner, so creating one in code needs an outer instance.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

public class GiroCashInPaymentResponse extends BaseResponse {

    public class Cashin {

        /**
         * A boxed Integer, so it is null when absent. Unboxing it into an int then throws
         * NullPointerException.
         */
        @SerializedName("amount")
        public Integer amount;
        @SerializedName("description")
        public String description;

    }

    /**
     * All sender fields are Strings, so identifiers such as nik keep leading zeros and any
     * formatting exactly as sent.
     */
    public class Sender {

        @SerializedName("address")
        public String address;
        @SerializedName("description")
        public String description;
        @SerializedName("name")
        public String name;
        @SerializedName("nik")
        public String nik;
        @SerializedName("phone")
        public String phone;
        @SerializedName("source_of_funds")
        public String sourceOfFunds;

    }

    /**
     * Combines the Inquiry fields with cashin, sender, system_trace_audit and trx_datatime_cgs. It
     * holds its own request_id and trx_signature, and nothing here compares them with the
     * Inquiry's.
     */
    public class Payment {

        @SerializedName("account_cgs")
        public String accountCgs;
        @SerializedName("account_name")
        public String accountName;
        @SerializedName("account_number")
        public String accountNumber;
        @SerializedName("account_type")
        public String accountType;
        @SerializedName("agent_code")
        public String agentCode;
        @SerializedName("agent_name")
        public String agentName;
        @SerializedName("cashin")
        public Cashin cashin;
        @SerializedName("channel_type")
        public String channelType;
        @SerializedName("company_code")
        public String companyCode;
        @SerializedName("giro_product_code")
        public String giroProductCode;
        @SerializedName("pos_terminal_type")
        public String posTerminalType;
        @SerializedName("request_id")
        public String requestId;
        @SerializedName("sender")
        public Sender sender;
        @SerializedName("system_trace_audit")
        public String systemTraceAudit;
        @SerializedName("transaction_date")
        public String transactionDate;
        /**
         * The key is spelled "trx_datatime_cgs" and must stay so to match the JSON; only the Java
         * name may change.
         */
        @SerializedName("trx_datatime_cgs")
        public String trxDatatimeCgs;
        @SerializedName("trx_payment_code")
        public String trxPaymentCode;
        @SerializedName("trx_signature")
        public String trxSignature;

    }

    public class Inquiry {

        @SerializedName("account_cgs")
        public String accountCgs;
        @SerializedName("account_name")
        public String accountName;
        @SerializedName("account_number")
        public String accountNumber;
        @SerializedName("account_type")
        public String accountType;
        @SerializedName("agent_code")
        public String agentCode;
        @SerializedName("agent_name")
        public String agentName;
        @SerializedName("channel_type")
        public String channelType;
        @SerializedName("company_code")
        public String companyCode;
        @SerializedName("giro_product_code")
        public String giroProductCode;
        @SerializedName("pos_terminal_type")
        public String posTerminalType;
        @SerializedName("request_id")
        public String requestId;
        @SerializedName("transaction_date")
        public String transactionDate;
        @SerializedName("trx_payment_code")
        public String trxPaymentCode;
        @SerializedName("trx_signature")
        public String trxSignature;

    }

    /**
     * Holds both inquiry and payment sub-objects, plus top-level account and amount fields.
     * Nothing here checks that the copies agree.
     */
    public class Results {
        @SerializedName("account_cgs")
        public String accountCgs;
        @SerializedName("account_name")
        public String accountName;
        @SerializedName("account_number")
        public String accountNumber;
        @SerializedName("cashin")
        public Cashin cashin;
        @SerializedName("currency_code")
        public String currencyCode;
        @SerializedName("inquiry")
        public Inquiry inquiry;
        @SerializedName("item_code")
        public String itemCode;
        @SerializedName("item_id")
        public Integer itemId;
        @SerializedName("log_datetime")
        public String logDatetime;
        /**
         * Typed as one Payment object. If the reply sends an array under "payment", Gson's parse
         * fails with an expected-object error.
         */
        @SerializedName("payment")
        public Payment payment;
        @SerializedName("process_step")
        public Integer processStep;
        @SerializedName("trx_fee_admin_to_user")
        public Integer trxFeeAdminToUser;
        @SerializedName("trx_fee_type")
        public String trxFeeType;
        @SerializedName("trx_nominal_to_user")
        public Integer trxNominalToUser;
        @SerializedName("trx_payment_code")
        public String trxPaymentCode;
        /**
         * Like the other Integer amounts, trxTotal is null when absent and must be checked before
         * arithmetic.
         */
        @SerializedName("trx_total")
        public Integer trxTotal;

    }

    @SerializedName("results")
    public Results results;
}
