/*
 * Maps a balance listing parsed by Gson: the top-level "results" object becomes Results, and its
 * "list" array becomes List entries, each with a balance name, amount, pay mode, currency and
 * blocked flag. SerializedName fixes each JSON key, so Java fields can be renamed freely but the
 * annotation strings must still match the payload. Gson builds objects through the no-argument
 * constructors, while the all-argument ones serve code that creates responses directly.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BalanceResponse extends BaseResponse {

    /**
     * Null when the payload has no "results" key, so check it before reading any nested field.
     */
    @SerializedName("results")
    @Expose
    public Results results;

    /**
     * No args constructor for use in serialization
     */
    public BalanceResponse() {
    }

    public BalanceResponse(Results results) {
        this.results = results;
    }

    public static class Results {

        @SerializedName("menu_type")
        @Expose
        public String menuType;
        @SerializedName("item_type")
        @Expose
        public String itemType;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("category_id")
        @Expose
        public Long categoryId;
        @SerializedName("page")
        @Expose
        public Long page;
        /**
         * Stays null, not empty, when "list" is absent, so loops over it need a null check first.
         */
        @SerializedName("list")
        @Expose
        public ArrayList<List> list = null;

        /**
         * No args constructor for use in serialization
         */
        public Results() {
        }

        public Results(String menuType, String itemType, String title, Long categoryId, Long page, ArrayList<List> list) {
            this.menuType = menuType;
            this.itemType = itemType;
            this.title = title;
            this.categoryId = categoryId;
            this.page = page;
            this.list = list;
        }
    }

    /**
     * Declared as List, which shadows java.util.List inside BalanceResponse; write the full name
     * to use the interface here.
     */
    public class List {

        @SerializedName("item_id")
        @Expose
        public String itemId;
        @SerializedName("item_type")
        @Expose
        public String itemType;
        @SerializedName("balance_type_id")
        @Expose
        public String balanceTypeId;
        @SerializedName("balance_name")
        @Expose
        public String balanceName;
        /**
         * Boxed Long, so an absent amount is null, and unboxing it into a long throws
         * NullPointerException.
         */
        @SerializedName("balance_value")
        @Expose
        public Long balanceValue;
        @SerializedName("paymode")
        @Expose
        public String paymode;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        /**
         * A Boolean that is null when the key is missing, a third case callers must handle besides
         * true and false.
         */
        @SerializedName("is_blocked")
        @Expose
        public Boolean isBlocked;

        /**
         * No args constructor for use in serialization
         */
        public List() {
        }

        public List(String itemId, String itemType, String balanceTypeId, String balanceName, Long balanceValue, String paymode, String currencyCode, Boolean isBlocked) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.balanceTypeId = balanceTypeId;
            this.balanceName = balanceName;
            this.balanceValue = balanceValue;
            this.paymode = paymode;
            this.currencyCode = currencyCode;
            this.isBlocked = isBlocked;
        }

    }
}
