/*
 * Collects the fixed values the network layer builds requests from: two base URLs, two white-label
 * codes, endpoint paths relative to a base URL, option lists for form pickers, and the numeric
 * codes carried in a reply's error object. Versioned paths are built by prefixing API_VERSION, and
 * braces in a path mark segments to be filled for each call. getServer lets a system property swap
 * the scheme and host of a base URL while keeping its path, and the controllers switch on
 * ErrorCode values to choose which callback to fire.
 */
package com.melvolin.fintech.constant;

public class APIConstant {

    /**
     * Both base URLs end in a slash, so a relative path such as TRANSACTION_INQUIRY resolves
     * beneath the /api/ segment instead of replacing it.
     */
    public static final String API_PRODUCTION = "https://api-prod.example/api/"; // Production
    public static final String API_STAGING = "https://api-stg.example/api/"; // Staging
    public static final String WHITE_LABEL_PRODUCTION = "KF12OJ"; // PROD
    public static final String WHITE_LABEL_STAGING = "kf12oi"; // STG
    public static String getWhiteLabel(){
        return WHITE_LABEL_PRODUCTION;
    }

    /**
     * The system property "fintech.server" (scheme, host and port, e.g. http://127.0.0.1:8080)
     * replaces the host of the given URL; without it the URL is returned as it is.
     */
    public static String getServer(String url){
        // The property is read on every call, so setting it at run time takes effect on the next
        // URL built.
        String server = System.getProperty("fintech.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
    /**
     * The first entry of CARD_TYPES and of GENDER is a prompt row, so the real choices start at
     * index 1.
     */
    public static final String CARD_TYPES[] = {"-- Pilih Jenis Identitas --","KTP","SIM","PASSPORT","OTHER"};
    public static final String GENDER[] = {"-- Pilih Jenis Kelamin --","Laki-laki","Perempuan"};
    public static final String YESNO[] = {"Ya","Tidak"};
    public static final String NO[] = {"Tidak"};
    /**
     * This is a compile-time constant, as is every path built from it, so the values are inlined
     * into the classes that read them. Changing it moves all versioned paths at once, but those
     * classes must be recompiled.
     */
    public static final String API_VERSION = "v2"; // API Version
    public static final String TRANSACTION_INQUIRY = API_VERSION + "/agent/trx/inquiry";
    public static final String TRANSACTION_POSTPAID = API_VERSION + "/agent/trx/payment";
    public static final String TRANSACTION_PREPAID = API_VERSION + "/agent/trx/purchase";
    /**
     * Brace segments such as {mode} and {page} are placeholders that must be filled before the
     * path is requested.
     */
    public static final String TRANSACTION_HISTORY = API_VERSION + "/agent/trx/history/{mode}/{page}";
    public static final String CHECK_USER_EXIST = API_VERSION + "/agent/check-exist";
    public static final String SIGN_IN = API_VERSION + "/agent/auth/login";
    public static final String OTP_SUBMIT = API_VERSION + "/agent/auth/submit-token-sms";
    public static final String OTP_RESEND = API_VERSION + "/agent/auth/resend-token-sms";
    public static final String GET_LIST_SERVICE = API_VERSION + "/agent/service/list";
    public static final String USER_BALANCE = API_VERSION + "/agent/balance/deposit";
    public static final String CHANGE_PASSWORD = API_VERSION + "/agent/password/change";
    public static final String PROFILE_UPDATE = API_VERSION + "/agent/profile/edit";
    public static final String PROFILE_GET = API_VERSION + "/agent/profile/info";
    public static final String PROFILE_MASTER_GET = API_VERSION + "/master-agent/profile/public/{whitelabel}/{master_id}";
    public static final String UPLOAD_PHOTO = API_VERSION + "/agent/profile/upload/photo";
    public static String GET_IMAGE_CAPTCHA = "/agent/auth/captcha/";
    public static final String REFRESH_IMAGE_CAPTCHA = API_VERSION + "/agent/auth/captcha/{whitelabel}/refresh";
    public static final String LOGOUT = API_VERSION + "/agent/auth/logout";
    public static final String COMMISSION_LIST =  API_VERSION + "/agent/report/commission/list/{date_start}/{date_stop}";
    public static final String BONUS_LIST =  API_VERSION + "/agent/report/bonus/list/{date_start}/{date_stop}";
    /**
     * The monthly paths name their placeholders differently, {current_year}/{current_month} here
     * and {year}/{month} below, so whatever fills them must use the matching names.
     */
    public static final String GET_COMMISION_REPORT_MONTHLY = API_VERSION + "/agent/report/commission/monthly/{current_year}/{current_month}";
    public static final String GET_BONUS_REPORT_MONTHLY = API_VERSION + "/agent/report/bonus/monthly/{year}/{month}";
    public static final String FORGOT_PASSWORD =  API_VERSION + "/agent/password/forgot";
    public static final String SIGN_UP =  API_VERSION + "/agent/reg/signup";
    public static final String SIGN_UP_VERIFY =  API_VERSION + "/agent/reg/verify";
    public static final String SIGN_UP_GET_PROFILE =  API_VERSION + "/agent/reg/profile/info";
    public static final String SIGN_UP_UPDATE_PROFILE =  API_VERSION + "/agent/reg/profile/edit";
    public static final String SIGN_UP_REQUEST_APPROVAL =  API_VERSION + "/agent/reg/request-approval";
    public static final String SIGN_UP_UPLOAD_PHOTO =  API_VERSION + "/agent/reg/profile/upload/photo";
    public static final String SIGN_UP_UPLOAD_ID_CARD =  API_VERSION + "/agent/reg/profile/upload/id-card";
    //HELPER
    public static final String HELPER_PROVINCE =  "helper/geoname/province/list";
    /**
     * The geoname paths carry no API_VERSION prefix. Their placeholders nest province, city,
     * district and village in that order, so each level needs all the names above it.
     */
    public static final String HELPER_CITY =  "helper/geoname/{provinceName}/city/list";
    public static final String HELPER_DISTRICT =  "helper/geoname/{provinceName}/{cityName}/district/list";
    public static final String HELPER_VILLAGE =  "helper/geoname/{provinceName}/{cityName}/{districtName}/village/list";


    // GIRO
    public static final String INQUIRY_GIRO_CASH_OUT =  API_VERSION + "/agent/remittance/giro/cashout/inquiry";
    /**
     * Each giro flow has an inquiry path and a payment path. The payment controllers below send
     * item_id and item_code, not the inquiry's input fields.
     */
    public static final String PAYMENT_GIRO_CASH_OUT =  API_VERSION + "/agent/remittance/giro/cashout/payment";
    public static final String INQUIRY_GIRO_CASH_IN =  API_VERSION + "/agent/remittance/giro/cashin/inquiry";
    public static final String PAYMENT_GIRO_CASH_IN =  API_VERSION + "/agent/remittance/giro/cashin/payment";


    // NIPOS
    public static final String SHOW_DRAFT_PACKET = API_VERSION +"/agent/courier/nipos/packet/draft";
    public static final String EDIT_DRAFT_PACKET = API_VERSION +"/agent/courier/nipos/packet/draft/edit";
    public static final String ADD_KOLI = API_VERSION +"/agent/courier/nipos/packet/draft/koli/add";
    public static final String EDIT_KOLI = API_VERSION +"/agent/courier/nipos/packet/draft/koli/edit";
    public static final String SAVE_DRAFT_PACKET = API_VERSION +"/agent/courier/nipos/packet/draft/save-to-trx";
    public static final String SET_SERVICE_CODE = API_VERSION +"/agent/courier/nipos/packet/draft/set-service-code";
    public static final String DETAIL_NIPOS = API_VERSION +"/agent/courier/nipos/trx/detail";
    public static final String SEARCH_POSTAL_CODE = API_VERSION +"/agent/courier/util/find-postal-code";


    /**
     * These values are matched against the code in a reply's error object. In the controllers
     * shown, SUCCESS is the only code treated as success, and INVALID_SESSION always leads to
     * onSessionInvalid, in most methods after PropertyUtil.resetUserProperty. Only BonusController
     * acts on EMPTY_LIST, reporting it as a null list. Two constants with equal values cannot both
     * label cases in one switch, because the compiler rejects duplicate labels.
     */
    public static class ErrorCode{
        public static final int SUCCESS = 0; //Transaction Success
        public static final int FAILED = 4000; //Transaction Failed
        public static final int INVALID_CAPTCHA = 2001;
        public static final int FORMAT_PASSWORD_INVALID = 2102;
        public static final int INVALID_SESSION = 2006; //Expired Session ID
        public static final int EMPTY_LIST = 2007; //Empty List
        public static final int USER_ALREADY_EXIST = 2103;
        public static final int INVALID_TRX_TOKEN = 4013; //Invalid Transaction Token
        public static final int PRODUCT_NOT_AVAILABLE = 4009;
        public static final int ACCESS_UNAUTHORIZED = 401; //Access Unauthorized
        public static final int SMS_TOKEN_EXPIRED_OR_INVALID = 3008;
        public static final int SMS_TOKEN_MAX_REQUEST = 3010;
        public static final int INVALID_MASTER_AGENT = 2100;
        public static final int INVALID_AGENT = 2104;
        public static final int USER_NOT_EXIST = 2022;
        public static final int NEED_UPDATE = 4213;
        public static final int DEVICE_LOCKED = 3007;

    }
}
