package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/**
 * Base of the app's tests: the back-end stand-in on a loopback port, reached through the JVM's HTTP
 * proxy setting, and helpers to drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Each test gets a fresh back end with empty data; stopBackend ends it after the test.
		backend = new Backend().useAsProxy();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as the login screen does: the "login" preferences, and the service terms agreed. */
	protected void signedIn(String username) throws Exception {
		Map<String, Object> u = backend.user(username);
		// Same keys as the login screen writes; numbers are stored as their text.
		context().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("user", username)
				.putString("M_ID", String.valueOf(u.get("M_ID")))
				.putString("M_tel", String.valueOf(u.get("M_TEL")))
				.putString("M_State", String.valueOf(u.get("M_STATE"))).commit();
		// Terms agreed, so MainActivity does not leave for the terms screen.
		context().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that {@code from} started next, which must be of class {@code cls}, opened. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		// This consumes the started intent, so a second follow on the same start fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	/** Waits for {@code from} to start a screen (it may ask the back end first), which must be of class {@code cls}, and opens it. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// peek leaves the intent in place for follow to read.
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, cls);
	}

	/** Asks the screen for an SMS code and reads it from the message the gateway recorded for that phone. */
	protected String smsCode(Activity a, String tel) {
		click(a, R.id.reg_btn_authcode);
		waitFor("the SMS to " + tel, () -> backend.lastSms(tel) != null);
		// The code is taken as the first four characters of the message.
		return backend.lastSms(tel).substring(0, 4);
	}

	/** Runs the main looper, waiting for background tasks, until the condition holds (10 s at most). */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Real-time polling, because the back end answers on other threads; each pass idles the
		// main looper so posted results run.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until a toast with this text shows. */
	protected void waitForToast(String text) {
		// Only the latest toast counts, so an earlier toast with the same text passes at once
		// unless ShadowToast is reset.
		waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Each part of completing the data answers that it is done, and opens no form. */
	protected void assertDataComplete(CompleteInfo info) {
		click(info, R.id.person_info);
		waitForToast("个人信息已完善");
		click(info, R.id.bind_account);
		waitForToast("结算账户已绑定");
		click(info, R.id.renzheng);
		waitForToast("已完成实名认证");
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		// Idles so work the click posts to the main thread runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The device's media provider: for an app targeting API 22, starting the camera with a file Uri
	 * has the file scanned first, and the camera gets the Uri the scan answers (here the file's own).
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Answers the scanned file's own Uri for the path.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Storage mounted and the media provider there, as on a phone, for the screens that take photos. */
	protected void cameraReady() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Plays the camera app: a click on {@code view} starts it; it writes a JPEG to the file the capture intent names and returns RESULT_OK. */
	protected void takePhoto(Activity a, int view) throws Exception {
		click(a, view);
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Any valid JPEG serves; the upload check reads only its first two bytes.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The output Uri is written through its path, so it must be a file Uri.
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The result intent is empty; the screen must read the photo from the file it named.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
	}
}
