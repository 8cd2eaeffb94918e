/*
 * Response to a sign-up call; on top of what BaseResponse holds, Gson fills one Result from the
 * JSON "results" object.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends BaseResponse {

    @SerializedName("results")
    public Result result;

    public static class Result {

        @SerializedName("user_name")
        public String username;
        @SerializedName("user_id")
        public String userid;
        @SerializedName("user_type")
        public String userType;

        /**
         * Sets only userType, so a Result built here has a null username and userid.
         */
        public Result(String userType) {
            this.userType = userType;
        }
    }
}
