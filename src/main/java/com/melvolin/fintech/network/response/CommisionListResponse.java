/*
 * Maps a paged commission transaction list shaped like BonusListResponse: "results" becomes Data,
 * which holds the page number, first, previous and next page links, and the "list" array of
 * ListComission rows. Each row gives a transaction's price, end-user fee, commission received and
 * commission total as long, so absent amounts read as 0, while string fields and links read as
 * null.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommisionListResponse extends BaseResponse {

    @SerializedName("results")
    @Expose
    public Data results;

    public static class ListComission {
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("trx_commission_received")
        @Expose
        public long trxCommissionReceived;
        @SerializedName("trx_commission_total")
        @Expose
        public long trxCommissionTotal;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        @SerializedName("product_code")
        @Expose
        public String productCode;
        @SerializedName("product_id")
        @Expose
        public String productId;
        @SerializedName("product_name")
        @Expose
        public String productName;
        @SerializedName("trx_price_total")
        @Expose
        public long trxPriceTotal;
        @SerializedName("trx_price_fee_end_user")
        @Expose
        public long trxPriceFeeEndUser;
        @SerializedName("trx_datetime")
        @Expose
        public String trxDatetime;
        @SerializedName("description")
        @Expose
        public String description;
        /**
         * Null when the row has no next_breakdown key, so check it before following the link.
         */
        @SerializedName("next_breakdown")
        @Expose
        public EndpointResponse nextBreakdown;
    }

    public static class Data {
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
        public Integer categoryId;
        /**
         * Boxed Integer, so a missing page is null and unboxing it into an int throws
         * NullPointerException.
         */
        @SerializedName("page")
        @Expose
        public Integer page;
        @SerializedName("first_page")
        @Expose
        public EndpointResponse firstPage;
        @SerializedName("prev_page")
        @Expose
        public EndpointResponse prevPage;
        @SerializedName("next_page")
        @Expose
        public EndpointResponse nextPage;
        /**
         * Null, not empty, when "list" is absent.
         */
        @SerializedName("list")
        @Expose
        public ArrayList<ListComission> list = null;


    }
}
