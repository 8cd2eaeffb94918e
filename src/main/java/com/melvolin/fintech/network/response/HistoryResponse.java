/*
 * Gson model for a paged transaction history reply. "results" becomes Results, which holds the
 * paging fields, EndpointResponse links for the first, next and previous page, and the entries
 * under the "list" key as Data objects. This class only stores those links; it fetches no page
 * itself.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HistoryResponse extends BaseResponse {


    /**
     * Several Java names differ from their keys: fee comes from end_user_fee, productCode from
     * trx_product_code and productId from trx_product_id. Renaming a field is harmless, but
     * changing a key breaks the mapping.
     */
    public static class Data {
        @Expose
        @SerializedName("agent_id")
        public String agentId;
        /**
         * The boxed Long fields (amount, id, balance values) stay null when absent. fee, nominal
         * and trxDatetimeUtc are primitive longs and read 0 instead.
         */
        @Expose
        @SerializedName("amount")
        public Long amount;
        @Expose
        @SerializedName("app_info")
        public String appInfo;
        @Expose
        @SerializedName("balance_type_id")
        public Long balanceTypeId;
        @Expose
        @SerializedName("balance_value_after")
        public Long balanceValueAfter;
        /**
         * The before and after balances are stored as sent. Nothing here checks that their
         * difference equals amount.
         */
        @Expose
        @SerializedName("balance_value_before")
        public Long balanceValueBefore;
        @Expose
        @SerializedName("created_at")
        public String createdAt;
        @Expose
        @SerializedName("currency_code")
        public String currencyCode;
        @Expose
        @SerializedName("customer_name")
        public String customerName;
        @Expose
        @SerializedName("customer_phone_number")
        public String customerPhoneNumber;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("end_user_fee")
        public long fee;
        @Expose
        @SerializedName("id")
        public Long id;
        @Expose
        @SerializedName("info_printable")
        public String infoPrintable;
        @Expose
        @SerializedName("item_code")
        public String itemCode;
        /**
         * A String here, though other responses use int or Long for item_id. Gson's String adapter
         * also accepts a JSON number, turning 42 into "42".
         */
        @Expose
        @SerializedName("item_id")
        public String itemId;
        @Expose
        @SerializedName("log_id")
        public Long logId;
        @Expose
        @SerializedName("log_table")
        public String logTable;
        @Expose
        @SerializedName("nominal")
        public long nominal;
        @Expose
        @SerializedName("trx_product_code")
        public String productCode;
        @Expose
        @SerializedName("trx_product_id")
        public String productId;
        @Expose
        @SerializedName("trx_bill_number")
        public String trxBillNumber;
        @Expose
        @SerializedName("trx_code")
        public String trxCode;
        @Expose
        @SerializedName("trx_datetime")
        public String trxDatetime;
        /**
         * A numeric timestamp field, kept separately from the trxDatetime text. Nothing here
         * converts one into the other.
         */
        @Expose
        @SerializedName("trx_datetime_utc")
        public long trxDatetimeUtc;
        @Expose
        @SerializedName("trx_mode")
        public String trxMode;
        @Expose
        @SerializedName("trx_type")
        public String trxType;
        @Expose
        @SerializedName("updated_at")
        public String updatedAt;

    }

    public static class Results {
        @Expose
        @SerializedName("category_id")
        public Long categoryId;
        /**
         * Each of firstPage, nextPage and prevPage is null when its key is absent, so check before
         * following a link.
         */
        @Expose
        @SerializedName("first_page")
        public EndpointResponse firstPage;
        @Expose
        @SerializedName("item_type")
        public String itemType;
        @Expose
        @SerializedName("menu_type")
        public String menuType;
        @Expose
        @SerializedName("next_page")
        public EndpointResponse nextPage;
        @Expose
        @SerializedName("page")
        public Long page;
        @Expose
        @SerializedName("prev_page")
        public EndpointResponse prevPage;
        @Expose
        @SerializedName("title")
        public String title;
        /**
         * Filled from the "list" key. It stays null when that key is absent.
         */
        @Expose
        @SerializedName("list")
        public ArrayList<Data> data = null;

    }

    @Expose
    @SerializedName("results")
    public Results results;

}
