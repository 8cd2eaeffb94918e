/*
 * Holds mutable static values shared across the app process and writable from anywhere, plus one
 * fixed request code.
 */
package com.melvolin.fintech.ui.helper;

public class Temp {
    public static String userId;
    public static int signUpState;
    public static String title;
    public static String messageDesc;
    public static String currentFragment;
    public static String menuType;
    public final static int SPLASH_CODE = 100;
}
