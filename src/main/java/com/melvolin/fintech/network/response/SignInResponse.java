/*
 * Maps the sign-in result: results becomes a Data object with session and user ids, terminal
 * number, paymode, a nested ProfileData, a bank_accounts array of BankAccountResponse and a
 * list_balances object parsed as ListBalanceResponse, so balances arrive as its deposits and
 * wallets lists. Data keeps its fields private behind getters and setters, while ProfileData
 * exposes public fields. Gson fills both by reflection on fields, so the accessors play no part in
 * parsing.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SignInResponse extends BaseResponse {

    /**
     * The results key lands in a field named data, read through getData; it is null when results
     * is missing or null in the JSON.
     */
    @SerializedName("results")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    static public class Data {
        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_type")
        private String userType;

        @SerializedName("username")
        private String username;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("master_id")
        private String masterId;

        @SerializedName("parent_id")
        private String parentId;

        /**
         * terminal_no is a primitive int: a missing or null value leaves 0, a quoted numeric
         * string such as "12" still parses to 12, and a fractional number fails with
         * JsonSyntaxException.
         */
        @SerializedName("terminal_no")
        private int terminalNo;

        @SerializedName("paymode")
        private String paymode;

        /**
         * workstation_code has a getter but no setter, so it is written only by Gson's field
         * reflection.
         */
        @SerializedName("workstation_code")
        private String workstationCode;

        @SerializedName("profile")
        private ProfileData profile;

        @SerializedName("bank_accounts")
        private ArrayList<BankAccountResponse> listBankAccount;

        /**
         * list_balances is a JSON object, not an array; its deposits and wallets arrays each stay
         * null when missing.
         */
        @SerializedName("list_balances")
        private ListBalanceResponse listBalances;


        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getWorkstationCode() {
            return workstationCode;
        }

        public String getMasterId() {
            return masterId;
        }

        public void setMasterId(String masterId) {
            this.masterId = masterId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public int getTerminalNo() {
            return terminalNo;
        }

        public void setTerminalNo(int terminalNo) {
            this.terminalNo = terminalNo;
        }

        public String getPaymode() {
            return paymode;
        }

        public void setPaymode(String paymode) {
            this.paymode = paymode;
        }

        public ProfileData getProfile() {
            return profile;
        }

        public void setProfile(ProfileData profile) {
            this.profile = profile;
        }

        public ArrayList<BankAccountResponse> getListBankAccount() {
            return listBankAccount;
        }

        public void setListBankAccount(ArrayList<BankAccountResponse> listBankAccount) {
            this.listBankAccount = listBankAccount;
        }

        public ListBalanceResponse getListBalances() {
            return listBalances;
        }

        public void setListBalances(ListBalanceResponse listBalances) {
            this.listBalances = listBalances;
        }
    }


    /**
     * Shares its keys with SignInProfileResponse.Data and adds platinum; the two are separate
     * classes, so a key added to one is not picked up by the other.
     */
    static public class ProfileData {

        @Expose
        @SerializedName("session_id")
        public String sessionid;
        @Expose
        @SerializedName("user_id")
        public String userId;
        @Expose
        @SerializedName("firstname")
        public String firstname;
        @Expose
        @SerializedName("middlename")
        public String middlename;
        @Expose
        @SerializedName("lastname")
        public String lastname;
        @Expose
        @SerializedName("fullname")
        public String fullname;
        @Expose
        @SerializedName("gender")
        public String gender;
        @Expose
        @SerializedName("phone_number")
        public String phoneNumber;
        @Expose
        @SerializedName("email")
        public String email;
        @Expose
        @SerializedName("fax_number")
        public String faxNumber;
        @Expose
        @SerializedName("npwp_number")
        public String npwpNumber;
        @Expose
        @SerializedName("id_card_number")
        public String idCardNumber;
        @Expose
        @SerializedName("photo_filename")
        public String photoFilename;
        @Expose
        @SerializedName("birth_date")
        public String birthDate;
        @Expose
        @SerializedName("province_id")
        public String provinceId;
        @Expose
        @SerializedName("province_name")
        public String provinceName;
        @Expose
        @SerializedName("city_id")
        public String cityId;
        @Expose
        @SerializedName("city_name")
        public String cityName;
        @Expose
        @SerializedName("district_id")
        public String districtId;
        @Expose
        @SerializedName("district_name")
        public String districtName;
        @Expose
        @SerializedName("village_id")
        public String villageId;
        @Expose
        @SerializedName("village_name")
        public String villageName;
        @Expose
        @SerializedName("postal_code")
        public String postalCode;
        @Expose
        @SerializedName("address")
        public String address;
        @Expose
        @SerializedName("id_card_type")
        public String idCardType;
        @Expose
        @SerializedName("id_card_filename")
        public String idCardFilename;
        @Expose
        @SerializedName("id_card_originalname")
        public String idCardOriginalname;
        @Expose
        @SerializedName("workstation_code")
        public String workstationCode;
        @Expose
        @SerializedName("workstation_name")
        public String workstationName;
        @Expose
        @SerializedName("job_title")
        public String jobTitle;
        @Expose
        @SerializedName("place_birth")
        public String placeBirth;
        /**
         * platinum is held as a String, so a JSON boolean or number here arrives as its text, such
         * as "true" or "1".
         */
        @Expose
        @SerializedName("platinum")
        public String platinum;

        /**
         * Explicit public no-arg constructor, which Gson calls when it builds ProfileData during
         * parsing.
         */
        public ProfileData() {
        }
    }
}
