/*
 * Maps the reply to a user lookup: "results" carries a status string together with the user's id,
 * type and username.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUserExistResponse extends BaseResponse {
    @SerializedName("results")
    @Expose
    public Results results;

    public static class Results {
        @SerializedName("status")
        @Expose
        public String status;
        /**
         * Field userid binds the JSON key "user_id".
         */
        @SerializedName("user_id")
        @Expose
        public String userid;
        @SerializedName("user_type")
        @Expose
        public String userType;
        @SerializedName("username")
        @Expose
        public String username;
    }
}
