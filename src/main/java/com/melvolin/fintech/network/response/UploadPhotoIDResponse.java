/*
 * Response to an ID-card photo upload, giving the card image's original name and stored file name
 * from "results".
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

public class UploadPhotoIDResponse extends BaseResponse {

    @SerializedName("results")
    public Results results;

    public static class Results {
        @SerializedName("id_card_originalname")
        public String idCardOriginalName;
        @SerializedName("id_card_filename")
        public String idCardFileName;
    }

}
