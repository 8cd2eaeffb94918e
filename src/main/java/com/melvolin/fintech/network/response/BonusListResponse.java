/*
 * Maps a paged bonus transaction list: "results" becomes Data, which holds the page number,
 * EndpointResponse links for the first, previous and next pages, and the "list" array of ListBonus
 * rows. Each row pairs a transaction's price and end-user fee with the bonus received and the
 * bonus total, plus product identity, time, description and its own next_breakdown link. Amounts
 * are primitive long, so a missing value reads as 0, while the Integer category and page fields
 * read as null.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BonusListResponse extends BaseResponse {

    @SerializedName("results")
    @Expose
    public Data results;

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
        @SerializedName("page")
        @Expose
        public Integer page;
        @SerializedName("first_page")
        @Expose
        public EndpointResponse firstPage;
        /**
         * Null when the key is absent or JSON null, so check it before following the link.
         */
        @SerializedName("prev_page")
        @Expose
        public EndpointResponse prevPage;
        @SerializedName("next_page")
        @Expose
        public EndpointResponse nextPage;
        @SerializedName("list")
        @Expose
        public ArrayList<ListBonus> list = null;
    }

    public static class ListBonus {
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("trx_bonus_received")
        @Expose
        public long trxBonusReceived;
        @SerializedName("trx_bonus_total")
        @Expose
        public long trxBonusTotal;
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
        @SerializedName("next_breakdown")
        @Expose
        public EndpointResponse nextBreakdown;
    }
}
