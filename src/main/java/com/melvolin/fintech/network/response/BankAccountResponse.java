/*
 * Holds one bank account record parsed by Gson, with each field bound to its snake_case JSON key,
 * and prints all ten fields on one line through toString. It does not extend BaseResponse, so it
 * carries none of that type's fields.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankAccountResponse {

    @SerializedName("item_id")
    @Expose
    public String itemId;
    @SerializedName("item_type")
    @Expose
    public String itemType;
    @SerializedName("bank_id")
    @Expose
    public String bankId;
    @SerializedName("bank_name")
    @Expose
    public String bankName;
    @SerializedName("bank_code")
    @Expose
    public String bankCode;
    @SerializedName("logo")
    @Expose
    public String logo;
    @SerializedName("account_number")
    @Expose
    public String accountNumber;
    @SerializedName("account_name")
    @Expose
    public String accountName;
    @SerializedName("account_type")
    @Expose
    public String accountType;
    /**
     * Primitive boolean, so a missing key leaves it false rather than null.
     */
    @SerializedName("is_account_active")
    @Expose
    public boolean isAccountActive;

    @Override
    public String toString() {
        // Missing strings print as the word null, for example "bankName=null".
        return "BankAccountResponse [itemId=" + itemId + ", itemType=" + itemType + ", bankId=" + bankId + ", bankName=" + bankName + ", bankCode=" + bankCode + ", logo=" + logo + ", accountNumber=" + accountNumber + ", accountName=" + accountName + ", accountType=" + accountType + ", isAccountActive=" + isAccountActive + "]";
    }
}
