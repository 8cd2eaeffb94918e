/*
 * Maps an order detail from JSON: "results" becomes Data, which carries codes, states, service,
 * fees and totals, plus nested B2bposAgen, Origin and Destination objects and two arrays, connote
 * and koli. Connote rows repeat sender and receiver details, weights, prices, state and SLA
 * fields, while Koli rows hold sizes, weight, state and an awb_url. Nearly every value, numbers
 * and flags included, is a String, so callers parse amounts and coordinates themselves; only some
 * Koli fields are int.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DetailNiposResponse extends BaseResponse{


	/**
	 * Null when "results" is absent, so check it before reaching any nested object.
	 */
	@SerializedName("results")
	@Expose
	public Data results;


	public static class B2bposAgen {

		@SerializedName("address")
		@Expose
		public String address;
		@SerializedName("fullname")
		@Expose
		public String fullname;
		@SerializedName("location_code")
		@Expose
		public String locationCode;
		@SerializedName("location_id")
		@Expose
		public String locationId;
		@SerializedName("location_name")
		@Expose
		public String locationName;
		@SerializedName("location_type")
		@Expose
		public String locationType;
		@SerializedName("username")
		@Expose
		public String username;
		@SerializedName("zone_code")
		@Expose
		public String zoneCode;
		/**
		 * Coordinates arrive as strings; Double.parseDouble throws NumberFormatException on empty
		 * or non-numeric text, so guard the conversion.
		 */
		@SerializedName("latitude")
		@Expose
		public String latitude;
		@SerializedName("longitude")
		@Expose
		public String longitude;

		@SerializedName("mile_id")
		@Expose
		public String mileId;
		@SerializedName("nokprk")
		@Expose
		public String nokprk;
		@SerializedName("nopen")
		@Expose
		public String nopen;
		@SerializedName("regional")
		@Expose
		public String regional;
		@SerializedName("superagen")
		@Expose
		public String superagen;
		@SerializedName("email")
		@Expose
		public String email;
		@SerializedName("phone")
		@Expose
		public String phone;
	}
	/**
	 * Element type of Data's connote array; almost every field, amounts and weights included, is
	 * text, so any arithmetic needs parsing and a plan for blank values.
	 */
	public static class Connote {

		/**
		 * Amount, discount and surcharge are separate strings, so any net figure has to be
		 * computed by the caller after parsing each one.
		 */
		@SerializedName("amount")
		@Expose
		public String amount;
		@SerializedName("discount")
		@Expose
		public String discount;
		@SerializedName("surcharge_amount")
		@Expose
		public String surchargeAmount;
		@SerializedName("actual_weight")
		@Expose
		public String actualWeight;
		@SerializedName("chargeable_weight")
		@Expose
		public String chargeableWeight;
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
		@SerializedName("cod_value")
		@Expose
		public String codValue;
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
		 * Read as a string, so test its value as text; Gson turns a JSON boolean or number here
		 * into its string form, such as "true" or "1".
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
		@SerializedName("sla_date")
		@Expose
		public String slaDate;
		@SerializedName("sla_day")
		@Expose
		public String slaDay;
		@SerializedName("state_updated_at")
		@Expose
		public String stateUpdatedAt;
		@SerializedName("total_package")
		@Expose
		public String totalPackage;
		@SerializedName("volume_weight")
		@Expose
		public String volumeWeight;

		@SerializedName("trx_id")
		@Expose
		public String trxId;
	}
	/**
	 * Element type of Data's koli array; it mixes types, with dimensions, volume, item id and
	 * chargeable weight as int but weight and harga_barang as strings.
	 */
	public static class Koli{

		@SerializedName("awb_url")
		@Expose
		public String awbUrl;
		/**
		 * Primitive int: an absent key reads as 0 and a quoted integer such as "3" is still
		 * accepted, but a fractional value like 2.5 makes Gson throw JsonSyntaxException.
		 */
		@SerializedName("chargeable_weight")
		@Expose
		public int chargeableWeight;
		@SerializedName("code")
		@Expose
		public String code;
		@SerializedName("connote_trx_id")
		@Expose
		public String connoteTrxId;
		@SerializedName("description")
		@Expose
		public String description;
		@SerializedName("harga_barang")
		@Expose
		public String hargaBarang;
		@SerializedName("height")
		@Expose
		public int height;
		@SerializedName("item_code")
		@Expose
		public String itemCode;
		@SerializedName("item_id")
		@Expose
		public int itemId;
		@SerializedName("length")
		@Expose
		public int length;
		@SerializedName("state")
		@Expose
		public String state;
		@SerializedName("trx_id")
		@Expose
		public String trxId;
		@SerializedName("volume")
		@Expose
		public int volume;
		/**
		 * Unlike chargeableWeight, kept as a string, so decimal values pass through unparsed.
		 */
		@SerializedName("weight")
		@Expose
		public String weight;
		@SerializedName("width")
		@Expose
		public int width;

	}
	/**
	 * Origin and Destination declare the same five fields but are distinct types, so code cannot
	 * pass one where the other is expected.
	 */
	public static class Origin{
		@SerializedName("address")
		@Expose
		public String address;
		@SerializedName("name")
		@Expose
		public String name;
		@SerializedName("phone")
		@Expose
		public String phone;
		/**
		 * Field zipCode binds the lowercase key "zipcode"; the same key feeds Destination.zipCode.
		 */
		@SerializedName("zipcode")
		@Expose
		public String zipCode;
		@SerializedName("zone_code")
		@Expose
		public String zoneCode;
	}
	public static class Destination{
		@SerializedName("address")
		@Expose
		public String address;
		@SerializedName("name")
		@Expose
		public String name;
		@SerializedName("phone")
		@Expose
		public String phone;
		@SerializedName("zipcode")
		@Expose
		public String zipCode;
		@SerializedName("zone_code")
		@Expose
		public String zoneCode;
	}


	/**
	 * Root of "results": scalar fields describe the order itself, while connote, koli,
	 * b2bpos_agen, origin and destination nest further records.
	 */
	public static class Data {

		@SerializedName("code")
		@Expose
		public String code;
		@SerializedName("connote_code")
		@Expose
		public String connoteCode;
		@SerializedName("currency_code")
		@Expose
		public String currencyCode;
		@SerializedName("customer_code")
		@Expose
		public String customerCode;
		@SerializedName("customer_name")
		@Expose
		public String customerName;
		@SerializedName("etd")
		@Expose
		public String etd;
		@SerializedName("initial_state")
		@Expose
		public String initialState;
		/**
		 * Flags such as is_cancel and is_processed are strings, so a JSON true arrives as "true"
		 * and a 1 as "1"; compare against the exact form the payload uses.
		 */
		@SerializedName("is_cancel")
		@Expose
		public String isCancel;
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
		@SerializedName("log_datetime")
		@Expose
		public String logDatetime;
		@SerializedName("order_id")
		@Expose
		public String orderId;
		@SerializedName("service_code")
		@Expose
		public String serviceCode;
		@SerializedName("service_name")
		@Expose
		public String serviceName;
		@SerializedName("state_updated_at")
		@Expose
		public String stateUpdatedAt;
		@SerializedName("trx_fee_type")
		@Expose
		public String trxFeeType;
		@SerializedName("trx_id")
		@Expose
		public String trxId;
		/**
		 * Nominal, admin fee, discount and total each come from their own key; no relation between
		 * them is enforced here.
		 */
		@SerializedName("trx_nominal_to_user")
		@Expose
		public String trxNominalToUser;
		@SerializedName("trx_fee_admin_to_user")
		@Expose
		public String trxFeeAdminToUser;
		@SerializedName("trx_discount")
		@Expose
		public String trxDiscount;
		@SerializedName("trx_total")
		@Expose
		public String trxTotal;
		/**
		 * Field listConnote binds the key "connote"; it is null, not empty, when the key is
		 * absent.
		 */
		@SerializedName("connote")
		@Expose
		public ArrayList<Connote> listConnote = null;
		@SerializedName("instruksi_pengiriman")
		@Expose
		public String instruksiPengiriman;
		@SerializedName("bags")
		@Expose
		public String bags;
		@SerializedName("bagging_at")
		@Expose
		public String baggingAt;
		@SerializedName("cancel_at")
		@Expose
		public String cancelAt;
		@SerializedName("jenis_barang")
		@Expose
		public String jenisBarang;
		@SerializedName("processed_at")
		@Expose
		public String processedAt;
		/**
		 * The explicit null initializers match what Gson leaves for a missing key, since it does
		 * not touch a field whose key is absent.
		 */
		@SerializedName("b2bpos_agen")
		@Expose
		public B2bposAgen b2bposAgen = null;
		@SerializedName("unique_id")
		@Expose
		public String uniqueId;
		@SerializedName("location_id")
		@Expose
		public String locationId;
		/**
		 * Null when "koli" is absent, whereas an empty JSON array gives an empty list.
		 */
		@SerializedName("koli")
		@Expose
		public ArrayList<Koli> koli = null;
		@SerializedName("origin")
		@Expose
		public Origin origin = null;
		@SerializedName("destination")
		@Expose
		public Destination destination = null;

	}

}
