/*
 * Groups the agent status strings as constants on a source-retained annotation; the annotation is
 * dropped at compile time, but its string constants stay usable from code.
 */
package com.melvolin.fintech.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AgentStatus {
    public static final String REGISTERING = "REGISTERING";
    public static final String ACTIVE = "ACTIVE";
    public static final String UNAPPROVED = "UNAPPROVED";
    public static final String DEACTIVATED = "DEACTIVATED";
    public static final String SUSPENDED = "SUSPENDED";
}
