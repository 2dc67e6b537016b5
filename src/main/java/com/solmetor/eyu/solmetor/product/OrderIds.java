/*
 * Plain holder of three public strings, with no behavior.
 */
package com.solmetor.eyu.solmetor.product;

public class OrderIds {
    public String key;
    public String value;
    public String extra;
}
