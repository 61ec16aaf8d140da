/*
 * Drives UpdatesActivity against a local HTTP update server that serves apks from a temporary
 * folder. check writes one apk whose name and content are the same string, starts the server, and
 * passes its URL to the activity through a system property. It can stop the server first to force
 * a failure, and then builds the activity. await pumps the main looper until the result of the
 * activity's background work shows in its views.
 */
package com.norrovan.merchantapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatesActivityTest {

	@Rule
	public TemporaryFolder apks = new TemporaryFolder();
	private HttpServer server;

	private UpdatesActivity check(String servedApk, boolean serverUp) throws Exception {
		// The file's bytes are its own name, so the downloaded copy can be compared byte for byte
		// with what was served.
		Files.write(new File(apks.getRoot(), servedApk).toPath(), servedApk.getBytes());
		server = UpdateServer.start(0, apks.getRoot());
		// The port is read back from the running server, so the URL targets whatever port it
		// actually bound.
		System.setProperty("merchantapp.updates.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/api/command/checkforlatestupdate");
		// Stopping the server straight after start leaves the URL pointing at a closed port, which
		// gives the activity a connection failure.
		if (!serverUp) server.stop(0);
		// Creates the download directory before the activity writes the apk into it.
		new File("/sdcard/Download").mkdirs();
		// Only the device id and media info are set up here; no main screen is started.
		Host.prepareDevice();
		return Robolectric.buildActivity(UpdatesActivity.class).setup().get();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each time
		// so that results posted from other threads reach the views.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final idle runs anything posted after the last check. await also returns if the
		// condition never held, and the asserts that follow then fail.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		server.stop(0);
		// Clearing the property stops one test's server URL from leaking into the next test.
		System.clearProperty("merchantapp.updates.url");
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstallOpensIt() throws Exception {
		UpdatesActivity updates = check("com.norrovan.merchantapp-2.apk", true);
		TextView message = updates.findViewById(R.id.txtMessage);
		await(() -> message.getText().toString().startsWith("A new version"));

		// The message names the downloaded apk file.
		assertTrue(message.getText().toString().contains("com.norrovan.merchantapp-2.apk"));
		File apk = new File("/sdcard/Download/com.norrovan.merchantapp-2.apk");
		assertArrayEquals("com.norrovan.merchantapp-2.apk".getBytes(), Files.readAllBytes(apk.toPath()));
		assertTrue(updates.findViewById(R.id.btnAction).isEnabled());

		updates.findViewById(R.id.btnAction).performClick();
		// peek leaves the started intent queued, so the getNextStartedActivity call that follows
		// still returns it.
		await(() -> shadowOf(updates).peekNextStartedActivity() != null);
		Intent install = shadowOf(updates).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent views the downloaded file through its plain file URI.
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
	}

	@Test
	public void theCurrentVersionIsUpToDateAndCancelCloses() throws Exception {
		UpdatesActivity updates = check("com.norrovan.merchantapp-1.apk", true);
		TextView message = updates.findViewById(R.id.txtMessage);
		await(() -> message.getText().toString().startsWith("You have"));

		// Serving the -1 apk produces the up-to-date message for version 1.0 and keeps the action
		// button disabled.
		assertEquals("You have the most up-to-date Merchant app version 1.0", message.getText().toString());
		assertFalse(updates.findViewById(R.id.btnAction).isEnabled());

		updates.findViewById(R.id.btnCancel).performClick();
		// Cancel may finish the activity through posted work, so isFinishing is polled.
		await(updates::isFinishing);
		assertTrue(updates.isFinishing());
	}

	@Test
	public void aNetworkErrorEndsTheWaitAndIsShown() throws Exception {
		UpdatesActivity updates = check("com.norrovan.merchantapp-1.apk", false);
		TextView message = updates.findViewById(R.id.txtMessage);
		await(() -> message.getText().toString().startsWith("Error"));

		assertTrue(message.getText().toString().startsWith("Error checking for updates"));
		// Once the error message shows, the progress bar is removed entirely (GONE).
		assertEquals(View.GONE, updates.findViewById(R.id.progressBar).getVisibility());
	}
}
