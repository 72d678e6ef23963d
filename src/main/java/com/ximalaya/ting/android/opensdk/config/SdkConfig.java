/*
 * Global flags and the open-scheme URL, kept as public static mutable fields that any code can
 * read or change.
 */
package com.ximalaya.ting.android.opensdk.config;

public class SdkConfig {
    public static boolean debugEnabled = false;
    public static String openSchemeUrl = "iting://open";
    public static boolean sandboxEnabled = false;
    public static boolean loggingEnabled = false;
    public static boolean httpsEnabled = false;
    public static boolean initEnabled = false;
}
