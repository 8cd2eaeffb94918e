/*
 * Maps the results object of a public profile into Data, a flat set of string fields plus an alias
 * list of strings.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfilePublicResponse extends BaseResponse {

    @SerializedName("results")
    public Data results;


    public static class Data {

        @SerializedName("city_name")
        public String cityName;
        @SerializedName("province_name")
        public String provinceName;
        @SerializedName("phone_number")
        public String phoneNumber;
        @SerializedName("fax_number")
        public String faxNumber;
        @SerializedName("npwp_number")
        public String npwpNumber;
        @SerializedName("photo_filename")
        public String photoFilename;
        @SerializedName("fullname")
        public String fullName;
        @SerializedName("email")
        public String email;
        @SerializedName("profile_type")
        public String profileType;
        @SerializedName("branch_office_level")
        public String branchOfficeLevel;
        @SerializedName("master_agent_id")
        public String masterAgentId;
        @Expose
        @SerializedName("alias")
        public ArrayList<String> alias;
        @SerializedName("level")
        public String level;
        @SerializedName("company_name")
        public String companyName;

        /**
         * Gson can call this package-private no-arg constructor through reflection when it builds
         * Data.
         */
        Data() {}
    }
}
