/*
 * Parses a service menu as a tree: results becomes one Data page with a list of Service entries,
 * each Service holds Product entries, and each Product holds Denom entries. A missing list at any
 * level stays null rather than empty.
 */
package com.melvolin.fintech.network.response;

import com.melvolin.fintech.ui.helper.TypeContent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListServiceResponse extends BaseResponse{

    /**
     * The JSON key results is bound to a field named data, so Java code and JSON use different
     * names for the same object.
     */
    @SerializedName("results")
    public Data data;

    public static class Data {
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("list")
        public ArrayList<Service> list;
        @SerializedName("title")
        public String title;
        @SerializedName("item_type")
        public String itemType;
        @SerializedName("menu_type")
        public String menuType;
        @SerializedName("page")
        public int page;
    }

    public static class Service {
        @SerializedName("list_products")
        public ArrayList<Product> products;
        @SerializedName("title")
        public String title;
        @SerializedName("item_id")
        public String itemId;
        @SerializedName("logo")
        public String logo;
        @SerializedName("item_type")
        public String itemType;
        @SerializedName("menu_type")
        public String menuType;
        @SerializedName("template_mode")
        public String templateMode;

        public int iconRes;
        public TypeContent typeContent;
    }

    public static class Product {
        @SerializedName("product_name")
        public String productName;
        @SerializedName("product_id")
        public String productId;
        @SerializedName("logo")
        public String logo;
        @SerializedName("item_id")
        public String itemId;
        @SerializedName("item_type")
        public String itemType;
        /**
         * Each prefix arrives as its own string in the array.
         */
        @SerializedName("telco_prefix")
        public ArrayList<String> telcoPrefix;
        @SerializedName("list_denoms")
        public ArrayList<Denom> listDenom;
    }

    public static class Denom {
        @SerializedName("denom")
        public String denom;
        @SerializedName("product_name")
        public String productName;
        @SerializedName("product_code")
        public String productCode;
    }
}
