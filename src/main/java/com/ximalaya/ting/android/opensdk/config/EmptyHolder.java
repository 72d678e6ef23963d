/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.ximalaya.ting.android.opensdk.config;

public class EmptyHolder {
}
