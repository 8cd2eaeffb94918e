/*
 * Maps a results array of postal-code matches, each with city, posCode and address strings,
 * alongside BaseResponse's fields.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListPostalCodeResponse extends BaseResponse{

    @SerializedName("results")
    public ArrayList<Item> results;

    public static class Item {
        @SerializedName("city")
        public String city;
        @SerializedName("posCode")
        public String posCode;
        @SerializedName("address")
        public String address;
    }
}
