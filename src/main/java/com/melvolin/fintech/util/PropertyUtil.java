/*
 * Keeps the signed-in user's session, profile and device settings as string values in the
 * GLOBAL_PROPERTY scope of the PropertyTable singleton, each under a fixed key constant. Every
 * accessor fetches the singleton afresh and passes straight through to its get or set, so nothing
 * is cached here and a read sees the latest write made through PropertyTable. setupSignInProperty
 * fills most session keys from a sign-in response in one pass, and resetUserProperty removes a
 * subset of them again. Getters supply a fallback for keys not yet stored: "0" for the sign-in
 * counter, account state and balance, and an empty string for the rest.
 */
package com.melvolin.fintech.util;

import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.network.response.BankAccountResponse;
import com.melvolin.fintech.network.response.SignInResponse;

import java.util.ArrayList;

public class PropertyUtil {
    /**
     * These texts are the keys PropertyTable stores under. If a constant's text changes, values
     * already written under the old text are no longer read by these accessors.
     */
    public static final String USERNAME = "prop_username";
    public static final String PASSWORD = "prop_password";
    public static final String REMEMBER_PASSWORD = "prop_remember_password";
    private static final String TAG = PropertyUtil.class.getSimpleName();
    public static final String FIRST_RUN = "prop_firs_run";
    public static final String PHONE = "prop_phone";
    public static final String EMAIL = "prop_email";
    public static final String SESSION_ID = "prop_session_id";
    public static final String WORKSTATION_CODE = "prop_workstation_code";
    public static final String WORKSTATION_NAME = "prop_workstation_name";
    public static final String TERMINAL_NUMBER = "prop_terminal_no";
    public static final String USER_TYPE = "prop_user_type";
    public static final String MASTER_ID = "prop_master_id";
    public static final String PARENT_ID = "prop_parent_id";
    public static final String USER_ID = "prop_user_id";
    public static final String LIST_SERVICES = "prop_list_service";
    public static final String PAYMODE = "prop_paymode";
    public static final String USER_BALANCE = "prop_user_balance";
    public static final String VERIFICATION_TYPE = "prop_verification_type";
    public static final String PRINTER_ADDRESS = "prop_printer_address";
    public static final String PLATINUM = "platinum";
    public static final String VIRTUAL_ACCOUNTS = "prop_virtual_accounts";
    public static final String POS_VA = "prop_pos_va";

    public static String SIGNIN_NOT_YET_STATE = "1";
    public static String SIGNIN_ALREADY_STATE = "2";

    public static String ACCOUNT_STATE_PROP = "account_state_prop";
    public static final String COUNTER_SIGN_IN = "counter_sign_in";

