package com.norrovan.merchantapp;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;

/**
 * Starts ACRA, so that the DeviceKey that MainActivity puts reaches a real reporter.
 */
@AcraCore
public class MerchantApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ACRA.init(this);
	}
}
