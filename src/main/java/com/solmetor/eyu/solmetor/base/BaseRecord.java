/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.solmetor.eyu.solmetor.base;

public abstract class BaseRecord {
}
