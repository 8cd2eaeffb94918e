/*
 * Response to a photo upload; "results" gives the stored photo file name.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

public class UploadPhotoResponse extends BaseResponse {

    @SerializedName("results")
    public Results results;

    public static class Results {
        @SerializedName("photo_filename")
        public String photoFileName;
    }

}
