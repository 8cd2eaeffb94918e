/*
 * Maps a monthly bonus report: the "results" object is read into the field report, and its "list"
 * array yields Data rows with status, currency, bonus received, transaction totals, year, month
 * and the last status change. Unlike the list responses, category, page, year and month are
 * primitives, so absent keys read as 0 rather than null.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BonusReportResponse extends BaseResponse {

    @SerializedName("results")
    @Expose
    public Report report;

    public static class Report {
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
        public long categoryId;
        @SerializedName("page")
        @Expose
        public long page;
        @SerializedName("list")
        @Expose
        public ArrayList<Data> list;
    }

    public static class Data {
        /**
         * Without SerializedName, Gson takes the key from the field name under its naming policy,
         * which is "id" with the default policy.
         */
        @Expose
        public String id;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        @SerializedName("total_bonus_received")
        @Expose
        public long totalBonusReceived;
        @SerializedName("total_trx_price")
        @Expose
        public long totalTrxPrice;
        @SerializedName("total_trx_event")
        @Expose
        public long totalTrxEvent;
        @SerializedName("report_year")
        @Expose
        public int reportYear;
        @SerializedName("report_month")
        @Expose
        public int reportMonth;
        @SerializedName("status_updated_at")
        @Expose
        public String statusUpdatedAt;
        @SerializedName("status_updated_info")
        @Expose
        public String statusUpdatedInfo;
    }

}
