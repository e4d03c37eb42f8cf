/*
 * Robolectric tests of the ranking: uploading a score at game over, and the list screens fed by
 * the RankingServer, including the daily view and the no-network case. holdGets puts a second
 * local HTTP server in front of the RankingServer as the app's proxy, so a test can hold the
 * ranking GET open and check that nothing starts until it is released.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RankingTest extends AppTestBase {

	private static ListRankingActivity open(Intent intent) {
		return Robolectric.buildActivity(ListRankingActivity.class, intent).setup().get();
	}

	private static String line(ListRankingActivity list, int i) {
		return (String) list.getListAdapter().getItem(i);
	}

	/**
	 * Points the app at a server that passes each request on to the stand-in, holding a GET for
	 * up to 5 s until released.
	 */
	private HttpServer holdGets(CountDownLatch asked, CountDownLatch release) throws Exception {
		// Port 0 lets the system pick a free port, read back below for the proxy property.
		final HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", ex -> {
			// As a proxy it receives the full URL in the request line, so it can reopen that URL
			// through the RankingServer's port.
			final HttpURLConnection con = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
			// GETs are counted and held until released or for 5 s; other requests, such as the
			// POST, are passed on with their body.
			if ("GET".equals(ex.getRequestMethod())) {
				asked.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			} else {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(ex.getRequestBody().readAllBytes());
				}
			}
			final byte[] body = con.getInputStream().readAllBytes();
			// Status and body are copied back, so the app sees the RankingServer's own reply.
			ex.sendResponseHeaders(con.getResponseCode(), body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		slow.start();
		System.setProperty("http.proxyPort", "" + slow.getAddress().getPort());
		return slow;
	}

	@Test
	public void gameOverUploadsTheScoreThenShowsThePlayersLineAndStartsAgain() throws Exception {
		postScore("Bea&~900");
		// No lives left and 250 points stored, so one wrong answer ends the game with 250.
		pref("saltosRestantes", "0");
		pref("puntosGlobales", "250");
		final MainActivity a = launch();
		option(a, false).performClick();
		final Dialog fin = shownDialogWith(R.id.editNombreUsuario);
		click(fin, "Subir al ranking");
		assertEquals("Por favor, introduce tu nombre", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) fin.findViewById(R.id.editNombreUsuario)).setText("José & Ana");
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final HttpServer slow = holdGets(asked, release);
		// The name "José & Ana" is expected as "Jose  Ana": NFD splits é into e plus a combining
		// accent, which is dropped along with the ampersand, while both spaces stay.
		click(fin, "Subir al ranking");
		// Polls the latch for up to about 5 s until the GET reaches the holding server, idling the
		// looper between polls.
		for (int i = 0; i < 500 && !asked.await(10, TimeUnit.MILLISECONDS); i++) {
			idle(10);
		}
		// The GET is still held here, so an empty start list proves the main thread did not block
		// on the ranking fetch.
		assertNull("the main thread waited for the ranking", shadowOf(a).getNextStartedActivity());
		release.countDown();
		final Intent ranking = awaitStarted(a);
		slow.stop(0);
		assertEquals(ListRankingActivity.class.getName(), ranking.getComponent().getClassName());
		// Lines come back ordered by points and numbered from 1, with the earlier 900 above the
		// new 250.
		assertEquals(Arrays.asList("\t1. Bea - 900", "\t2. Jose  Ana - 250"),
				Arrays.asList(ranking.getStringArrayExtra("nombres")));
		assertEquals("PUNTOS: 0", text(a, R.id.puntos));
		assertEquals("SOLUCIÓN\nVIDAS: x10", text(a, R.id.buttonsaltar));
	}

	@Test
	public void rankingScreensShowTheServersLinesTheDailyViewAndGoBack() throws Exception {
		postScore("Carlos&~300");
		postScore("Bea&~900");
		final MainActivity a = launch();
		menuItem(a, "Ver ranking");
		final ListRankingActivity list = open(awaitStarted(a));
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("\t1. Bea - 900", line(list, 0));
		assertEquals("\t2. Carlos - 300", line(list, 1));

		// The daily button finishes the list and starts MainActivity; launching with that intent
		// makes it open the daily ranking by itself.
		list.findViewById(R.id.buttonDiario).performClick();
		assertTrue(list.isFinishing());
		final Intent back = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		final ActivityController<MainActivity> relaunch = Robolectric.buildActivity(MainActivity.class, back).setup();
		final ListRankingActivity daily = open(awaitStarted(relaunch.get()));
		final Button calendario = daily.findViewById(R.id.buttonCalendario);
		assertEquals(View.VISIBLE, calendario.getVisibility());
		assertEquals(new SimpleDateFormat("dd MMMM", new Locale("es", "ES")).format(new Date()),
				calendario.getText().toString());
		assertEquals(View.GONE, daily.findViewById(R.id.buttonDiario).getVisibility());
		assertEquals("\t1. Bea - 900", line(daily, 0));

		daily.onBackPressed();
		assertTrue(daily.isFinishing());
		// The default of true in getBooleanExtra makes a missing extra fail this check.
		assertFalse(shadowOf(daily).getResultIntent().getBooleanExtra("reintentar", true));

		// With no network, a new ranking request would bring the no-internet toast, so no toast
		// after the recreate means none was made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// As on a rotation: the daily ranking is not asked for again.
		relaunch.recreate();
		assertNull(ShadowToast.getTextOfLatestToast());
		final MainActivity main = relaunch.get();
		// The menu's ranking item, by contrast, checks the network, shows the toast and starts
		// nothing.
		menuItem(main, "Ver ranking");
		assertEquals(app.getString(R.string.no_internet_connection_detected),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
