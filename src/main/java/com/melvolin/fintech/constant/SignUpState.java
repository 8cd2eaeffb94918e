/*
 * Source-retained annotation whose int constants number the sign-up steps 0, 1 and 2.
 */
package com.melvolin.fintech.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SignUpState {
    public static final int CREATE_ACCOUNT = 0;
    public static final int VERIFY_USER = 1;
    public static final int REQUES_APPROVAL = 2;
}
