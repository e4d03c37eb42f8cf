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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class RankingTest extends AppTestBase {

	private static ListRankingActivity open(Intent intent) {
		return Robolectric.buildActivity(ListRankingActivity.class, intent).setup().get();
	}

	private static String line(ListRankingActivity list, int i) {
		return (String) list.getListAdapter().getItem(i);
	}

	@Test
	public void gameOverUploadsTheScoreThenShowsThePlayersLineAndStartsAgain() throws Exception {
		postScore("Bea&~900");
		pref("saltosRestantes", "0");
		pref("puntosGlobales", "250");
		final MainActivity a = launch();
		option(a, false).performClick();
		final Dialog fin = shownDialogWith(R.id.editNombreUsuario);
		click(fin, "Subir al ranking");
		assertEquals("Por favor, introduce tu nombre", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) fin.findViewById(R.id.editNombreUsuario)).setText("José & Ana");
		click(fin, "Subir al ranking");
		final Intent ranking = awaitStarted(a);
		assertEquals(ListRankingActivity.class.getName(), ranking.getComponent().getClassName());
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
		final ListRankingActivity list = open(shadowOf(a).getNextStartedActivity());
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("\t1. Bea - 900", line(list, 0));
		assertEquals("\t2. Carlos - 300", line(list, 1));

		list.findViewById(R.id.buttonDiario).performClick();
		assertTrue(list.isFinishing());
		final Intent back = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		final MainActivity main = launch(back);
		final ListRankingActivity daily = open(shadowOf(main).getNextStartedActivity());
		final Button calendario = daily.findViewById(R.id.buttonCalendario);
		assertEquals(View.VISIBLE, calendario.getVisibility());
		assertEquals(new SimpleDateFormat("dd MMMM", new Locale("es", "ES")).format(new Date()),
				calendario.getText().toString());
		assertEquals(View.GONE, daily.findViewById(R.id.buttonDiario).getVisibility());
		assertEquals("\t1. Bea - 900", line(daily, 0));

		daily.onBackPressed();
		assertTrue(daily.isFinishing());
		assertFalse(shadowOf(daily).getResultIntent().getBooleanExtra("reintentar", true));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		menuItem(main, "Ver ranking");
		assertEquals(app.getString(R.string.no_internet_connection_detected),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
