/*
 * Models the JSON reply for a draft packet so Gson can fill it by reflection. The reply's
 * "results" object becomes a Data, which nests a Shipper, a Receiver, a list of Koli entries (each
 * with its own Volumetric) and a list of Service entries. Each field is matched through its
 * SerializedName key, so Java field names can be renamed freely, but the keys must stay equal to
 * the JSON. Nothing here computes or checks values; callers read the public fields after parsing.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DraftPacketResponse extends BaseResponse {
    /**
     * One entry of Data.listService. etd is kept as a String, so whatever text the reply sends
     * arrives unchanged.
     */
    public static class Service {

        @SerializedName("etd")
        @Expose
        public String etd;
        @SerializedName("service_code")
        @Expose
        public String serviceCode;
        @SerializedName("service_name")
        @Expose
        public String serviceName;

    }

    /**
     * Holds four int dimensions. An absent key leaves a field at 0. A JSON number with a fraction,
     * or one beyond int range, makes Gson's parse fail.
     */
    public static class Volumetric {

        @SerializedName("diameter")
        @Expose
        public int diameter;
        @SerializedName("height")
        @Expose
        public int height;
        @SerializedName("length")
        @Expose
        public int length;
        @SerializedName("width")
        @Expose
        public int width;

    }

    /**
     * Besides the listService entries, Data carries its own etd, serviceCode and serviceName.
     * These are separate fields, and nothing here ties them to any list entry. The money fields
     * (admin, codValue, discount, nominal, total) are plain ints, and no code here derives total
     * from the others.
     */
    public static class Data {

        @SerializedName("admin")
        @Expose
        public int admin;
        @SerializedName("cod_value")
        @Expose
        public int codValue;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("customer_code")
        @Expose
        public String customerCode;
        @SerializedName("customer_name")
        @Expose
        public String customerName;
        @SerializedName("discount")
        @Expose
        public int discount;
        @SerializedName("etd")
        @Expose
        public String etd;
        @SerializedName("instruksi_pengiriman")
        @Expose
        public String instruksiPengiriman;
        @SerializedName("item_code")
        @Expose
        public String itemCode;
        @SerializedName("item_id")
        @Expose
        public int itemId;
        @SerializedName("jenis_barang")
        @Expose
        public String jenisBarang;
        @SerializedName("nominal")
        @Expose
        public int nominal;
        @SerializedName("receiver")
        @Expose
        public Receiver receiver;
        @SerializedName("service_code")
        @Expose
        public String serviceCode;
        @SerializedName("service_name")
        @Expose
        public String serviceName;
        @SerializedName("shipper")
        @Expose
        public Shipper shipper;
        @SerializedName("total")
        @Expose
        public int total;
        /**
         * The explicit null matches the default. If "koli" is absent or JSON null, the field stays
         * null, so callers must check it before iterating; the same holds for listService.
         */
        @SerializedName("koli")
        @Expose
        public ArrayList<Koli> koli = null;
        @SerializedName("list_service")
        @Expose
        public ArrayList<Service> listService = null;

    }

    /**
     * Each Koli has its own fee, tax, insurance and total ints. No code in this class sums them,
     * and none ties them to Data.total.
     */
    public static class Koli {

        @SerializedName("chargeable_weight")
        @Expose
        public int chargeableWeight;
        @SerializedName("description")
        @Expose
        public String description;
        @SerializedName("fee")
        @Expose
        public int fee;
        @SerializedName("fee_tax")
        @Expose
        public int feeTax;
        @SerializedName("harga_barang")
        @Expose
        public int hargaBarang;
        @SerializedName("insurance")
        @Expose
        public int insurance;
        @SerializedName("insurance_tax")
        @Expose
        public int insuranceTax;
        @SerializedName("item_code")
        @Expose
        public String itemCode;
        @SerializedName("item_id")
        @Expose
        public int itemId;
        @SerializedName("surcharge_code")
        @Expose
        public String surchargeCode;
        @SerializedName("total")
        @Expose
        public int total;
        /**
         * Stays null when the reply has no "volumetric" object. volumetricValue is a separate int
         * and is not computed from these dimensions here.
         */
        @SerializedName("volumetric")
        @Expose
        public Volumetric volumetric;
        @SerializedName("volumetric_value")
        @Expose
        public int volumetricValue;
        @SerializedName("weight")
        @Expose
        public int weight;

    }

    /**
     * Receiver and Shipper declare the same ten keys but are distinct types. A new key must be
     * added to each class that should receive it, and one cannot be assigned to the other.
     */
    public static class Receiver {

        @SerializedName("address")
        @Expose
        public String address;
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
        @SerializedName("fullname")
        @Expose
        public String fullname;
        @SerializedName("note")
        @Expose
        public String note;
        @SerializedName("phone_number")
        @Expose
        public String phoneNumber;
        @SerializedName("postal_code")
        @Expose
        public String postalCode;
        @SerializedName("zone_code")
        @Expose
        public String zoneCode;

    }

    public static class Shipper {

        @SerializedName("address")
        @Expose
        public String address;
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
        @SerializedName("fullname")
        @Expose
        public String fullname;
        @SerializedName("note")
        @Expose
        public String note;
        @SerializedName("phone_number")
        @Expose
        public String phoneNumber;
        @SerializedName("postal_code")
        @Expose
        public String postalCode;
        @SerializedName("zone_code")
        @Expose
        public String zoneCode;

    }

    @Expose
    @SerializedName("results")
    public DraftPacketResponse.Data results;

}