    public static void setCounterSignInProp(String state) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, COUNTER_SIGN_IN, state);
    }

    /**
     * Falls back to "0", not "", so before the first setCounterSignInProp a caller reads "0".
     */
    public static String getCounterSignIn() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, COUNTER_SIGN_IN, "0");
    }

    public static void setAccountStateProp(String state) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, ACCOUNT_STATE_PROP, state);
    }

    /**
     * Like the counter, this falls back to "0" when unset. resetUserProperty does not remove this
     * key, so the state survives a reset.
     */
    public static String getAccountStateProp() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, ACCOUNT_STATE_PROP, "0");
    }

    public static void setUserBalance(String userBalance) {
        PropertyTable.getInstance()
                .set(PropertyTable.GLOBAL_PROPERTY, USER_BALANCE, userBalance);
    }

    /**
     * The balance is kept as text exactly as given, and nothing here parses it. After
     * resetUserProperty removes it, this reads "0" again.
     */
    public static String getUserBalance() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, USER_BALANCE, "0");
    }

    public static void setUsernameProp(String name) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, USERNAME, name);
    }

    public static String getUsernameProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, USERNAME, "");
    }

    public static void setWorkstationCodeProp(String workstationCode) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, WORKSTATION_CODE, workstationCode);
    }

    public static String getWorkstationCodeProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, WORKSTATION_CODE, "");
    }

    public static void setEmailProp(String email) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, EMAIL, email);
    }

    public static String getEmailProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, EMAIL, "");
    }

    public static void setTerminalNumberProp(String terminalNumber) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, TERMINAL_NUMBER, terminalNumber);
    }

    /**
     * The value is stored as text and parsed on every read. "12" yields 12, while a missing value
     * (read as "") or non-numeric text such as "12a" makes parseInt throw and the method return 0,
     * so 0 also stands for unset.
     */
    public static int getTerminalNumberProp() {
        int value = 0;
        try {
            String terminalNo = PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, TERMINAL_NUMBER, "");
            value = Integer.parseInt(terminalNo);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    public static final String PROFILE_IMAGE_URL = "prop_profile_image";

    public static void setImageUrlProp(String imageUrl) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PROFILE_IMAGE_URL, imageUrl);
    }

    public static String getImageUrlProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PROFILE_IMAGE_URL, "");
    }

    public static void setSessionIdProp(String sessionId) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, SESSION_ID, sessionId);
    }

    public static String getSessionIdProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, SESSION_ID, "");
    }

    public static void setUserIdProp(String userId) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, USER_ID, userId);
    }

    public static String getUserIdProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, USER_ID, "");
    }

    public static void setUserTypeProp(String userType) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, USER_TYPE, userType);
    }

    public static String getUserTypeProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, USER_TYPE, "");
    }

    public static void setMasterIdProp(String masterId) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, MASTER_ID, masterId);
    }

    public static String getMasterIdProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, MASTER_ID, "");
    }

    public static void setParentIdProp(String parentId) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PARENT_ID, parentId);
    }

    public static String getParentIdProp() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PARENT_ID, "");
    }

    public static void setListServices(String listServices) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, LIST_SERVICES, listServices);
    }

    public static String getListServices() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, LIST_SERVICES, "");
    }

    public static void setPaymode(String paymode) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PAYMODE, paymode);
    }

    public static String getPaymode() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PAYMODE, "");
    }

    /**
     * helper for province
     */
    public static final String PROVINCE = "helper_province";
    public static final String CITY = "helper_city";
    public static final String DISTRICT = "helper_district";
    public static final String VILLAGE = "helper_village";

    /**
     * Province, city, district and village each sit under their own helper_ key in the same global
     * scope as the session values, with "" as the fallback.
     */
    public static String getProvince() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PROVINCE, "");
    }

    public static void setProvince(String province) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PROVINCE, province);
    }

    public static String getCity() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, CITY, "");
    }

    public static void setCity(String city) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, CITY, city);
    }

    public static String getDistrict() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, DISTRICT, "");
    }

    public static void setDistrict(String district) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, DISTRICT, district);
    }

    public static String getVillage() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, VILLAGE, "");
    }

    public static void setVillage(String village) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, VILLAGE, village);
    }

    /**
     * The boolean is written as "true" or "false" through String.valueOf.
     */
    public static void setFirstRun(boolean firstRun) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, FIRST_RUN, String.valueOf(firstRun));
    }

    /**
     * Only the absence of a stored value counts as a first run. Once setFirstRun has stored either
     * "true" or "false", the text is non-empty and this returns false. resetUserProperty leaves
     * FIRST_RUN in place.
     */
    public static boolean isFirstRun() {
        String value = PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, FIRST_RUN, "");
        return value.equalsIgnoreCase("") ? true : false;
    }

    public static void setVerificationType(String type) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, VERIFICATION_TYPE, type);
    }

    public static String getVerificationType() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, VERIFICATION_TYPE, "");
    }

    public static void setPrinterAddress(String address) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PRINTER_ADDRESS, address);
    }

    public static String getPrinterAddress() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PRINTER_ADDRESS, "");
    }
    public static void setVirtualAccounts(String virtualAccounts) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, VIRTUAL_ACCOUNTS, virtualAccounts);
    }

    /**
     * Holds the comma-joined account text built by setupSignInProperty. See there for its format.
     */
    public static String getVirtualAccounts() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, VIRTUAL_ACCOUNTS, "");
    }

    public static final String WHITE_LABEL = "prop_white_label";
    public static void setWhiteLabel(String whiteLabel) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, WHITE_LABEL, whiteLabel);
    }

    public static String getWhiteLabel() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, WHITE_LABEL, "");
    }

    public static final String IS_PRODUCTION = "prop_is_production";

    /**
     * The flag is stored under the IS_PRODUCTION key as "true" or "false".
     */
    public static void setIsStaging(boolean isStaging) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, IS_PRODUCTION,
                String.valueOf(isStaging));
    }

    public static boolean isStaging() {
        String value = PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, IS_PRODUCTION, "");
        // Only stored text equal to "true", ignoring case, gives true. An unset key (fallback "")
        // or "false" gives false.
        return value.equalsIgnoreCase("true") ? true : false;
    }

    public static final String BASE_URL = "prop_base_url";

    public static void setBaseUrl(String baseUrl) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, BASE_URL,
                baseUrl);
    }

    public static String getBaseUrl() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, BASE_URL, "");
    }

    public static final String USER_FULLNAME = "user_fullname";

    /**
     * Writes the same USER_FULLNAME key that setupSignInProperty fills from the profile, so
     * whichever call runs later decides what getFullname returns.
     */
    public static void setFullname(String fullname) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, USER_FULLNAME,
                fullname);
    }

    public static String getFullname() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, USER_FULLNAME, "");
    }

    /**
     * setupSignInProperty never fills PHONE or EMAIL. They hold only what these setters write, and
     * resetUserProperty removes both.
     */
    public static void setPhoneNumber(String phone) {
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PHONE, phone);
    }

    public static String getPhoneNumber() {
        return PropertyTable.getInstance()
                .get(PropertyTable.GLOBAL_PROPERTY, PHONE, "");
    }

    /**
     * POS_VA has no setter in this class. It is written only by setupSignInProperty and removed by
     * resetUserProperty, so this returns "" until a sign-in carried a bank account with code
     * "000".
     */
    public static String getPosVA() {
        return PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, POS_VA, "");
    }

    public static final String CAMPAIGN_REF = "prop_campaign_refrerral";
    public static final String FCM_TOKEN = "prop_fcm_token";
    public static final String DEVICE_ID = "prop_device_id";

    /**
     * Copies a sign-in response into the store. The fields set in the next lines are written
     * unconditionally, replacing whatever the previous sign-in left. This must run before the
     * session getters return anything but their fallbacks.
     */
    public static void setupSignInProperty(SignInResponse.Data data) {
        PropertyUtil.setSessionIdProp(data.getSessionId());
        PropertyUtil.setUserTypeProp(data.getUserType());
        PropertyUtil.setUsernameProp(data.getUsername());
        PropertyUtil.setWorkstationCodeProp(data.getWorkstationCode());
        PropertyUtil.setUserIdProp(data.getUserId());
        PropertyUtil.setMasterIdProp(data.getMasterId());
        PropertyUtil.setParentIdProp(data.getParentId());
        // getTerminalNo() is turned into text by string concatenation. getTerminalNumberProp
        // parses it back and yields 0 if that text is not a whole number.
        PropertyUtil.setTerminalNumberProp(data.getTerminalNo() + "");
        PropertyUtil.setPaymode(data.getPaymode());

        // Each profile field is written only when both the profile and that field are non-null.
        // Otherwise the earlier value under that key is left as it was, because nothing here
        // removes it.
        if (data.getProfile() != null && data.getProfile().fullname != null) {
            PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USER_FULLNAME, data.getProfile().fullname);
        }

        if (data.getProfile() != null && data.getProfile().workstationName != null) {
            PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.WORKSTATION_NAME, data.getProfile().workstationName);
        }

        if (data.getProfile() != null && data.getProfile().platinum != null) {
            PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.PLATINUM, data.getProfile().platinum);
        }
        // Collects every account as "bankName - accountNumber," with a trailing comma. For
        // example, two accounts give "A - 1,B - 2,", and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        ArrayList<BankAccountResponse> bankAccounts = data.getListBankAccount();
        if (bankAccounts.size() > 0) {
            for (BankAccountResponse account : bankAccounts) {
                builder.append(account.bankName).append(" - ").append(account.accountNumber).append(",");
                // bankCode is compared with "000", ignoring case. Each match overwrites POS_VA
                // with that account's itemId, so with several matches the last one in list order
                // wins. With no match, the POS_VA from an earlier sign-in stays.
                if (account.bankCode.equalsIgnoreCase("000")) {
                    PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY,PropertyUtil.POS_VA, account.itemId);
                }
            }
        }
        // Written even when empty, so an earlier account list is replaced by "".
        setVirtualAccounts(builder.toString());
    }

    /**
     * Removes the per-user session keys one by one inside a single try. An exception from one
     * removal therefore skips every removal after it; the exception is logged under TAG and not
     * rethrown.
     */
    public static void resetUserProperty() {
        try {
            // Keys not listed here stay in the table after a reset. These include FIRST_RUN,
            // ACCOUNT_STATE_PROP, COUNTER_SIGN_IN, USER_FULLNAME, WORKSTATION_NAME, PLATINUM,
            // VIRTUAL_ACCOUNTS, PROFILE_IMAGE_URL, PRINTER_ADDRESS, BASE_URL and the province to
            // village helpers.
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USERNAME);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.WORKSTATION_CODE);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.EMAIL);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.PHONE);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.TERMINAL_NUMBER);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.SESSION_ID);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USER_ID);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USER_TYPE);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.MASTER_ID);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.PARENT_ID);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.PAYMODE);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.USER_BALANCE);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.LIST_SERVICES);
            PropertyTable.getInstance().remove(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.POS_VA);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
