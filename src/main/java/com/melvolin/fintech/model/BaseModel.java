/*
 * Empty Serializable base that marks each model subclass as serializable.
 */
package com.melvolin.fintech.model;

import java.io.Serializable;

public class BaseModel implements Serializable
{
}
