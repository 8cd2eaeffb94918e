/*
 * Generic wrapper whose "results" value is typed by T. T is meant to be one of the four page
 * classes defined here: province, city, district or village. Each page carries paging fields and a
 * "list" of entries that share an id, a name and a postal code range. T is erased at runtime, so
 * Gson must be given the full parameterized type, e.g. a TypeToken for
 * GeonameListResponse<CityData>. Parsing with the raw class leaves data as a generic map structure
 * instead of the page class.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GeonameListResponse<T> extends BaseResponse {
    /**
     * Holds the page object for whichever T the caller parsed with. It stays null when "results"
     * is absent.
     */
    @SerializedName("results")
    public T data;

    /**
     * The four page classes differ only in the element type of list; their keys and the meaning of
     * their other fields are identical.
     */
    public static class VillageData{
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("item_type")
        public String itemType;
        /**
         * Stays null if "list" is absent, so a page without entries must be checked before
         * looping.
         */
        @SerializedName("list")
        public ArrayList<Village> list = null;
        @SerializedName("menu_type")
        public String menuType;
        /**
         * page is a primitive int, so an absent key reads as 0 rather than null.
         */
        @SerializedName("page")
        public int page;
        @SerializedName("title")
        public String title;
    }

    public static class DistrictData{
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("item_type")
        public String itemType;
        @SerializedName("list")
        public ArrayList<District> list = null;
        @SerializedName("menu_type")
        public String menuType;
        @SerializedName("page")
        public int page;
        @SerializedName("title")
        public String title;
    }

    public static class CityData{
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("item_type")
        public String itemType;
        @SerializedName("list")
        public ArrayList<City> list = null;
        @SerializedName("menu_type")
        public String menuType;
        @SerializedName("page")
        public int page;
        @SerializedName("title")
        public String title;
    }

    public static class ProvinceData{
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("item_type")
        public String itemType;
        @SerializedName("list")
        public ArrayList<Province> list = null;
        @SerializedName("menu_type")
        public String menuType;
        @SerializedName("page")
        public int page;
        @SerializedName("title")
        public String title;
    }

    /**
     * Each entry maps its own id and name keys (village_id and so on) onto the common Java names
     * id and name, so code can read all four alike even though they share no supertype. Postal
     * codes are Strings, so text comparison differs from numeric: "9" sorts after "10", though 9 <
     * 10.
     */
    public static class Village{
        @SerializedName("village_id")
        public String id;
        @SerializedName("village_name")
        public String name;
        @SerializedName("postal_code_max")
        public String postalCodeMax;
        @SerializedName("postal_code_min")
        public String postalCodeMin;
    }

    public static class District{
        @SerializedName("district_id")
        public String id;
        @SerializedName("district_name")
        public String name;
        @SerializedName("postal_code_max")
        public String postalCodeMax;
        @SerializedName("postal_code_min")
        public String postalCodeMin;
    }

    public static class City{
        @SerializedName("city_id")
        public String id;
        @SerializedName("city_name")
        public String name;
        @SerializedName("postal_code_max")
        public String postalCodeMax;
        @SerializedName("postal_code_min")
        public String postalCodeMin;
    }

    public static class Province{
        @SerializedName("province_id")
        public String id;
        @SerializedName("province_name")
        public String name;
        @SerializedName("postal_code_max")
        public String postalCodeMax;
        @SerializedName("postal_code_min")
        public String postalCodeMin;
    }
}
