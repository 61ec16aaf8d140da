package com.norrovan.merchantapp;

import android.content.Intent;

import com.norrovan.merchantapp.internetchecker.InternetCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, from the launcher activity, and prints the
 * page that it loads. Outside the default test run: mvn test -Dtest=MerchantAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppStart {

	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		InternetCheckActivity check = Robolectric.buildActivity(InternetCheckActivity.class, launch).setup().get();
		MainActivity main = Host.startMain(shadowOf(check).getNextStartedActivity());
		ShadowWebView page = shadowOf((android.webkit.WebView) main.findViewById(R.id.tapmangoweb));
		System.out.println("Page loaded: " + page.getLastLoadedUrl());
		for (String name : new String[]{"jsAgent", "_QRReader", "QRReaderAgent"}) {
			System.out.println("Binding " + name + ": " + page.getJavascriptInterface(name).getClass().getName());
		}
	}
}
