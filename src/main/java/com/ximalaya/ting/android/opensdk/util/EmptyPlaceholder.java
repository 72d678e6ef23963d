/*
 * Declares an empty public class with no fields or methods.
 */
package com.ximalaya.ting.android.opensdk.util;

public class EmptyPlaceholder {
}
