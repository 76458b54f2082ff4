/*
 * Holds the API version string that MapBase copies into every instance.
 */
package com.obvania.mapapi;

public class APIVersion {
    public static final String Version = "1.0.1";//版本号
	
	public APIVersion(){
				
	}
}
