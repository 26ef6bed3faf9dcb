package com.solberix.tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.solberix.tracker.social.activity.SocialWebServiceManagerCallback;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Waiting helpers shared by the tests whose requests go to the stand-ins on other threads. */
final class TestSupport {

	/** Records what SocialWebServiceManager reports for one request. */
	static class Result implements SocialWebServiceManagerCallback {
		Object object;
		boolean done;
		boolean failed;

		public void requestComplete(Object object, String type) {
			this.object = object;
			done = true;
		}

		public void requestFailed(Object object, String type) {
			this.object = object;
			failed = true;
			done = true;
		}
	}

	/** Runs the main looper until done holds, five seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
