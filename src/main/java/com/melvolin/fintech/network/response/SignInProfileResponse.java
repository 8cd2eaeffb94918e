/*
 * Maps a profile under results without extending BaseResponse, so it carries none of that class's
 * fields; Data is a flat set of string fields for names, contacts, identity card, birth, address
 * chain and workstation. Its keys match ProfileResponse.Data plus workstation_code and
 * workstation_name and minus identity_type and device_name. The two classes parse independently,
 * so a key added to one is not picked up by the other.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignInProfileResponse {

    @SerializedName("results")
    @Expose
    public Data results;

    public static class Data {

        /**
         * session_id is read into sessionid; if the JSON lacks it, the field stays null.
         */
        @SerializedName("session_id")
        @Expose
        public String sessionid;
        @SerializedName("user_id")
        @Expose
        public String userId;
        @SerializedName("firstname")
        @Expose
        public String firstname;
        @SerializedName("middlename")
        @Expose
        public String middlename;
        @SerializedName("lastname")
        @Expose
        public String lastname;
        @SerializedName("fullname")
        @Expose
        public String fullname;
        @SerializedName("gender")
        @Expose
        public String gender;
        @SerializedName("phone_number")
        @Expose
        public String phoneNumber;
        @SerializedName("email")
        @Expose
        public String email;
        @SerializedName("fax_number")
        @Expose
        public String faxNumber;
        @SerializedName("npwp_number")
        @Expose
        public String npwpNumber;
        /**
         * id_card_number is a String, so a JSON number here still parses and is kept as the digits
         * written in the JSON.
         */
        @SerializedName("id_card_number")
        @Expose
        public String idCardNumber;
        @SerializedName("photo_filename")
        @Expose
        public String photoFilename;
        /**
         * birth_date stays unparsed text; its format comes from the server and is not checked
         * here.
         */
        @SerializedName("birth_date")
        @Expose
        public String birthDate;
        @SerializedName("province_id")
        @Expose
        public String provinceId;
        @SerializedName("province_name")
        @Expose
        public String provinceName;
        @SerializedName("city_id")
        @Expose
        public String cityId;
        @SerializedName("city_name")
        @Expose
        public String cityName;
        @SerializedName("district_id")
        @Expose
        public String districtId;
        @SerializedName("district_name")
        @Expose
        public String districtName;
        @SerializedName("village_id")
        @Expose
        public String villageId;
        @SerializedName("village_name")
        @Expose
        public String villageName;
        @SerializedName("postal_code")
        @Expose
        public String postalCode;
        @SerializedName("address")
        @Expose
        public String address;
        @SerializedName("id_card_type")
        @Expose
        public String idCardType;
        @SerializedName("id_card_filename")
        @Expose
        public String idCardFilename;
        @SerializedName("id_card_originalname")
        @Expose
        public String idCardOriginalname;
        @SerializedName("workstation_code")
        @Expose
        public String workstationCode;
        @SerializedName("workstation_name")
        @Expose
        public String workstationName;
        @SerializedName("job_title")
        @Expose
        public String jobTitle;
        @SerializedName("place_birth")
        @Expose
        public String placeBirth;

    }
}
