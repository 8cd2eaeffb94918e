/*
 * Holds two lists of balance items read from JSON, deposits and wallets, whose element classes
 * declare the same eight keys with the same Java types, so an entry carries the same shape of data
 * in either list. It does not extend BaseResponse; SignInResponse.Data reads it as the object
 * under list_balances.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListBalanceResponse {

    /**
     * Stays null when the deposits key is absent, as wallets does for its own key, so check for
     * null before iterating.
     */
    @SerializedName("deposits")
    @Expose
    public ArrayList<Deposit> deposits = null;
    @SerializedName("wallets")
    @Expose
    public ArrayList<Wallet> wallets = null;

    public static class Wallet {

        @SerializedName("item_id")
        @Expose
        public String itemId;
        @SerializedName("balance_type_id")
        @Expose
        public String balanceTypeId;
        @SerializedName("balance_name")
        @Expose
        public String balanceName;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        /**
         * balance_value is a primitive long: a missing or JSON null value leaves it at 0 rather
         * than null.
         */
        @SerializedName("balance_value")
        @Expose
        public long balanceValue;
        @SerializedName("item_type")
        @Expose
        public String itemType;
        @SerializedName("is_blocked")
        @Expose
        public boolean isBlocked;
        @SerializedName("paymode")
        @Expose
        public String paymode;

    }

    public static class Deposit {

        @SerializedName("item_id")
        @Expose
        public String itemId;
        @SerializedName("balance_type_id")
        @Expose
        public String balanceTypeId;
        @SerializedName("balance_name")
        @Expose
        public String balanceName;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        @SerializedName("balance_value")
        @Expose
        public long balanceValue;
        @SerializedName("item_type")
        @Expose
        public String itemType;
        @SerializedName("is_blocked")
        @Expose
        public boolean isBlocked;
        @SerializedName("paymode")
        @Expose
        public String paymode;

    }
}
