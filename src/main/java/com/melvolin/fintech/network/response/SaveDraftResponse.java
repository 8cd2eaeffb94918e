/*
 * Maps a saved order record: results holds one Data object with order-level ids, states,
 * timestamps, service details and transaction amounts, plus a connote array of Connote objects
 * that carry per-parcel sender, receiver, weight, price and location details. Every scalar field
 * in both classes is a String, including amounts, weights, coordinates and the is_ flags, so
 * values arrive as raw text and any arithmetic, comparison or date handling has to parse them
 * first.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SaveDraftResponse extends BaseResponse {

    @SerializedName("results")
    @Expose
    public Data results;

    public static class Data {

        /**
         * etd is kept as text; no date or duration format is parsed here.
         */
        @SerializedName("etd")
        @Expose
        public String etd;
        /**
         * JSON keys are matched exactly as the server spells them; the Java names only switch to
         * camel case.
         */
        @SerializedName("instruksi_pengiriman")
        @Expose
        public String instruksiPengiriman;
        @SerializedName("jenis_barang")
        @Expose
        public String jenisBarang;
        @SerializedName("trx_id")
        @Expose
        public String trxId;
        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("cancel_at")
        @Expose
        public String cancelAt;
        @SerializedName("bags")
        @Expose
        public String bags;
        /**
         * Gson's String handling turns a JSON boolean or number into its text, so true arrives as
         * "true" and 1 as "1"; compare against the form the server actually sends.
         */
        @SerializedName("is_cancel")
        @Expose
        public String isCancel;
        @SerializedName("processed_at")
        @Expose
        public String processedAt;
        @SerializedName("log_datetime")
        @Expose
        public String logDatetime;
        @SerializedName("initial_state")
        @Expose
        public String initialState;
        @SerializedName("unique_id")
        @Expose
        public String uniqueId;
        @SerializedName("order_id")
        @Expose
        public String orderId;
        @SerializedName("customer_code")
        @Expose
        public String customerCode;
        @SerializedName("bagging_at")
        @Expose
        public String baggingAt;
        @SerializedName("connote_code")
        @Expose
        public String connoteCode;
        @SerializedName("currency_code")
        @Expose
        public String currencyCode;
        @SerializedName("customer_name")
        @Expose
        public String customerName;
        @SerializedName("is_processed")
        @Expose
        public String isProcessed;
        @SerializedName("item_code")
        @Expose
        public String itemCode;
        @SerializedName("item_id")
        @Expose
        public String itemId;
        @SerializedName("last_state")
        @Expose
        public String lastState;
        @SerializedName("location_id")
        @Expose
        public String locationId;
        @SerializedName("service_code")
        @Expose
        public String serviceCode;
        @SerializedName("service_name")
        @Expose
        public String serviceName;
        @SerializedName("state_updated_at")
        @Expose
        public String stateUpdatedAt;
        /**
         * The trx_ amounts are strings; a number token arrives exactly as written in the JSON, so
         * parse it before adding totals, fees or discounts.
         */
        @SerializedName("trx_discount")
        @Expose
        public String trxDiscount;
        @SerializedName("trx_fee_admin_to_user")
        @Expose
        public String trxFeeAdminToUser;
        @SerializedName("trx_fee_type")
        @Expose
        public String trxFeeType;
        @SerializedName("trx_nominal_to_user")
        @Expose
        public String trxNominalToUser;
        @SerializedName("trx_total")
        @Expose
        public String trxTotal;
        /**
         * A missing connote key leaves this null, not an empty list, because the initializer is
         * null and Gson only sets keys it finds.
         */
        @SerializedName("connote")
        @Expose
        public ArrayList<Connote> listConnote = null;

    }

    /**
     * One Connote per entry of the connote array; it repeats order_id, trx_id, item_id and the
     * state fields of Data, and nothing here keeps the parcel's values in step with the order's.
     */
    public static class Connote {

        /**
         * actual_weight, chargeable_weight and volume_weight are separate text values; nothing
         * here derives chargeable weight from the other two.
         */
        @SerializedName("actual_weight")
        @Expose
        public String actualWeight;
        @SerializedName("amount")
        @Expose
        public String amount;
        @SerializedName("chargeable_weight")
        @Expose
        public String chargeableWeight;
        @SerializedName("cod_value")
        @Expose
        public String codValue;
        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("country_id")
        @Expose
        public String countryId;
        @SerializedName("country_iso2")
        @Expose
        public String countryIso2;
        @SerializedName("country_iso3")
        @Expose
        public String countryIso3;
        @SerializedName("country_name")
        @Expose
        public String countryName;
        @SerializedName("discount")
        @Expose
        public String discount;
        @SerializedName("initial_action")
        @Expose
        public String initialAction;
        @SerializedName("initial_state")
        @Expose
        public String initialState;
        @SerializedName("item_code")
        @Expose
        public String itemCode;
        @SerializedName("item_id")
        @Expose
        public String itemId;
        @SerializedName("last_action")
        @Expose
        public String lastAction;
        @SerializedName("last_history_content")
        @Expose
        public String lastHistoryContent;
        /**
         * Coordinates are kept as strings; Double.parseDouble on empty or non-numeric text throws
         * NumberFormatException, so check before converting.
         */
        @SerializedName("last_location_latitude")
        @Expose
        public String lastLocationLatitude;
        @SerializedName("last_location_longitude")
        @Expose
        public String lastLocationLongitude;
        @SerializedName("last_location_name")
        @Expose
        public String lastLocationName;
        @SerializedName("last_state")
        @Expose
        public String lastState;
        /**
         * locked is a String, not a boolean, so test its text instead of expecting Gson to turn it
         * into true or false.
         */
        @SerializedName("locked")
        @Expose
        public String locked;
        @SerializedName("number_id")
        @Expose
        public String numberId;
        @SerializedName("order_id")
        @Expose
        public String orderId;
        @SerializedName("receiver_address")
        @Expose
        public String receiverAddress;
        @SerializedName("receiver_detail")
        @Expose
        public String receiverDetail;
        @SerializedName("receiver_name")
        @Expose
        public String receiverName;
        @SerializedName("receiver_phone")
        @Expose
        public String receiverPhone;
        @SerializedName("receiver_zipcode")
        @Expose
        public String receiverZipcode;
        @SerializedName("sender_address")
        @Expose
        public String senderAddress;
        @SerializedName("sender_name")
        @Expose
        public String senderName;
        @SerializedName("sender_phone")
        @Expose
        public String senderPhone;
        @SerializedName("sender_zipcode")
        @Expose
        public String senderZipcode;
        @SerializedName("service_code")
        @Expose
        public String serviceCode;
        @SerializedName("service_price")
        @Expose
        public String servicePrice;
        /**
         * sla_date and sla_day arrive as independent text and are not checked against each other.
         */
        @SerializedName("sla_date")
        @Expose
        public String slaDate;
        @SerializedName("sla_day")
        @Expose
        public String slaDay;
        @SerializedName("state_updated_at")
        @Expose
        public String stateUpdatedAt;
        @SerializedName("surcharge_amount")
        @Expose
        public String surchargeAmount;
        @SerializedName("total_package")
        @Expose
        public String totalPackage;
        @SerializedName("trx_id")
        @Expose
        public String trxId;
        @SerializedName("volume_weight")
        @Expose
        public String volumeWeight;

    }

}
