/*
 * Robolectric tests of MainActivity's game play. Each test stores preference values before a
 * launch to start in a chosen state, such as lives, seen questions or games played, then taps
 * options picked by AppTestBase.option and checks labels, dialogs, started intents and
 * preferences. Looper time is advanced with idle so that dialogs and delayed updates come through.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GameTest extends AppTestBase {

	/**
	 * A missing view id makes this throw NullPointerException.
	 */
	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsQuestionOptionsAndScoreAndKeepsThemOnRelaunch() throws Exception {
		// The controller is kept so this first activity can be paused, stopped and destroyed
		// before the relaunch.
		final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
				launcher()).setup();
		MainActivity a = first.get();
		final String n = questionId(a);
		final HashSet<String> expected = new HashSet<String>();
		final HashSet<String> shown = new HashSet<String>();
		// Options may appear in any order, so the four opcionN_k strings and the four labels are
		// compared as sets.
		for (int k = 1; k <= 4; k++) {
			expected.add(string("opcion" + n + "_" + k));
			shown.add(text(a, new int[] { R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4 }[k - 1]));
		}
		assertEquals(expected, shown);
		assertEquals("PUNTOS: 0", text(a, R.id.puntos));
		assertEquals("ACIERTOS: 0", text(a, R.id.aciertos));
		assertEquals("SOLUCIÓN\nVIDAS: x10", text(a, R.id.buttonsaltar));
		// After 3000 ms of looper time the progress bar must read exactly 46.
		idle(3000);
		assertEquals(46, ((ProgressBar) a.findViewById(R.id.progressBar1)).getProgress());

		option(a, true).performClick();
		final String points = text(a, R.id.puntos);
		final String next = text(a, R.id.adivActual);
		first.pause().stop().destroy();
		// A fresh activity showing the same next question and points proves both outlived the
		// first one.
		a = launch();
		assertEquals(next, text(a, R.id.adivActual));
		assertEquals(points, text(a, R.id.puntos));
	}

	@Test
	public void rightAnswerScoresAndWrongCostsALifeUntilGameOver() throws Exception {
		final MainActivity a = launch();
		String question = text(a, R.id.adivActual);
		option(a, true).performClick();
		idle(100);
		assertEquals("Correcto", dialogText(shownDialogWith(R.id.in_correcto_text), R.id.in_correcto_text));
		assertNotEquals("PUNTOS: 0", text(a, R.id.puntos));
		assertEquals("ACIERTOS: 1", text(a, R.id.aciertos));
		// Arguments are evaluated left to right, so the old question is compared with the new one,
		// which is then kept for the next check.
		assertNotEquals(question, question = text(a, R.id.adivActual));
		idle(3000);

		option(a, false).performClick();
		idle(100);
		assertEquals("Incorrecto", dialogText(shownDialogWith(R.id.in_correcto_text), R.id.in_correcto_text));
		assertEquals("SOLUCIÓN\nVIDAS: x9", text(a, R.id.buttonsaltar));
		assertEquals("ACIERTOS: 1", text(a, R.id.aciertos));
		assertNotEquals(question, text(a, R.id.adivActual));
		idle(3000);

		// With lives stored as "0", one wrong answer on the next launch ends the game: Game Over
		// shows and the name-entry dialog opens.
		pref("saltosRestantes", "0");
		final MainActivity last = launch();
		option(last, false).performClick();
		idle(100);
		assertEquals("Game Over", dialogText(shownDialogWith(R.id.in_correcto_text), R.id.in_correcto_text));
		assertNotNull(shownDialogWith(R.id.editNombreUsuario));
	}

	@Test
	public void solutionButtonShowsTheAnswerForALifeAndHidesAtZero() throws Exception {
		// Starting from 2 lives, the first use shows the answer and leaves x1; the second leaves
		// x0, which drops the word SOLUCIÓN and hides the button.
		pref("saltosRestantes", "2");
		final MainActivity a = launch();
		final String answer = answer(a);
		final String question = text(a, R.id.adivActual);
		final Button solucion = a.findViewById(R.id.buttonsaltar);
		solucion.performClick();
		idle(100);
		assertEquals(answer, dialogText(shownDialogWith(R.id.solucionText), R.id.solucionText));
		assertEquals("SOLUCIÓN\nVIDAS: x1", solucion.getText().toString());
		assertNotEquals(question, text(a, R.id.adivActual));
		idle(5000);
		solucion.performClick();
		assertEquals("\nVIDAS: x0", solucion.getText().toString());
		assertEquals(View.INVISIBLE, solucion.getVisibility());
	}

	@Test
	public void allQuestionsSeenEndsTheGame() throws Exception {
		// One question short of the total, so answering the one on screen, even wrongly, leaves
		// every question seen and brings up the FIN dialog.
		pref("adivinanzasVistas", "" + (questionCount() - 1));
		final MainActivity a = launch();
		option(a, false).performClick();
		final AlertDialog fin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FIN", shadowOf(fin).getTitle().toString());
		fin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Its positive button leads to the dialog holding the score view.
		assertNotNull(shownDialogWith(R.id.textPuntuacion1));
	}

	@Test
	public void menuKeyShowsTheMenuAndNuevaPartidaStartsAgain() throws Exception {
		final MainActivity a = launch();
		// One right and one wrong answer first, so that points, hits and lives all differ from a
		// new game's.
		option(a, true).performClick();
		idle(3100);
		option(a, false).performClick();
		idle(3100);
		final String question = text(a, R.id.adivActual);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		final PopupWindow menu = shadowOf((Application) app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		assertNotNull(find(menu.getContentView(), "Compartir puntuación"));
		assertNotNull(find(menu.getContentView(), "Ver ranking"));
		// Nueva partida must close the menu and set points, hits, lives and hints back to 0, 0, 10
		// and 25 with a new question.
		find(menu.getContentView(), "Nueva partida").performClick();
		assertFalse(menu.isShowing());
		assertEquals("PUNTOS: 0", text(a, R.id.puntos));
		assertEquals("ACIERTOS: 0", text(a, R.id.aciertos));
		assertEquals("SOLUCIÓN\nVIDAS: x10", text(a, R.id.buttonsaltar));
		assertEquals("Pistas restantes: 25", text(a, R.id.pistas_restantes));
		assertNotEquals(question, text(a, R.id.adivActual));
	}

	@Test
	public void muteButtonTogglesSoundAndIcon() throws Exception {
		// Registers each of the four sound resources as 200 ms media so the shadow player knows
		// them and can prepare and start them.
		for (int raw : new int[] { R.raw.magic_sound2, R.raw.acertada, R.raw.mal_master2, R.raw.game_over }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		final MainActivity a = launch();
		final ImageButton mute = a.findViewById(R.id.mutedButton);
		MediaPlayer before = MainActivity.player;
		option(a, false).performClick();
		// A wrong answer with sound on puts a new, playing player in the static field.
		assertNotEquals(before, MainActivity.player);
		assertTrue(MainActivity.player.isPlaying());

		mute.performClick();
		assertEquals(R.drawable.muted, shadowOf(mute.getDrawable()).getCreatedFromResId());
		before = MainActivity.player;
		option(a, false).performClick();
		// Muted, the same wrong answer leaves the field untouched, so no new sound was made.
		assertEquals(before, MainActivity.player);

		mute.performClick();
		assertEquals(R.drawable.not_muted, shadowOf(mute.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void everySeventhGameAsksForAVote() throws Exception {
		// 7 games played brings the vote dialog at launch, and the launch counts one more game;
		// the positive button opens the app's store page.
		pref("partidasJugadas", "7");
		MainActivity a = launch();
		AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vota esta app", shadowOf(vote).getTitle().toString());
		vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		final Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertEquals("8", pref("partidasJugadas"));

		// 14 brings the dialog too; the negative button only closes it, and the counter still goes
		// up to 15.
		pref("partidasJugadas", "14");
		a = launch();
		vote = ShadowAlertDialog.getLatestAlertDialog();
		vote.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(vote.isShowing());
		assertEquals("15", pref("partidasJugadas"));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void resumingSendsTheScreenView() {
		final MainActivity a = launch();
		// The tracker's hits after launch; the last one must carry the screen name Vista1.
		final List<Map<String, String>> hits = ((GotApplication) a.getApplication())
				.getTracker(GotApplication.TrackerName.APP_TRACKER).getHits();
		assertEquals("Vista1", hits.get(hits.size() - 1).get("screenName"));
	}

	@Test
	public void pointsFallOneATenthOfASecondWithAFloorOfOne() throws Exception {
		// 12300 ms is 123 tenths of a second since the last answer; the points must then land
		// between 300 and 377.
		pref("millsUltimaOpcion", "" + (System.currentTimeMillis() - 12300));
		MainActivity a = launch();
		option(a, true).performClick();
		final int points = Integer.parseInt(text(a, R.id.puntos).substring("PUNTOS: ".length()));
		assertTrue("" + points, points <= 377 && points >= 300);

		pref("puntosGlobales", "0");
		// With 6000 tenths gone and the stored total at 0, the label must read exactly the floor,
		// PUNTOS: 1.
		pref("millsUltimaOpcion", "" + (System.currentTimeMillis() - 600000));
		a = launch();
		option(a, true).performClick();
		assertEquals("PUNTOS: 1", text(a, R.id.puntos));
	}
}
