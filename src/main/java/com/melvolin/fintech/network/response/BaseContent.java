/*
 * Empty base type whose only effect is to mark subclasses Serializable.
 */
package com.melvolin.fintech.network.response;

import java.io.Serializable;

public class BaseContent implements Serializable {
}
