/*
 * Drives the score-sharing dialog through Robolectric. The first test opens it from the main menu
 * and from the ranking list, taps each app and checks the send intent it starts. The second
 * follows Twitter's cancelled results, the retries they cause and the not-installed toast.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dorvoro.trivial.jdt.canciondehieloyfuego.redessociales.SocialHelperMethods;

public class ShareTest extends AppTestBase {
	/**
	 * Each row pairs the button label in the dialog with the package the send intent must target.
	 */
	private static final String[][] APPS = { { "Facebook", "com.facebook.katana" },
			{ "Twitter", "com.twitter.android" }, { "WhatsApp", "com.whatsapp" } };

	private static void assertSent(Intent sent, String paquete) {
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(paquete, sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("He conseguido 120 puntos"));
	}

	/**
	 * Twitter is started for a result under TWITTER_REQUEST so its outcome comes back to
	 * onActivityResult; the other apps are plain starts.
	 */
	private static Intent sent(Activity a, String app) {
		if (!app.equals("Twitter")) {
			return shadowOf(a).getNextStartedActivity();
		}
		final ShadowActivity.IntentForResult tweet = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SocialHelperMethods.TWITTER_REQUEST, tweet.requestCode);
		return tweet.intent;
	}

	/**
	 * Idling first lets the dialog lay out; a zero width would mean the button is not shown, so
	 * clicking it would prove nothing.
	 */
	private static void tap(Dialog d, String app) {
		idle(0);
		final View button = find(d.getWindow().getDecorView(), app);
		assertTrue(app + " has no width", button.getWidth() > 0);
		button.performClick();
	}

	@Test
	public void bothShareDialogsHandTheScoreTextToEachApp() throws Exception {
		// The stored 120 points are what the shared text must begin with.
		pref("puntosGlobales", "120");
		final MainActivity a = launch();
		for (String[] app : APPS) {
			menuItem(a, "Compartir puntuación");
			tap(awaitDialog(R.id.fondoShareSocialImage), app[0]);
			assertSent(sent(a, app[0]), app[1]);
		}

		// Emptying the queue leaves the ranking screen's intent as the next one started.
		shadowOf(a).clearNextStartedActivities();
		menuItem(a, "Ver ranking");
		final ListRankingActivity list = Robolectric.buildActivity(ListRankingActivity.class,
				awaitStarted(a)).setup().get();
		for (String[] app : APPS) {
			list.findViewById(R.id.buttonShare).performClick();
			tap(awaitDialog(R.id.fondoShareSocialImage), app[0]);
			assertSent(sent(list, app[0]), app[1]);
		}
	}

	@Test
	public void aTwitterResultIsSentAgainOnlyWhileNotHandedOverFourTimesAtMost() throws Exception {
		final MainActivity a = launch();
		menuItem(a, "Compartir puntuación");
		click(awaitDialog(R.id.fondoShareSocialImage), "Twitter");
		assertTrue(SocialHelperMethods.twitterPosted);
		shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).callOnActivityResult(SocialHelperMethods.TWITTER_REQUEST, Activity.RESULT_CANCELED, null);
		// A Twitter intent that was handed over is not sent again after a cancel.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		// From here an intent that no app resolves fails to start, so Twitter counts as not
		// installed.
		shadowOf((Application) app).checkActivities(true);
		menuItem(a, "Compartir puntuación");
		click(awaitDialog(R.id.fondoShareSocialImage), "Twitter");
		for (int i = 0; i < 6; i++) {
			shadowOf(a).callOnActivityResult(SocialHelperMethods.TWITTER_REQUEST, Activity.RESULT_CANCELED, null);
		}
		// The click and four retries each toast, so six cancels still give five toasts.
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals("Twitter no está instalado", ShadowToast.getTextOfLatestToast());
		// A result asking not to retry adds no toast.
		shadowOf(a).callOnActivityResult(SocialHelperMethods.TWITTER_REQUEST, Activity.RESULT_CANCELED,
				new Intent().putExtra("reintentar", false));
		assertEquals(5, ShadowToast.shownToastCount());
	}
}
