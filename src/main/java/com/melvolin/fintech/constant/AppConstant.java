/*
 * Plain constants: request-style values such as a JSON content type and the POST method, key
 * names, a default master-agent code, and two groups of message numbers.
 */
package com.melvolin.fintech.constant;

public class AppConstant {

    public static final String AUTHORIZATION = "Digest";
    public static final String CONTENT_TYPE = "application/json";
    public static final String PLATFORM = "android";
    public static final String METHOD = "POST";
    public static final String APP_VERSION = "1.0";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEFAULT_MASTER_AGENT = "PIJ45V";

    /**
     * The message numbers 1 to 7 are distinct so a receiver can tell them apart, and a new kind
     * needs an unused value.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final String TOAST="toast";
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    public static final String LANGUAGE = "id"; // id = Indonesia
    public static final String FIREBASE_TOKEN_AUTH = "firebase_token_auth";
    public static final String FIREBASE_PHONE_AUTH = "firebase_phone_auth";
    public static final String FIREBASE_COUNTRY_CODE_AUTH = "firebase_country_code_auth";

}
