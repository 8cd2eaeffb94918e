/*
 * Response to a transaction call that Gson fills from JSON, with the transaction's details inside
 * the "results" object.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

public class TransactionResponse extends BaseResponse {

    @SerializedName("results")
    public Data results;

    /**
     * Every field, including the amounts fee, discount, nominal, the before and after balances and
     * total, is a String. Callers must parse a value before doing arithmetic with it, and a key
     * missing from the JSON leaves its field null.
     */
    public static class Data {
        @SerializedName("date_time")
        public String dateTime;
        @SerializedName("trx_id")
        public String trxId;
        @SerializedName("trx_code")
        public String trxCode;
        @SerializedName("biller_number")
        public String billerNumber;
        @SerializedName("product_name")
        public String productName;
        @SerializedName("product_code")
        public String productCode;
        @SerializedName("product_id")
        public String productId;
        @SerializedName("currency")
        public String currency;
        @SerializedName("fee")
        public String fee;
        @SerializedName("discount")
        public String discount;
        @SerializedName("nominal")
        public String nominal;
        @SerializedName("balance_before")
        public String balanceBefore;
        @SerializedName("balance_after")
        public String balanceAfter;
        @SerializedName("total")
        public String total;
        @SerializedName("info")
        public String info;

    }

}
