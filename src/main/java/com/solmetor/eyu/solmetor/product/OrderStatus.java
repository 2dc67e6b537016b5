/*
 * Plain holder of a numeric code and a message string.
 */
package com.solmetor.eyu.solmetor.product;

public class OrderStatus {
    public int code;
    public String message;
}
