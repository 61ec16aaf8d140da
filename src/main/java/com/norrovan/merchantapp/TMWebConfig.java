/*
 * Chooses the web app's base URL: the QA host when DEBUG is set, production otherwise.
 */
package com.norrovan.merchantapp;

public class TMWebConfig {
	public static boolean DEBUG = false;

	public static String getEnvUrl(){
		if(DEBUG) return "https://qa2.app.merchant.example/";
		else return "https://app.merchant.example/";
	}
}
