/*
 * Maps a monthly commission report: the "results" object fills report, whose "list" array becomes
 * Data rows with status, currency, commission received, transaction totals, report year and month,
 * and the status change time and note. Numeric fields are primitives, so a key missing from the
 * JSON reads as 0 rather than null, which callers cannot tell apart from a real zero.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommisionReportResponse extends BaseResponse {

    /**
     * The field is named report, but it maps the JSON key "results".
     */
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
        public int categoryId;
        @SerializedName("page")
        @Expose
        public int page;
        /**
         * Named data although the JSON key is "list", unlike BonusReportResponse where the same
         * key feeds a field named list; it stays null when the key is absent.
         */
        @SerializedName("list")
        @Expose
        public ArrayList<Data> data;
    }

    public static class Data {
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        @SerializedName("total_commission_received")
        @Expose
        public long totalCommissionReceived;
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
