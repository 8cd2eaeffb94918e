/*
 * Maps the "results" of a Giro cash-in inquiry reply onto Results. Results holds account fields, a
 * nested Cashin (amount and description), a nested Inquiry with request identifiers and a
 * signature, and fee and total amounts. The nested classes are inner (non-static), so an instance
 * created in code needs an enclosing GiroCashInInquiryResponse.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiroCashInInquiryResponse extends BaseResponse {
    public class Cashin {

        /**
         * A primitive int, so an absent amount reads as 0, and a value beyond int range fails the
         * parse.
         */
        @SerializedName("amount")
        public int amount;
        @SerializedName("description")
        public String description;

    }

    /**
     * Carries request-side identifiers and trx_signature as Strings. Their text passes through
     * exactly as sent.
     */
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
     * payment is a List<Object>, so Gson fills its elements with generic values: maps for objects,
     * Doubles for numbers and Strings for text. Reading an element needs casting.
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
        public int itemId;
        @SerializedName("log_datetime")
        public String logDatetime;
        @SerializedName("payment")
        public List<Object> payment = null;
        @SerializedName("process_step")
        public int processStep;
        @SerializedName("trx_fee_admin_to_user")
        public int trxFeeAdminToUser;
        @SerializedName("trx_fee_type")
        public String trxFeeType;
        @SerializedName("trx_nominal_to_user")
        public int trxNominalToUser;
        @SerializedName("trx_payment_code")
        public String trxPaymentCode;
        /**
         * trxTotal, trxNominalToUser and trxFeeAdminToUser are independent ints. Nothing here
         * checks that the total equals nominal plus fee.
         */
        @SerializedName("trx_total")
        public int trxTotal;
    }

    @SerializedName("results")
    public GiroCashInInquiryResponse.Results results;
}
