/*
 * Shared setup and helpers for Robolectric tests of the app. Before each test a RankingServer
 * starts on loopback and the http proxy properties route the app's plain-http connections through
 * it; afterwards they are cleared and the server stops. Helpers launch MainActivity, read and
 * write default preferences, find the right option by matching R.string resources named
 * adivinanzaN and respuestaN, and drive menus and dialogs. The await helpers alternate real
 * sleeps, which give background work time, with looper time, which delivers its results.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import dorvoro.trivial.jdt.canciondehieloyfuego.redessociales.SocialHelperMethods;
import rankingserver.RankingServer;

/** Launches the app as its launcher does, with the ranking stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected RankingServer server;
	protected final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new RankingServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		// Static fields keep their values across tests in one JVM, so each test starts them
		// afresh.
		SocialHelperMethods.twitterPosted = false;
		Constants.MESSAGE_SHARE = null;
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	protected void pref(String key, String value) {
		// commit writes at once, so the next launch already reads the value; counts are stored as
		// strings too.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	protected String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	protected static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	protected MainActivity launch() {
		return launch(launcher());
	}

	protected MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void idle(long millis) {
		// Advances the paused main looper's clock and runs every task due in that span, so delayed
		// posts fire with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected String string(String name) throws Exception {
		// Reads a string resource by field name: string("respuesta7") returns the text of
		// R.string.respuesta7.
		return app.getString(R.string.class.getField(name).getInt(null));
	}

	/** N of the adivinanzaN on screen. */
	protected String questionId(Activity a) throws Exception {
		final String shown = text(a, R.id.adivActual);
		for (Field f : R.string.class.getFields()) {
			// Matches by exact text: if the screen shows the text of adivinanza12, "12" comes
			// back.
			if (f.getName().startsWith("adivinanza") && string(f.getName()).equals(shown)) {
				return f.getName().substring("adivinanza".length());
			}
		}
		throw new AssertionError("not a question: " + shown);
	}

	protected String answer(Activity a) throws Exception {
		return string("respuesta" + questionId(a));
	}

	protected Button option(Activity a, boolean right) throws Exception {
		final String answer = answer(a);
		for (int id : new int[] { R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4 }) {
			final Button b = a.findViewById(id);
			// A button counts as right when its text appears inside the answer; with right false
			// the first option not inside it is taken, and AssertionError follows when none fits.
			if (answer.contains(b.getText()) == right) {
				return b;
			}
		}
		throw new AssertionError();
	}

	protected static int questionCount() {
		int n = 0;
		for (Field f : R.string.class.getFields()) {
			n += f.getName().startsWith("adivinanza") ? 1 : 0;
		}
		return n;
	}

	/** Opens the custom menu with the MENU key and taps the item with that caption. */
	protected void menuItem(Activity a, String caption) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The lookup takes the most recent popup, so the key press must be what opened it.
		find(shadowOf((Application) app).getLatestPopupWindow().getContentView(), caption)
				.performClick();
	}

	/** The view under root whose text is the given one, or null. */
	protected static View find(View root, String text) {
		// Depth-first in child order with whole-text equality, so the first match in that order
		// wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				final View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	protected static Dialog shownDialogWith(int viewId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(viewId) != null) {
				return d;
			}
		}
		return null;
	}

	/** Idles the main looper until a dialog holding that view shows. */
	protected static Dialog awaitDialog(int viewId) throws InterruptedException {
		// Up to 500 rounds of a 10 ms sleep plus 10 ms of looper time, about 5 s in all; when no
		// dialog appears the final lookup returns null.
		for (int i = 0; i < 500 && shownDialogWith(viewId) == null; i++) {
			Thread.sleep(10);
			idle(10);
		}
		return shownDialogWith(viewId);
	}

	protected static void click(Dialog d, String text) {
		find(d.getWindow().getDecorView(), text).performClick();
	}

	protected void postScore(String body) throws Exception {
		final HttpURLConnection con = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + server.getPort() + "/webresources/rankinggot").openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		// Asking for the status waits for the server's reply, so the request is fully answered
		// before the test goes on.
		con.getResponseCode();
	}

	/** Idles the main looper until the activity starts another, as an async task finishes. */
	protected static Intent awaitStarted(Activity a) throws InterruptedException {
		// Each round idles first and then checks, so an intent from a result already posted is
		// found in the first round; after 500 rounds, about 5 s of sleeping, the test fails.
		for (int i = 0; i < 500; i++) {
			idle(10);
			final Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("nothing started");
	}
}
