/*
 * Empty model with no fields of its own; it only inherits Serializable from BaseModel.
 */
package com.melvolin.fintech.model;

public class HomePlatinumObj extends BaseModel
{
}
