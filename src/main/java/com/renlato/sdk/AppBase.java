/*
 * Holds compile-time constants describing the SDK build: a product label, a version string and
 * three build flags, all false here.
 */
package com.renlato.sdk;

public class AppBase {

    public static final String Product = "Examplesoft Bluetooth SDK";
    public static final String Version = "3.2";
    public static final boolean IsDebug = false;
    public static final boolean IsBeta = false;
    public static final boolean IsFactory = false;
    public static final String Copyright = "Copyright 漏 Examplesoft 2015";


}
