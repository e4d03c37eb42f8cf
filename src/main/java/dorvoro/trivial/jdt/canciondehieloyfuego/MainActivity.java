/*
 * Runs a multiple-choice quiz screen. Questions, answers, options and clues are gathered by
 * reflection from string resources whose names share a numeric id, shuffled into a play order, and
 * shown one at a time with four option buttons, a 50-second progress bar and a lives counter.
 * Progress is split across a private level file holding the current index, default shared
 * preferences holding counters and the play order (both serialized and as JSON), and a database
 * cleared on reset. An answer or a skip goes through seleccionadaOpcion or the solution button
 * listener, which score it, show a timed dialog through a delayed Handler message, and call
 * siguienteAdivinanza to advance and persist. Losing every life or seeing every question leads to
 * gameOver, whose name entry uploads the score and then opens a ranking list fetched from a
 * server, while the menu, share buttons and ad networks hang off the same activity.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

import dorvoro.trivial.jdt.canciondehieloyfuego.menu.CustomMenu;
import dorvoro.trivial.jdt.canciondehieloyfuego.menu.CustomMenuItem;
import dorvoro.trivial.jdt.canciondehieloyfuego.redessociales.SocialHelperMethods;
import dorvoro.trivial.jdt.canciondehieloyfuego.tasks.AccessServerGETTask;
import dorvoro.trivial.jdt.canciondehieloyfuego.tasks.AccessServerPostTask;
import dorvoro.trivial.jdt.canciondehieloyfuego.tasks.OnTaskCompleted;
import dorvoro.trivial.jdt.canciondehieloyfuego.utils.StringUtils;

/**
 * The main activity.
 */
public class MainActivity extends Activity implements
		CustomMenu.OnMenuItemSelectedListener, OnTaskCompleted {
	DBHelper dbh;
	/**
	 * Next entryid used by storeAdivinanza; it is post-incremented on each insert and starts at 0.
	 */
	int dbID;
	/**
	 * Resource names of every question string, in the order reflection returned them;
	 * desordenarAdivinanzas copies and shuffles this list.
	 */
	ArrayList<String> ids;
	public ProgressDialog progressDialog;
	/**
	 * Index into idsAdivinanzasDesordenadas of the question on screen; writeLevel persists it to
	 * levelFile and onCreate restores it from there.
	 */
	int actualLevel;
	private CustomMenu mMenu;

	TextView adivinanzaActual;
	public static final int MENU_NUEVA = Menu.FIRST;
	public static final int MENU_COMPARTIR = Menu.FIRST + 1;
	public static final int MENU_RANKING = Menu.FIRST + 2;

	/**
	 * Shared by the whole class. playSound releases it and creates a new one for each sound, so it
	 * must be non-null after onCreate for any sound to play.
	 */
	public static MediaPlayer player;
	/**
	 * Checked only in playSound, so toggling it affects the next sound, not one already playing.
	 */
	boolean muted = false;
	/**
	 * Base text size in sp; the format helpers add or subtract offsets from it, e.g. option
	 * buttons use 19 - 3 = 16.
	 */
	private int globalFontSize = 19 ;

	/**
	 * Question text keyed by resource name such as adivinanza12; respuestas2, pistas2 and opciones
	 * hold answers, clues and options keyed by their own prefixes with the same numeric id.
	 */
	HashMap adiv2;
	HashMap respuestas2;
	HashMap pistas2;
	HashMap opciones;
	ArrayList<String> pistasIds;
	ArrayList<String> opcionesIds;
	/**
	 * Play order: a shuffled copy of ids. It is persisted both serialized under
	 * idsAdivinanzasDesordenadas and as a JSON array under idsAdivinanzasDesordenadasPartida.
	 */
	ArrayList<String> idsAdivinanzasDesordenadas;
	/**
	 * Clue index for the current question; it is reset to 0 on each advance and stored under
	 * pistaActual.
	 */
	int actualClue;

	private boolean acertadaUltima;
	Drawable aciertoImage;
	Drawable errorImage;
	Drawable logroImage;

	private String[] nombreFotosMiembro;

	File levelFile;
	Dialog initialAlertDialog;
	Dialog logroDialog;

	SQLiteDatabase db;
	Handler timeoutHandler;

	int correctasSesion = 0;
	int incorrectasSesion = 0;
	int adivinanzasVistas;
	int reintentosTwitter = 0;

	String username = "Unnamed";
	/**
	 * Length of one question's countdown in seconds. It also scales the score: maxTime * 10 = 500
	 * points at most.
	 */
	private int maxTime = 50;
	CountDownTimer mCountDownTimer;
	ProgressBar mProgressBar;
	/**
	 * When true, onCreate fills the play order from the resource scan instead of reading it from
	 * preferences.
	 */
	private boolean loadDesordenadas;
	private String opcionSeleccionada;
	/**
	 * Wall-clock time of the last answer, restored from preferences, so the time-based score also
	 * counts time spent outside the app.
	 */
	private long millsUltimaOpcion;
	private Handler handler;
	private Dialog mAlertDialog;
	/**
	 * Base endpoint of the all-time ranking. A plain GET lists it, a GET on /fragment with points
	 * and username returns the rows around a score, and a POST uploads a score.
	 */
	String serverRanking = "http://ranking.example/webresources/rankinggot";
	/**
	 * Same request scheme for the daily ranking.
	 */
	String serverDiarioRanking= "http://ranking.example/webresources/rankingdiariogot";
	EditText editTextUser;
	SocialHelperMethods shm ;
	String rankingUserPosition = "";
	/**
	 * Milliseconds the right/wrong dialog stays up before timerDelayRemoveDialog dismisses it.
	 */
	long tiempoDialog = 3000;

	int puntosTotales = 0;
	int puntosAdivinazaActual = 3000;
	/**
	 * Clue counter shown in the pistas_restantes label; resetPartida sets it back to 25.
	 */
	private int pistasRestantes = 25;
	/**
	 * Lives. Both the solution button and wrong answers spend them, and a wrong answer that takes
	 * the count below 0 ends the game.
	 */
	private int saltosRestantes = 10;
	private Dialog sAlertDialog;
	/**
	 * Seconds left on the progress bar, decremented on each tick. It is initialised from maxTime,
	 * so it relies on maxTime being declared above it.
	 */
	private int progressBarState = maxTime;

	/**
	 * Limits the mid-game interstitial that can follow a solution dialog to once per game;
	 * onCreate and resetPartida clear it.
	 */
	private boolean addShowed = false ; 
	/** The admob banner */
	private AdView mAdView;
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppBrain.init(this);
		this.handler = new Handler();
		shm= new SocialHelperMethods(this);
		millsUltimaOpcion = System.currentTimeMillis();
		// Restoring the last answer time keeps the score clock running across restarts; without
		// it, the first answer after a relaunch would be scored from launch time.
		if (readFromPrefs("millsUltimaOpcion")!=null) {
			millsUltimaOpcion = Long.parseLong(readFromPrefs("millsUltimaOpcion"));
		}

		// Creates the shared player; playSound does nothing while it is null.
		player = MediaPlayer.create(this, R.raw.magic_sound2);
		mostrarSignature();
		Log.e("Entrando en on create", "pos eso");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Log.i("res -", "densidad " + dm.densityDpi + ", " + dm.density+", " +dm.heightPixels+", " +dm.widthPixels);

		//AdBuddiz SETUP
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		AdBuddiz.cacheAds(this);
		addShowed = false ; 
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		// Create an interstitial ad and load it
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_unit_id_interstitial));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		mMenu = new CustomMenu(this, this, this.getLayoutInflater());
		mMenu.setHideOnSelect(true);
		mMenu.setItemsPerLineInPortraitOrientation(4);
		mMenu.setItemsPerLineInLandscapeOrientation(8);
		loadMenuItems();

		levelFile = new File(getApplicationContext().getFilesDir().getPath()
				+ "level.txt");
		// A non-numeric level file leaves actualLevel at 0. On first run readLevel creates the
		// file holding 0.
		if (isNumeric(readLevel(), 10)) {
			this.actualLevel = Integer.parseInt(readLevel());
		}
		askForVotes();
		// On first run the stored seen-count is seeded with 0, so later parses always find a
		// value.
		if (readFromPrefs("adivinanzasVistas") != null) {
			adivinanzasVistas = Integer.parseInt(readFromPrefs("adivinanzasVistas"));
		} else {
			storeToPrefs("adivinanzasVistas", "" + adivinanzasVistas);
		}
		Log.i("adivinanzas vistas ", "" + adivinanzasVistas
				+ " actual level " + actualLevel + " readLevel "
				+ readLevel() + " adivs desordenadas "
				+ idsAdivinanzasDesordenadas);
		// Every R.string field is scanned below. The substring a name contains decides which map
		// it lands in, and the first matching test wins, so a name containing both adivinanza and
		// respuesta counts as a question.
		Field[] fields = R.string.class.getFields();
		adiv2 = new HashMap();
		ids = new ArrayList<String>();
		if (idsAdivinanzasDesordenadas != null
				&& idsAdivinanzasDesordenadas.size() > 100) {
			storeAdivinanzasDesordenadas();
		}
		// Level 0, as on a fresh install, rebuilds the play order from the scan instead of reading
		// it. This parse needs the level file to hold a plain integer.
		if (Integer.parseInt(readLevel()) == 0) {
			loadDesordenadas = true;
		}
		if (!this.loadDesordenadas) {
			this.idsAdivinanzasDesordenadas = readAdivinanzasDesordenadas();
		}
		// An unreadable or empty stored order also falls back to rebuilding from the scan.
		if (this.idsAdivinanzasDesordenadas == null
				|| this.idsAdivinanzasDesordenadas.size() == 0) {
			Log.i("adivs desordenadas es null", "...");
			this.idsAdivinanzasDesordenadas = new ArrayList<String>();
			this.loadDesordenadas = true;
		}
		respuestas2 = new HashMap();
		pistas2 = new HashMap();
		opciones = new HashMap();
		pistasIds = new ArrayList<String>();
		opcionesIds = new ArrayList<String>();

		// Resource ids are read with getInt on each static field. A failure on one field is
		// printed and skipped, so the remaining fields still load.
		for (Field f : fields) {
			String name = f.getName();
			try {
				if (name.contains("adivinanza")) {
					this.adiv2.put(name,
							getResources().getString(f.getInt(R.string.class)));
					this.ids.add(name);
					if (this.loadDesordenadas) {
						this.idsAdivinanzasDesordenadas.add(name);
					}
				} else if (name.contains("respuesta")) {
					this.respuestas2.put(name,
							getResources().getString(f.getInt(R.string.class)));
				} else if (name.contains("pista")) {
					this.pistas2.put(name,
							getResources().getString(f.getInt(R.string.class)));
					pistasIds.add(name);
				} else if (name.contains("opcion")) {
					this.opciones.put(name,
							getResources().getString(f.getInt(R.string.class)));
					opcionesIds.add(name);
				}
			} catch (Exception ex) {
				Log.i("errorgesfor", "weg");
				ex.printStackTrace();
			}
		}
		// Persists whichever order is in use, then clears the flag so later code reads the order
		// rather than rebuilding it.
		storeAdivinanzasDesordenadas();
		this.loadDesordenadas = false;
		Log.i(adiv2.size() + "", " Adivinanzas");

		// At level 0 the order is reshuffled and also saved as the JSON game copy.
		if (actualLevel == 0) {
			Log.i("desordenando ...", "...");
			desordenarAdivinanzas();
			setStringArrayPref(getApplicationContext(),
					"idsAdivinanzasDesordenadasPartida",
					this.idsAdivinanzasDesordenadas);

		}
		Log.i("ids -> ", "" + idsAdivinanzasDesordenadas.size());
		// Reconciles the list with the JSON game copy. Equal sizes mean the same question set, so
		// the saved order wins and a game resumes in its shuffled order. A smaller or missing
		// copy, e.g. size 0 against 120, is replaced by the current list. A larger copy stays
		// stored but is not used.
		if (getStringArrayPref(getApplicationContext(),
				"idsAdivinanzasDesordenadasPartida").size() == this.idsAdivinanzasDesordenadas
				.size()) {
			this.idsAdivinanzasDesordenadas = getStringArrayPref(
					getApplicationContext(),
					"idsAdivinanzasDesordenadasPartida");
		} else if (getStringArrayPref(getApplicationContext(),
				"idsAdivinanzasDesordenadasPartida").size() < this.idsAdivinanzasDesordenadas
				.size()) {
			setStringArrayPref(getApplicationContext(),
					"idsAdivinanzasDesordenadasPartida",
					this.idsAdivinanzasDesordenadas);
		}

		// Restores the bar where onDestroy left it, so the countdown continues instead of starting
		// full.
		if (readFromPrefs("progressBarState") != null) {
			progressBarState =  Integer.parseInt(readFromPrefs("progressBarState"));
		}
		
		startCountdown();

		adivinanzaActual = ((TextView) findViewById(R.id.adivActual));
		Log.i("ids -> ", "" + idsAdivinanzasDesordenadas.size());

		// Shows the question at actualLevel; the level must be below the list size or get throws.
		adivinanzaActual.setText(Html
				.fromHtml("" + adiv2.get(idsAdivinanzasDesordenadas
						.get(this.actualLevel))));
		formatTextAdivinanza();
		loadOptions();

		// Each counter is stored as a decimal string; a missing key keeps the field's default.
		if (readFromPrefs("puntosGlobales") != null) {
			puntosTotales = Integer.parseInt(readFromPrefs("puntosGlobales"));
		}
		if (readFromPrefs("correctasSesion") != null) {
			correctasSesion = Integer.parseInt(readFromPrefs("correctasSesion"));
		}

		if (readFromPrefs("pistasRestantes") != null) {
			pistasRestantes = Integer.parseInt(readFromPrefs("pistasRestantes"));
		}

		if (readFromPrefs("saltosRestantes") != null) {
			this.saltosRestantes = Integer.parseInt(readFromPrefs("saltosRestantes"));
			this.setTextSolutionButton();
		}
		final TextView puntos = ((TextView) findViewById(R.id.puntos));
		puntos.setText("PUNTOS: " + puntosTotales);
		formatTextView(puntos, "fonts/PALAB.TTF", globalFontSize - 5, "#4E0215");
		final TextView aciertos = ((TextView) findViewById(R.id.aciertos));
		aciertos.setText("ACIERTOS: " + correctasSesion);
		formatTextView(aciertos, "fonts/PALAB.TTF", globalFontSize - 5, "#4E0215");

		final TextView pr = ((TextView) findViewById(R.id.pistas_restantes));
		pr.setText(Html.fromHtml("Pistas\nrestantes: " + pistasRestantes));
		formatPistasRestantes(pr);

		final Button saltar = ((Button) findViewById(R.id.buttonsaltar));

		// Solution button: it spends a life, shows the answer in a dialog and advances. With no
		// lives left it hides itself instead.
		saltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Reached when the button is still enabled with no lives, e.g. after a restart
				// with 0 stored.
				if (saltosRestantes <= 0) {
					saltar.setEnabled(false);
					saltar.setVisibility(View.INVISIBLE);
					formatButtonSaltar((Button) findViewById(R.id.buttonsaltar));
				} else {
					saltosRestantes = saltosRestantes - 1;
					storeToPrefs("saltosRestantes", "" + saltosRestantes);
					setTextSolutionButton();
					// Read before siguienteAdivinanza moves actualLevel, so the dialog shows this
					// question's answer.
					final String respuestaAct = getRespuestaActual();

					if (saltosRestantes <= 0) {
						saltar.setEnabled(false);
						saltar.setVisibility(View.INVISIBLE);
					}
					playSound("saltar");

					Log.i("respuesta ", respuestaAct + " id aleatorio"
							+ idsAdivinanzasDesordenadas.get(actualLevel)
							+ " actualLevel " + actualLevel + " adiv Vistas"
							+ adivinanzasVistas + " desordenadasSize "
							+ idsAdivinanzasDesordenadas.size());
					// The dialog must exist before the handler message fires, because the handler
					// installed by mostrarSolucion fills and shows sAlertDialog when it runs.
					sAlertDialog = new Dialog(MainActivity.this,
							R.style.DialogPistaTheme);

					mostrarSolucion(respuestaAct);
					// The 50 ms delay lets the handler just installed by mostrarSolucion build the
					// dialog on the main thread after this click returns.
					timeoutHandler.sendEmptyMessageDelayed(0, 50);
					Log.i("adivinanzas " + adiv2.size(),
							" ids " + idsAdivinanzasDesordenadas.size());

					// The seen counter is incremented inside siguienteAdivinanza, so the +1 tests
					// whether this is the last unseen question. With 120 questions, the end dialog
					// appears when 119 had been seen before.
					if ((adivinanzasVistas + 1) >= idsAdivinanzasDesordenadas
							.size()) {

						vistasTodasAdivinanzas();
					}
					siguienteAdivinanza();

				}

			}
		});

		// These extras arrive when another screen relaunches this one to show the daily ranking.
		// The flag is cleared on the intent so that a recreation with the same intent does not
		// open the ranking again.
		if (getIntent().getBooleanExtra("mostrarRankingDiario", false)) {
			Log.e("mostrar diario1", ""
					+ getIntent().getBooleanExtra("mostrarRankingDiario",
							false));
			getIntent().removeExtra("mostrarRankingDiario");
			getIntent().putExtra("mostrarRankingDiario", false);
			Log.e("mostrar diario2", ""
					+ getIntent().getBooleanExtra("mostrarRankingDiario",
							false));

			Bundle bund = getIntent().getExtras();
			// Without a user name the whole daily list is shown; with one, the rows around that
			// user's score.
			if (bund.getString("NombreUsuario")==null) {
				verRankingDiario();
			} else {
				showRankingDailyPosition(bund.getString("NombreUsuario"),""+bund.getInt("PuntosPartida"), bund);
			}
			Log.i("--->", "mostrar ranking diario "
					+ bund.getString("NombreUsuario") + " puntos "
					+ bund.getInt("PuntosPartida"));
		}

		this.setTextSolutionButton();
		this.formatButtonOption((Button) findViewById(R.id.opcion1));
		this.formatButtonOption((Button) findViewById(R.id.opcion2));
		this.formatButtonOption((Button) findViewById(R.id.opcion3));
		this.formatButtonOption((Button) findViewById(R.id.opcion4));

	}

	/**
	 * Restarts the question countdown. A running timer is cancelled first, so two timers never
	 * tick the same bar, and the bar starts from progressBarState.
	 */
	private void startCountdown() {
		if (mCountDownTimer != null) {
			// Cancelar.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
			System.gc();
		} 
		//Seteamos la progressBar 
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressBar.setMax(maxTime);
		mProgressBar.setProgress(progressBarState);

		// The total length is always maxTime seconds, 50 * 1000 = 50,000 ms, ticking once a
		// second. Each tick lowers both the bar and progressBarState by one.
		mCountDownTimer = new CountDownTimer(maxTime*1000,1000) {

			@Override
			public void onTick(final long millisUntilFinished) {
				Log.v("Log_tag", "Tick of Progress"+ millisUntilFinished);
				mProgressBar.setProgress(mProgressBar.getProgress() - 1);
				progressBarState = progressBarState - 1 ; 
			}

			@Override
			public void onFinish() {
				mProgressBar.setProgress(0); 
				// Refills the stored state so the next startCountdown starts full, while the bar
				// itself shows empty.
				progressBarState = maxTime;
			}

		};
		mCountDownTimer.start();
	}

	/**
	 * Collects the options whose id part matches the current question and writes the first four
	 * into the four buttons. HashMap iteration order decides which option lands on which button. A
	 * fifth or later option is dropped, and with fewer than four the remaining buttons keep their
	 * previous text.
	 */
	private void loadOptions() {
		ArrayList<String> alt = new ArrayList<String>();
		Iterator it = opciones.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			if(this.correspondeOpcion((String) pairs.getKey())){
				alt.add((String) opciones.get(pairs.getKey() ) );
			}
		}
		// addOPtions to buttons 
		int count=0;

		// Restores the clue index saved by storeActualClue, so it survives a restart.
		this.actualClue = readActualClue();
		for(String alternativa2 : alt){
			count++; 
			if( count == 1){
				((Button) findViewById(R.id.opcion1)).setText(alternativa2);
			}	
			if( count == 2){
				((Button) findViewById(R.id.opcion2)).setText(alternativa2);
			}	
			if( count == 3){
				((Button) findViewById(R.id.opcion3)).setText(alternativa2);
			}	
			if( count == 4){
				((Button) findViewById(R.id.opcion4)).setText(alternativa2);
			}	
		}

	}

	/** Cuando una opción ha sido escogida */
	public void seleccionadaOpcion (){
		//Calculate points
		long actual = System.currentTimeMillis();
		// The score falls by 1 point per 100 ms since the previous answer, starting from 500. For
		// example, 12,345 ms gives 500 - 123 = 377, and 60,000 ms gives -100, which is raised to
		// 1. An elapsed time from 50,000 to 50,099 ms gives 0, which is kept.
		long transcurrido = actual - millsUltimaOpcion;
		int maxPoints = maxTime*10 ;
		puntosAdivinazaActual = maxPoints - (int) (transcurrido/(100));
		if (puntosAdivinazaActual<0) {
			puntosAdivinazaActual = 1 ;
		}
		// Stored so the next answer's score is measured from here, also across a restart.
		millsUltimaOpcion = actual;
		storeToPrefs("millsUltimaOpcion", ""+millsUltimaOpcion);
		if (esRespuestaCorrecta(opcionSeleccionada) ) {
			correctasSesion++;
			acertadaUltima = true;
			// Created before mostrarAcierto2 so that its handler can fill and show this dialog.
			initialAlertDialog = new Dialog(MainActivity.this, R.style.DialogCorrectoTheme);

			// A label chosen by substring tests on the answer text. Later tests override earlier
			// ones, and grupo stays when none match.
			String miembro = "grupo";
			String pregunta = adivinanzaActual.getText().toString();
			String respuesta = getRespuestaActual();
			if(respuesta.contains("Harry")){
				miembro = "Harry";
			}
			if(respuesta.contains("Ron")){
				miembro = "Ron";
			}
			if(respuesta.contains("Hermione")){
				miembro = "Hermione";
			}
			if(respuesta.contains("Neville")){
				miembro = "Neville";
			}
			if(respuesta.contains("Luna")){
				miembro = "Luna";
			}
			if(respuesta.contains("Ginny")){
				miembro = "Ginny";
			}
			
			this.mostrarAcierto2(true, miembro);
			timeoutHandler.sendEmptyMessageDelayed(0, 50);

			playSound("bien");
			//Siguiente nivel el siguiente nivelo.. sumando puntos
			puntosTotales =  puntosTotales + puntosAdivinazaActual;
			storeToPrefs("puntosGlobales", ""+puntosTotales);
			storeToPrefs("correctasSesion", ""+correctasSesion);
			Log.i("Obtenidos ", "-> "+puntosAdivinazaActual+" puntos");

			siguienteAdivinanza();
		} else {
			incorrectasSesion++;
			acertadaUltima = false;
			initialAlertDialog = new Dialog(MainActivity.this, R.style.DialogIncorrectoTheme);

			this.mostrarAcierto2(false, null);
			timeoutHandler.sendEmptyMessageDelayed(0, 50);
			// A wrong answer costs a life too. Starting from 10 with no skips, the eleventh wrong
			// answer takes the count to -1.
			saltosRestantes--;
			storeToPrefs("saltosRestantes", "" + saltosRestantes);
			if(saltosRestantes < 0){
				playSound("gameOver");
			} else {
				playSound("mal");	
			}
			setTextSolutionButton();
			// Below 0 the game ends without advancing; otherwise the end-of-questions check runs
			// and the next question loads.
			if (saltosRestantes < 0) { 
				gameOver();
				Log.i("game", "over");
			} else {
				if ((adivinanzasVistas + 1 )>= idsAdivinanzasDesordenadas
						.size()) {

					vistasTodasAdivinanzas();
				}
				siguienteAdivinanza();
			}

		}
	}

	/**
	 * Labels the solution button with the life count, showing 0 when the count is zero or
	 * negative, then reapplies font, size and colour.
	 */
	public void setTextSolutionButton() {
		if(saltosRestantes <=0){
			((Button) findViewById(R.id.buttonsaltar))
			.setText("\n" + "VIDAS: x" + 0);
		} else {
			((Button) findViewById(R.id.buttonsaltar))
			.setText("SOLUCIÓN\n" + "VIDAS: x" + saltosRestantes);
		}

		formatButtonSaltar((Button) findViewById(R.id.buttonsaltar));

	}

	/**
	 * Maps a sound name to a raw resource, then replaces the shared player with a new one for that
	 * resource. Nothing plays while muted or while the player is null.
	 */
	public void playSound(String soundName) {
		int soundR= 0 ;
		if(soundName.equals("bien")){
			soundR =R.raw.acertada;
		}
		if(soundName.equals("mal")){
			soundR =R.raw.mal_master2;
		}
		if(soundName.equals("saltar")){
			soundR =R.raw.magic_sound2;
		}
		if(soundName.equals("gameOver")){
			soundR =R.raw.game_over;
		}
		if (player!=null && !muted) {
			player.release();
			player = MediaPlayer.create(this, soundR);
			player.setLooping(false);
			player.start();
		}
	}

	/**
	 * Click handlers for the four option buttons. The button's current text becomes the chosen
	 * answer, so correctness is judged by text, not by button position.
	 */
	public void opcion1(View v) {
		this.opcionSeleccionada = ((Button) findViewById(R.id.opcion1)).getText().toString();
		this.seleccionadaOpcion();
	}
	public void opcion2(View v) {
		this.opcionSeleccionada = ((Button) findViewById(R.id.opcion2)).getText().toString();
		this.seleccionadaOpcion();
	}
	public void opcion3(View v) {
		this.opcionSeleccionada = ((Button) findViewById(R.id.opcion3)).getText().toString();
		this.seleccionadaOpcion();
	}
	public void opcion4(View v) {
		this.opcionSeleccionada = ((Button) findViewById(R.id.opcion4)).getText().toString();
		this.seleccionadaOpcion();
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate of this package; any exception is only
	 * printed.
	 */
	@SuppressLint("NewApi")
	private void mostrarSignature() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"dorvoro.trivial.jdt.canciondehieloyfuego",
					PackageManager.GET_SIGNATURES);
			Log.i("keyhashes", info.signatures.length + "");

			for (Signature signature : info.signatures) {
				Log.e("keyhashwwwwwwwwwwwwwwwwwwwwes", info.signatures.length + "");
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells whether a clue key belongs to the current question by comparing id parts. Question
	 * adivinanza12 gives 12, and clue pista12_3 gives the text between pista and the first
	 * underscore, 12, so they match. A clue key needs an underscore, because without one indexOf
	 * returns -1 and substring throws.
	 */
	private boolean correspondeAdivinanza (String idPistaActual) {
		String idAdiv = idsAdivinanzasDesordenadas
				.get(this.actualLevel);
		idAdiv = idAdiv.substring("adivinanza".length(),
				idAdiv.length());

		String idpis = idPistaActual.substring("pista".length(),
				idPistaActual.indexOf("_"));
		return idpis.equals(idAdiv);

	}


	/**
	 * Same check for option keys: opcion7_2 yields 7, which matches adivinanza7 but not
	 * adivinanza17.
	 */
	private boolean correspondeOpcion (String idOpcionActual) {
		String idAdiv = idsAdivinanzasDesordenadas
				.get(this.actualLevel);
		idAdiv = idAdiv.substring("adivinanza".length(),
				idAdiv.length());

		String idop = idOpcionActual.substring("opcion".length(),
				idOpcionActual.indexOf("_"));
		return idop.equals(idAdiv);

	}

	/**
	 * Asks for a store rating when the stored game count is a multiple of 7, e.g. 7 or 14; with no
	 * count stored it stays silent. Both buttons bump the count, so the next launch, at 8, does
	 * not ask again.
	 */
	private void askForVotes(){
		if (readFromPrefs("partidasJugadas")!=null && Integer.parseInt(readFromPrefs("partidasJugadas"))%7 ==0) {
			new AlertDialog.Builder(this)
			.setTitle("Vota esta app")
			.setMessage("Has utilizado varias veces esta aplicación. ¿Quieres votarla en Google Play?")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					saveGamesNumber();
					try {
						// Tries the store app first and falls back to the web store page when no
						// activity handles the market scheme.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ getPackageName())));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
					}
				}
			})
			.setNegativeButton("No, gracias", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					saveGamesNumber();
					dialog.dismiss();
				}
			})
			.show();
		}
	}

	/**
	 * Uses the full base size, unlike the score labels, which use 19 - 5 = 14.
	 */
	private void formatPistasRestantes(final TextView pr) {
		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), "fonts/PALAB.TTF");
		pr.setTypeface(typeFace);
		pr.setTextSize(globalFontSize);
		pr.setTextColor(Color.parseColor("#4E0215"));
	}

	/**
	 * Shrinks the question text in steps as it gets longer: one step over 99 characters, another
	 * over 120, two more over 150 and two more over 194. For example, 130 characters gives 19 - 2
	 * = 17 and 200 characters gives 19 - 6 = 13.
	 */
	private void formatTextAdivinanza() {
		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), "fonts/PALAB.TTF");
		adivinanzaActual.setTypeface(typeFace);

		int fontSize = globalFontSize;
		adivinanzaActual.setTextColor(Color.parseColor("#4E0215"));
		if(((String) adiv2.get(idsAdivinanzasDesordenadas
				.get(this.actualLevel)) ).length()>99){
			fontSize--; 
		}
		if(((String) adiv2.get(idsAdivinanzasDesordenadas
				.get(this.actualLevel)) ).length()>120){
			fontSize--; 
		}
		if(((String) adiv2.get(idsAdivinanzasDesordenadas
				.get(this.actualLevel)) ).length()>150){
			fontSize-=2; 
		}
		if(((String) adiv2.get(idsAdivinanzasDesordenadas
				.get(this.actualLevel)) ).length()>194){
			fontSize-=2; 
		}
		adivinanzaActual.setTextSize(fontSize);
	}

	public void formatTextButton(final Button tv, String font, int size,
			String color) {

		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
		tv.setTextColor(Color.parseColor(color));

	}

	public void formatButtonSaltar(final Button tv) {
		String font = "fonts/PALAB.TTF";
		int size = globalFontSize -5 ; 
		String color = "#4E0215";
		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
		tv.setTextColor(Color.parseColor(color));
	}

	public void formatButtonOption(final Button tv) {
		String font = "fonts/PALA.TTF";
		int size = globalFontSize-3; 
		String color = "#4E0215";
		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
		tv.setTextColor(Color.parseColor(color));
	}

	/**
	 * Solution text starts at 24 and drops 5 above 50 characters and another 5 above 80, so a
	 * 90-character answer is shown at 14.
	 */
	public void formatTextSolucion(final TextView tv) {
		String font = "fonts/PALAB.TTF";
		int size = globalFontSize + 5; 
		String color = "#4E0215";
		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), font);

		if(tv.getText().length() > 50){
			size = size - 5 ; 
		}
		if(tv.getText().length() > 80){
			size = size - 5 ; 
		}
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
		tv.setTextColor(Color.parseColor(color));
	}

	public void formatTextView(final TextView tv, String font, int size,
			String color) {

		final Typeface typeFace = Typeface.createFromAsset(
				getApplicationContext().getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
		tv.setTextColor(Color.parseColor(color));

	}

	/**
	 * Inserts one row into the adivinanzas table through db, which the caller must have opened;
	 * entryid comes from dbID.
	 */
	public void storeAdivinanza(int actualLevel, String adivID,
			String adivinanzaActual) {
		final ContentValues values = new ContentValues();
		values.put("entryid", dbID++);
		values.put("idadiv", adivID);
		values.put("adivtxt", adivinanzaActual);
		db.insert("adivinanzas", null, values);
		Log.i("storeado -> ", "" + adivinanzaActual);
	}

	/**
	 * Returns the level file's text with all its lines joined. A missing file is first created and
	 * seeded with 0; a read failure returns an empty string.
	 */
	private String readLevel() {

		if (!levelFile.exists()) {
			try {
				levelFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writeLevel("0");
		}
		String ret = "";

		try {
			final InputStream inputStream = openFileInput(levelFile
					.getName());

			if (inputStream != null) {
				final InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				final BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				final StringBuilder stringBuilder = new StringBuilder();

				while (true) {
					receiveString = bufferedReader.readLine();
					if (receiveString == null)
						break;
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			} else {
				return "0";
			}

		}

		catch (final Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * MODE_PRIVATE overwrites the whole file with the new level.
	 */
	private void writeLevel(String level) {
		try {
			final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					openFileOutput(levelFile.getName(), MODE_PRIVATE));
			outputStreamWriter.write(level);
			outputStreamWriter.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Moves to the next question and persists the new state. Past the last index it wraps to 0
	 * with a fresh shuffle: with 120 questions, level 119 becomes 120 and then 0. It then updates
	 * the seen counter, clears the clue index, refreshes the labels, question and options, and
	 * restarts the countdown at full.
	 */
	private void siguienteAdivinanza() {
		this.actualLevel++;
		if (this.actualLevel >= idsAdivinanzasDesordenadas.size()) {
			this.actualLevel = 0;
			desordenarAdivinanzas();
			setStringArrayPref(getApplicationContext(),
					"idsAdivinanzasDesordenadasPartida",
					this.idsAdivinanzasDesordenadas);
		}
		writeLevel("" + actualLevel);
		adivinanzasVistas++;
		storeToPrefs("adivinanzasVistas", "" + adivinanzasVistas);
		Log.i("adivinanzasVistas-----", "" + adivinanzasVistas);

		this.actualClue = 0;
		this.storeActualClue();
		Log.i("adivinanzasVistas-----2", "" + adivinanzasVistas);

		final TextView puntosUI = ((TextView) findViewById(R.id.puntos));
		puntosUI.setText("PUNTOS: " + puntosTotales);

		final TextView aciertos = ((TextView) findViewById(R.id.aciertos));
		aciertos.setText("ACIERTOS: " + correctasSesion);

		adivinanzaActual.setText(Html.fromHtml(""
				+ adiv2.get(idsAdivinanzasDesordenadas
						.get(this.actualLevel))));
		formatTextAdivinanza();
		Log.i("adivinanzasVistas-----3", "" + adivinanzasVistas);

		this.loadOptions();

		// Placeholder value for the next question, from 3000 to 3249; seleccionadaOpcion
		// recomputes it from elapsed time before adding it.
		puntosAdivinazaActual = new Random().nextInt(250) + 3000;
		storeToPrefs("puntosAdivActual", "" + puntosAdivinazaActual);
		Log.i("adivinanzasVistas-----4", "" + adivinanzasVistas);

		// Full bar for the new question; startCountdown reads this value.
		progressBarState = maxTime ; 
		startCountdown();

		Log.i("adivinanzasVistas-----5", "" + adivinanzasVistas);

	}

	/**
	 * All counters go through the default shared preferences as strings. commit writes
	 * synchronously, so the value is on disk when this returns.
	 */
	private void storeToPrefs(String string, String valor) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(string, valor);
		editor.commit();
	}

	/**
	 * Returns null for a missing key; callers test for that before parsing.
	 */
	private String readFromPrefs(String string) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getString(string, null);
	}

	/**
	 * Deserializes the stored play order. A missing key decodes to the serialized empty list, and
	 * any decoding failure returns null. onCreate treats both null and empty as a signal to
	 * rebuild.
	 */
	private ArrayList<String> readAdivinanzasDesordenadas() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		ArrayList<String> dev = null;
		try {
			dev = (ArrayList) ObjectSerializer.deserialize(prefs.getString(
					"idsAdivinanzasDesordenadas",
					ObjectSerializer.serialize(new ArrayList())));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("leyendo adivs desordenadas", "...");

		return dev;
	}

	/**
	 * Writes the play order in serialized form; if serialization fails the key is left unchanged,
	 * but commit still runs.
	 */
	private void storeAdivinanzasDesordenadas() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString("idsAdivinanzasDesordenadas", ObjectSerializer
					.serialize(this.idsAdivinanzasDesordenadas));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
		Log.i("guardando adivs desordenadas", "...");
	}

	private void storeActualClue() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pistaActual", "" + actualClue);
		editor.commit();
	}

	/**
	 * A missing key gives clue 0.
	 */
	private int readActualClue() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		int dev = 0;
		final String pis = prefs.getString("pistaActual", null);
		if (pis != null) {
			dev = Integer.parseInt(pis);
		}
		return dev;
	}

	/**
	 * Looks up the single answer keyed respuesta plus the current question's id part, so
	 * adivinanza12 gives respuesta12. Returns null if there is none.
	 */
	private String getRespuestaActual() {
		String idAdiv = idsAdivinanzasDesordenadas.get(this.actualLevel);
		idAdiv = idAdiv.substring("adivinanza".length(), idAdiv.length());

		final String respuestaActual = (String) (respuestas2.get("respuesta"
				+ idAdiv));
		return respuestaActual;

	}

	/**
	 * Collects every answer for the current question: the exact key respuestaN, ignoring case,
	 * plus keys containing respuestaN_. So respuesta12_2 is included but respuesta120 is not, and
	 * the order follows HashMap iteration.
	 */
	private String[] getRespuestasActuales() {
		String idAdiv = idsAdivinanzasDesordenadas.get(this.actualLevel);
		idAdiv = idAdiv.substring("adivinanza".length(), idAdiv.length());
		ArrayList<String> resps = new ArrayList<String>();

		Iterator it = respuestas2.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			String actualKey = (String) pairs.getKey(); 
			if(actualKey.equalsIgnoreCase("respuesta"+idAdiv)||actualKey.contains("respuesta"+idAdiv+"_")){
				resps.add((String) pairs.getValue());
			}
		}
		String[] ret = resps.toArray(new String[0]);
		return ret;

	}

	/**
	 * The choice counts as correct when its text appears inside the first answer found. At least
	 * one answer key must exist, or indexing [0] throws, and which answer comes first depends on
	 * map order.
	 */
	private boolean esRespuestaCorrecta(String respuesta) {
		boolean correcto = false;
		String correcta = this.getRespuestasActuales()[0];
		if (correcta.contains(respuesta)) {
			correcto = true;
		}

		return correcto;
	}

	/**
	 * Drops a final s that follows a vowel in words longer than two characters, so casas becomes
	 * casa while ls stays. null is returned unchanged.
	 */
	private String removePlural(String nombre) {
		String singular = nombre;
		// buscamos las s del final
		if (nombre != null && nombre.length() > 2 && ("" + nombre.charAt(nombre.length() - 1)).equals("s")
				&& (("" + nombre.charAt(nombre.length() - 2)).equals("a") || ("" + nombre.charAt(nombre.length() - 2))
						.equals("e") || ("" + nombre.charAt(nombre.length() - 2)).equals("i")
						|| ("" + nombre.charAt(nombre.length() - 2)).equals("o") || ("" + nombre.charAt(nombre.length() - 2))
						.equals("u"))) {
			singular = nombre.substring(0, nombre.length() - 1);
		}

		return singular;
	}

	/**
	 * Replaces only the lowercase acute vowels; uppercase accented letters and other marks stay.
	 */
	@SuppressLint("NewApi")
	public static String removeAccents(final String text) {
		return text.replaceAll("á", "a").replaceAll("é", "e")
				.replaceAll("í", "i").replaceAll("ó", "o").replaceAll("ú", "u");
	}

	/**
	 * Removes each lowercase article followed by a space wherever it appears, in the order listed;
	 * matching is case-sensitive.
	 */
	private String eliminarArticulos(final String texto) {
		return texto.replace("el ", "").replace("la ", "")
				.replace("los ", "").replace("las ", "").replace("un ", "")
				.replace("una ", "").replace("unos ", "")
				.replace("unas ", "");
	}

	/**
	 * Builds a new play order. It copies ids, then runs a Fisher–Yates shuffle from the last index
	 * down, swapping each position with a random one at or below it, so every order is equally
	 * likely. The result is persisted here; callers also store the JSON game copy.
	 */
	private void desordenarAdivinanzas() {
		idsAdivinanzasDesordenadas = new ArrayList<String>(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			idsAdivinanzasDesordenadas.add(ids.get(i));

		}
		Random rnd = new Random();
		for (int i = idsAdivinanzasDesordenadas.size() - 1; i > 0; i--) {
			//Exchange last by any other
			int index = rnd.nextInt(i + 1);
			String temp = idsAdivinanzasDesordenadas.get(index);
			idsAdivinanzasDesordenadas
			.set(index, idsAdivinanzasDesordenadas.get(i));
			idsAdivinanzasDesordenadas.set(i, temp);

		}
		Log.i("desordenando adivinanzas ", "adiv2 " + adiv2.size()
				+ ", idsDesordenadas " + idsAdivinanzasDesordenadas.size());
		storeAdivinanzasDesordenadas();
	}

	/**
	 * Stores the list as a JSON array string. An empty list stores null, which the editor treats
	 * as removing the key, so getStringArrayPref later returns an empty list.
	 */
	public static void setStringArrayPref(final Context context,
			final String key, final ArrayList<String> values) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		final JSONArray a = new JSONArray();
		for (int i = 0; i < values.size(); i++) {
			a.put(values.get(i));
		}
		if (!values.isEmpty()) {
			editor.putString(key, a.toString());
		} else {
			editor.putString(key, null);
		}
		editor.commit();
	}

	/**
	 * Returns an empty list for a missing key or malformed JSON; optString turns non-string
	 * entries into their string form.
	 */
	public static ArrayList<String> getStringArrayPref(final Context context,
			final String key) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final String json = prefs.getString(key, null);
		final ArrayList<String> urls = new ArrayList<String>();
		try {
			if (json != null) {
				final JSONArray a = new JSONArray(json);
				for (int i = 0; i < a.length(); i++) {
					final String url = a.optString(i);
					urls.add(url);
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		return urls;
	}

	/**
	 * Prepares the right/wrong dialog without showing it. It picks the image and installs a new
	 * timeoutHandler whose first message inflates the layout into initialAlertDialog and shows it.
	 * Callers must create initialAlertDialog first and then send the message.
	 */
	private void mostrarAcierto2(final boolean correcto, String personaje) {
		setAciertoImage(personaje);
		timeoutHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				final View view = LayoutInflater.from(MainActivity.this)
						.inflate(R.layout.acierto_dialog, null);

				view.setOnClickListener(new View.OnClickListener() {

					public void onClick(final View v) {
						// Tapping closes the dialog early and runs the same end-of-questions check
						// as the timed dismissal.
						if (initialAlertDialog != null
								&& initialAlertDialog.isShowing()) {
							initialAlertDialog.dismiss();
							if ((adivinanzasVistas + 1 ) >= idsAdivinanzasDesordenadas
									.size()) {
								vistasTodasAdivinanzas();
							}
						}

					}
				});

				final ImageView pv = (ImageView) view
						.findViewById(R.id.acierto_personaje);
				final TextView citv = (TextView) view
						.findViewById(R.id.in_correcto_text);

				if (correcto) {
					pv.setImageDrawable(aciertoImage);
					citv.setText("Correcto");
					formatTextView(citv, "fonts/PALAB.TTF", globalFontSize + 16, "#4E0215");

				} else {
					// A new wrong-answer image is drawn each time; with lives below 0 the title
					// reads Game Over.
					setErrorImage();
					pv.setImageDrawable(errorImage);
					citv.setText("Incorrecto");
					if (saltosRestantes < 0) {
						citv.setText("Game Over");
					}
					formatTextView(citv, "fonts/PALAB.TTF", globalFontSize + 12,
							"#4E0215");

				}

				initialAlertDialog.setContentView(view);

				if (initialAlertDialog != null) {
					if (initialAlertDialog.isShowing()) {
						initialAlertDialog.dismiss();
					}
					initialAlertDialog.show();
					// Dismisses the dialog automatically after tiempoDialog, 3,000 ms.
					timerDelayRemoveDialog(tiempoDialog, initialAlertDialog);
				}
			}

			public void timerDelayRemoveDialog(long time, final Dialog d) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						d.dismiss();
						if ((adivinanzasVistas + 1 ) >= idsAdivinanzasDesordenadas
								.size()) {
							Log.e("sdegdeg", "wijiii2 ");
							vistasTodasAdivinanzas();
						}
					}
				}, time);
			}

		};

	}

	/**
	 * For a non-null name, loads a random picture from the grupo asset folder into aciertoImage;
	 * with null, the previous image is kept.
	 */
	private void setAciertoImage(final String personaje) {
		Log.e("personaje", personaje + " correctas sesion "+correctasSesion);

		if (personaje != null) {
			String s = "grupo";
			try {
				this.nombreFotosMiembro = getAssets().list(s.toLowerCase());
				Random rand = new Random();
				int randomNum = rand.nextInt(this.nombreFotosMiembro.length);
				Log.i("numero aleatorio ", randomNum + " de "
						+ nombreFotosMiembro.length + " fotos");

				final InputStream in = getAssets().open(
								s.toLowerCase() + "/"
										+ nombreFotosMiembro[randomNum]);
				aciertoImage = Drawable.createFromStream(in, null);
				in.close();
			} catch (final IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Loads a random picture from the incorrecta asset folder; an IOException leaves the previous
	 * image in place.
	 */
	private void setErrorImage() {
		Log.e("setting error image", "" + saltosRestantes);
		try {
			this.nombreFotosMiembro = getAssets().list(
					"incorrecta");
			Random rand = new Random();
			int randomNum = rand.nextInt(this.nombreFotosMiembro.length);
			Log.i("numero aleatorio ", randomNum + " de "
					+ nombreFotosMiembro.length + " fotos");
			final InputStream in = getAssets().open(
							"incorrecta" + "/"
									+ nombreFotosMiembro[randomNum]);
			errorImage = Drawable.createFromStream(in, null);
			in.close();
		} catch (final IOException e1) {
			e1.printStackTrace();
		}

	}
	/**
	 * Shows the non-cancelable end dialog, whose OK button leads to gameOver. It also resets the
	 * stored seen counter to 0 at once, before the user answers.
	 */
	private void vistasTodasAdivinanzas() {

		mAlertDialog = new AlertDialog.Builder(MainActivity.this)
		.setTitle("FIN")
		.setMessage("Enhorabuena, has superado todas las preguntas del juego.")
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog,
					final int which) {
				dialog.dismiss();
				gameOver();
			}
		}).show();
		adivinanzasVistas =0;
		loadDesordenadas= true;
		storeToPrefs("adivinanzasVistas", "" + adivinanzasVistas);

	}

	/**
	 * Prepares the solution dialog. It installs a timeoutHandler whose message fills sAlertDialog
	 * with the answer and shows it non-cancelable; the user can close it with a tap, and it is
	 * dismissed after 5,000 ms.
	 */
	private void mostrarSolucion(final String texto) {
		timeoutHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				final View view = LayoutInflater.from(MainActivity.this)
						.inflate(R.layout.solucion_dialog, null);

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						Log.i("clickado!!", "clickado!!!!");
						if (sAlertDialog != null && sAlertDialog.isShowing()) {
							sAlertDialog.dismiss();

						}
					}
				});
				final TextView tv = (TextView) view
						.findViewById(R.id.solucionText);
				tv.setText(texto);
				formatTextSolucion(tv);
				sAlertDialog.setContentView(view);
				sAlertDialog.setCancelable(false);
				if (sAlertDialog != null) {
					if (sAlertDialog.isShowing()) {
						sAlertDialog.dismiss();
					}
					sAlertDialog.show();
					timerDelayRemoveDialog(5000, sAlertDialog);
				}
			}

			public void timerDelayRemoveDialog(long time, final Dialog d) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						d.dismiss();
						// The first solution dialog that closes with exactly 5 lives left triggers
						// the one interstitial allowed per game.
						if (saltosRestantes ==5 && !addShowed) {
							displayInterstitial();
							addShowed = true;
						}
					}
				}, time);
			}

		};

	}

	 /**
	  * Loaded once in onCreate; displayInterstitial falls back to AdBuddiz whenever it is not
	  * loaded.
	  */
	 private InterstitialAd interstitial;
	    // Method to display the interstitial ad on different levels of the game
	    public void displayInterstitial() {
	    	Log.i("cargando Ad", "INTERSTITIAL");

	        // If the interstitial was successfully loaded then show it.
	    	if (interstitial.isLoaded()) {
	    		Log.i("cargado AdMob", "ADMOB");
	    		interstitial.show();
	    	} else {
	    		Log.i("cargado AdBuddiz", "ADDBUDDIZ");
	    		AdBuddiz.showAd(this);
	    	}
	    }
	
	/**
	 * The menu key toggles the custom menu; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Builds the three custom menu entries, with ids Menu.FIRST to Menu.FIRST + 2, that
	 * MenuItemSelectedEvent dispatches on. Items are set only while the menu is hidden, and a
	 * failure is shown in an alert.
	 */
	private void loadMenuItems() {
		final ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		final CustomMenuItem cmi = new CustomMenuItem();

		cmi.setCaption("Nueva partida");
		cmi.setImageResourceId(R.drawable.ic_menu_refresh);
		cmi.setId(MENU_NUEVA);
		menuItems.add(cmi);
		CustomMenuItem cmi2 = new CustomMenuItem();
		cmi2.setCaption("Compartir puntuación");
		cmi2.setImageResourceId(R.drawable.ic_menu_share);
		cmi2.setId(MENU_COMPARTIR);
		menuItems.add(cmi2);
		CustomMenuItem cmi3 = new CustomMenuItem();
		cmi3.setCaption("Ver ranking");
		cmi3.setImageResourceId(R.drawable.ic_menu_ranking);
		cmi3.setId(MENU_RANKING);
		menuItems.add(cmi3);

		if (!mMenu.isShowing()) {
			try {
				mMenu.setMenuItems(menuItems);

			} catch (final Exception e) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Egads!");
				alert.setMessage(e.getMessage());
				alert.show();
			}

		}
	}

	/**
	 * Flips the muted flag and swaps the button icon to match.
	 */
	public void muteSound(final View v) {

		final ImageButton bt = (ImageButton) findViewById(R.id.mutedButton);

		if (muted) {
			muted = false;
			bt.setImageResource(R.drawable.not_muted);
		} else {
			muted = true;
			bt.setImageResource(R.drawable.muted);
		}

	}

	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			final View view = LayoutInflater.from(this).inflate(
					R.layout.custom_menu, null);
			mMenu.show(view);
		}
	}

	public void MenuItemSelectedEvent(final CustomMenuItem selection) {
		if (selection.getId() == MENU_NUEVA) {
			resetPartida();			
		} else if (selection.getId() == MENU_COMPARTIR) {
			compartirPuntuacionActual();
		} else if (selection.getId() == MENU_RANKING) {
			verRanking();
		}
	}

	//Share functions

	public void compartirFacebook(View view) {
		// The share helpers read this static message, so it must be set before each call.
		Constants.MESSAGE_SHARE = getString(R.string.i_reached_)+puntosTotales+getString(R.string.points_playing_triviapotter_)+"https://play.google.com/store/apps/details?id=" +
				getPackageName(); 
		//		Share Facebook
		shm.compartirFacebook();
		if (mAlertDialog!=null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	public void compartirWhatsapp(View view) {
		Constants.MESSAGE_SHARE = getString(R.string.i_reached_)+puntosTotales+getString(R.string.points_playing_triviapotter_)+"https://play.google.com/store/apps/details?id=" +
				getPackageName();

		shm.compartirWhatsapp();
		if (mAlertDialog!=null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();	
		}

	}

	public void compartirTwitter(View view) {
		Constants.MESSAGE_SHARE = getString(R.string.i_reached_)+puntosTotales+getString(R.string.points_playing_triviapotter_)+"https://play.google.com/store/apps/details?id=" +
				getPackageName();

		// Restarts the retry budget that onActivityResult uses.
		this.reintentosTwitter = 0 ; 

		shm.compartirTwitter();
		if (mAlertDialog!=null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();	
		}
	}
	
	/**
	 * The worker thread only posts back to handler, so the dialog is built on the main thread.
	 */
	public void compartirPuntuacionActual() {

		final Runnable runnable = new Runnable() {
			public void run() {

				handler.post(new Runnable() {
					public void run() {
						mAlertDialog = new Dialog(MainActivity.this, R.style.DialogFinPartidaTheme);
						final View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.share_social_dialog, null);
						mAlertDialog.setContentView(view);
						mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);               

						mAlertDialog.show();
					}
				});

			}
		};

		final Thread mythread = new Thread(runnable);
		mythread.start();
	}

	/**
	 * Ends the game. It sets the share text and shows a non-cancelable dialog with the score and a
	 * name field, and buttonUpdateRanking continues the flow from there.
	 */
	private void gameOver() {

		Constants.MESSAGE_SHARE = getString(R.string.i_reached_)+puntosTotales+getString(R.string.points_playing_triviapotter_)+"https://play.google.com/store/apps/details?id=" +
				getPackageName(); 
		mAlertDialog = new Dialog(MainActivity.this, R.style.DialogFinPartidaTheme);
		final View view = LayoutInflater.from(this).inflate(R.layout.fin_partida_dialog, null);
		final TextView textPuntuacion = (TextView) view.findViewById(R.id.textPuntuacion1);
		textPuntuacion.setText("Tu puntuación ha sido:\n "+puntosTotales);
		editTextUser = (EditText) view.findViewById(R.id.editNombreUsuario);
		Log.i("puntossssssssssssssssssssssssssssssss", puntosTotales
				+ " username " + username);
		mAlertDialog.setContentView(view);
		mAlertDialog.setCancelable(false);

		mAlertDialog.show();

	}

	/**
	 * Needs a name of at least one character; it then closes the dialog and uploads the score.
	 */
	public void buttonUpdateRanking(View view) {

		if(editTextUser.length()<1){
			Toast.makeText(this, "Por favor, introduce tu nombre", Toast.LENGTH_SHORT).show();
		} else {
			hideSoftKeyboard();
			mAlertDialog.dismiss();
			uploadRanking(editTextUser.getText().toString(), ""+puntosTotales);
		}
	}

	public void onTaskCompleted2() {
		Log.e("completado...", "GET");
	}
	
	/**
	 * Callback from the POST task after an upload. It closes any open dialog, warns when offline
	 * and, once gameOver has created the name field, fetches the ranking rows around the user's
	 * score, with spaces turned into + for the query.
	 */
	@Override
	public void onTaskCompleted() {
		if (mAlertDialog!=null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (!isNetworkConnected()) {
			final Toast toast = Toast.makeText(this,
					getString(R.string.no_internet_connection_detected), Toast.LENGTH_LONG);
			toast.show();
		}

		if(editTextUser!=null){
			showRankingPosition(username.replaceAll(" ", "+"), ""+puntosTotales);
		}
	}

	/**
	 * Passes the URL and the body as two strings to the POST task. The body joins the cleaned name
	 * and the points with &~, so player and 420 points give player&~420.
	 */
	private void uploadRanking(String user, String points) {

		AccessServerPostTask aspt = new AccessServerPostTask(this,
				this);
		username = StringUtils.removeWeirdChars(user);
		String[] dataPost = { serverRanking, username+"&~"+points};
		Log.i("intentando subir", "username->" + username
				+ ", puntos ->" + puntosTotales);
		aspt.execute(dataPost);

	}

	/**
	 * Asks the all-time ranking for the rows around this score. The bundle is filled before
	 * resetPartida runs, so it carries the finished game's points and name, marked shareable and
	 * not daily.
	 */
	private void showRankingPosition(String username, String points) {
		// MOSTRAR
		AccessServerGETTask lft = new AccessServerGETTask(this);
		lft.execute(serverRanking + "/fragment?points=" + points
				+ "&username=" + username);
		new Thread(new Runnable() { public void run() {
		try {
			// get() waits for the download on this worker thread, and the screen opens on the main
			// thread. Each response line becomes one tab-prefixed entry.
			String rankingText = lft.get();
			handler.post(new Runnable() { public void run() {
			ArrayList<String> formattedRank = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(rankingText, "\n");

			while (st.hasMoreElements()) {
				formattedRank.add("\t" + st.nextElement());
			}

			Intent intent = new Intent(MainActivity.this, ListRankingActivity.class);
			Bundle b = new Bundle();
			b.putStringArray("nombres",
					formattedRank.toArray(new String[formattedRank.size()]));
			b.putInt("PuntosPartida", puntosTotales);
			b.putInt("CorrectasSesion", correctasSesion);
			b.putString("NombreUsuario", username);
			b.putBoolean("share", true);
			b.putBoolean("diario", false);
			b.putBoolean("mostrarRankingDiario", false);
			intent.putExtras(b);
			resetPartida();
			mAlertDialog.dismiss();
			startActivityForResult(intent, 1);
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
		}}).start();
	}

	/**
	 * True only when the trimmed text is a single int in the given radix. ' 7 ' and '12' pass;
	 * '12a', '3 4', null and an empty string fail, and so do values outside the int range.
	 */
	public static boolean isNumeric(String str, int radix) {
		boolean result = false;
		if (str != null && str.length() != 0) {
			Scanner sc = new Scanner(str.trim());
			if (sc.hasNextInt(radix)) {
				sc.nextInt(radix);
				// we know it starts with a valid int, now make sure
				// there's nothing left!
				result = !sc.hasNext();
			}
		}
		return result;
	}

	// Ranking diario
	private void showRankingDailyPosition(String username, String puntosTotales2, Bundle oldB) {
		// MOSTRAR
		AccessServerGETTask lft = new AccessServerGETTask(this);
		// Daily version of the rows around a score. Points and the correct count come from the
		// bundle that launched this screen, not from this game's fields, and the game is not
		// reset.
		lft.execute(serverDiarioRanking + "/fragment?points=" + puntosTotales2
				+ "&username=" + username);
		new Thread(new Runnable() { public void run() {
		try {
			String rankingText = lft.get();
			handler.post(new Runnable() { public void run() {
			ArrayList<String> formattedRank = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(rankingText, "\n");

			while (st.hasMoreElements()) {
				formattedRank.add("\t" + st.nextElement());
			}

			Intent intent = new Intent(MainActivity.this, ListRankingActivity.class);
			Bundle b = new Bundle();
			b.putStringArray("nombres",
					formattedRank.toArray(new String[formattedRank.size()]));
			b.putInt("PuntosPartida", oldB.getInt("PuntosPartida"));
			b.putInt("CorrectasSesion", oldB.getInt("CorrectasSesion"));
			b.putBoolean("share", true);
			b.putBoolean("diario", true);
			intent.putExtras(b);
			startActivityForResult(intent, 1);
			}});
		} catch (Exception e) {
			e.printStackTrace();
		}
		}}).start();
	}

	/**
	 * Opens the full all-time list, marked not shareable. Offline, it shows a toast and fetches
	 * nothing.
	 */
	private void verRanking() {
		if (isNetworkConnected()) {
			AccessServerGETTask lft = new AccessServerGETTask(this);
			lft.execute(serverRanking);
			new Thread(new Runnable() { public void run() {
			try {
				String rankingText = lft.get();
				handler.post(new Runnable() { public void run() {
				ArrayList<String> formattedRank = new ArrayList<String>();
				StringTokenizer st = new StringTokenizer(rankingText,
						"\n");
				while (st.hasMoreElements()) {
					formattedRank.add("\t" + st.nextElement());
				}

				Intent intent = new Intent(MainActivity.this, ListRankingActivity.class);
				Bundle b = new Bundle();
				b.putStringArray("nombres",
						formattedRank.toArray(new String[formattedRank
								.size()]));
				b.putInt("PuntosPartida", puntosTotales);
				b.putInt("CorrectasSesion", correctasSesion);
				b.putBoolean("share", false);
				b.putBoolean("diario", false);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
				}});

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			}}).start();
		} else {
			final Toast toast = Toast.makeText(this,
					getString(R.string.no_internet_connection_detected),
					Toast.LENGTH_LONG);
			toast.show();
		}
		// If error do nothing
	}

	// RANKING DIARIO
	private void verRankingDiario() {
		// Same flow for the daily list, marked daily.
		if (isNetworkConnected()) {
			AccessServerGETTask lft = new AccessServerGETTask(this);
			lft.execute(serverDiarioRanking);
			new Thread(new Runnable() { public void run() {
			try {
				String rankingText = lft.get();
				handler.post(new Runnable() { public void run() {
				ArrayList<String> formattedRank = new ArrayList<String>();
				StringTokenizer st = new StringTokenizer(rankingText,
						"\n");
				while (st.hasMoreElements()) {
					formattedRank.add("\t" + st.nextElement());
				}

				Intent intent = new Intent(MainActivity.this, ListRankingActivity.class);
				Bundle b = new Bundle();
				b.putStringArray("nombres",
						formattedRank.toArray(new String[formattedRank
								.size()]));
				b.putInt("PuntosPartida", puntosTotales);
				b.putInt("CorrectasSesion", correctasSesion);
				b.putBoolean("share", false);
				b.putBoolean("diario", true);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
				}});

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			}}).start();
		} else {
			final Toast toast = Toast.makeText(this,
					getString(R.string.no_internet_connection_detected),
					Toast.LENGTH_LONG);
			toast.show();
		}
		// If error do nothing
	}

	/**
	 * True whenever the system reports an active network.
	 */
	private boolean isNetworkConnected() {
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else {
			return true;
		}
	}

	public void pause(int millisecs) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
			}
		};

		Handler h = new Handler();
		h.postDelayed(r, millisecs);
	}

	/**
	 * Retries the Twitter share when it has not posted, the result does not carry
	 * reintentar=false, the request code is the Twitter one, and the retry count is at most 3.
	 * With the count running from 0 to 3, one compartirTwitter tap allows four retries.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		Log.e("request Code " + requestCode, "resultCode "+resultCode);
		if(data!=null){
			Log.e("reintentar? ", ""+data.getBooleanExtra("reintentar", true));			
		} else {
			Log.e("reintentar? ", ""+data);			
		}

		boolean reintentar = true;
		if (data!=null&& !data.getBooleanExtra("reintentar", true)) {
			reintentar = false ; 
		} 
		if (!SocialHelperMethods.twitterPosted&&reintentar && requestCode==SocialHelperMethods.TWITTER_REQUEST&&reintentosTwitter<=3) {
			Log.e("reintentando", "reintentando reintento "+reintentosTwitter);
			shm.compartirTwitter();
			reintentosTwitter++;
		}
	}

	

	/**
	 * Starts a new game. It clears the database, zeroes score and hits, shows an interstitial,
	 * restores 25 clues and 10 lives, and moves to a new question. The level steps once here and
	 * once more inside siguienteAdivinanza, so 5 becomes 7, and each step wraps with a reshuffle
	 * at the end.
	 */
	private void resetPartida() {
		Log.i("resettttt", "eando"  + getIntent().getBooleanExtra("mostrarRankingDiario", false));
		// Clean DB
		final DBHelper dbh = new DBHelper(getApplicationContext());
		final SQLiteDatabase db = dbh.getWritableDatabase();
		dbh.reset(db);
		dbh.close();

		this.actualClue = 0;
		puntosTotales = 0;
		correctasSesion = 0;


		// DISPLAY ADD
		addShowed = false;
		displayInterstitial();


		puntosAdivinazaActual = 3000;
		((Button) findViewById(R.id.buttonsaltar)).setEnabled(true);
		((Button) findViewById(R.id.buttonsaltar)).setVisibility(View.VISIBLE);
		storeToPrefs("puntosGlobales", "0");
		storeToPrefs("correctasSesion", "0");
		this.storeActualClue();
		storeToPrefs("puntosAdivActual", "" + puntosAdivinazaActual);

		if (!levelFile.exists()) {
			try {
				levelFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		pistasRestantes = 25;
		storeToPrefs("pistasRestantes", "" + pistasRestantes);
		final TextView pr = ((TextView) findViewById(R.id.pistas_restantes));
		pr.setText(Html.fromHtml("Pistas\nrestantes: " + pistasRestantes));
		formatPistasRestantes(pr);
		saltosRestantes = 10;
		storeToPrefs("saltosRestantes", ""+saltosRestantes);
		setTextSolutionButton();

		this.actualLevel++;
		if (this.actualLevel >= idsAdivinanzasDesordenadas.size()) {
			this.actualLevel = 0;
			desordenarAdivinanzas();
			setStringArrayPref(getApplicationContext(),
					"idsAdivinanzasDesordenadasPartida",
					this.idsAdivinanzasDesordenadas);
		}
		writeLevel("" + actualLevel);

		// Reset puntos
		final TextView puntos = ((TextView) findViewById(R.id.puntos));
		puntos.setText("PUNTOS: " + puntosTotales);

		// Reset aciertos
		final TextView aciertos = ((TextView) findViewById(R.id.aciertos));
		aciertos.setText("ACIERTOS: " + correctasSesion);

		adivinanzasVistas = -1;// Para que se convierta en 0 ;
		siguienteAdivinanza();

		// Counts the game, which askForVotes then tests for a multiple of 7.
		saveGamesNumber();

		askForVotes();

	}

	
	/**
	 * Increments the stored game count, treating a missing value as 0, so the first call stores 1.
	 */
	private void saveGamesNumber() {
		String partidas = "0";
		if(readFromPrefs("partidasJugadas")!=null){
			partidas = readFromPrefs("partidasJugadas");
		}
		storeToPrefs("partidasJugadas", ""+(Integer.parseInt(partidas)+1));
		Log.i("guardada","guardada partida "+(Integer.parseInt(partidas)+1));
	}
	private void hideSoftKeyboard() {
		
		InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Sends one screen view through the application's tracker; the cast requires GotApplication to
	 * be the app's application class.
	 */
	public void sendAnalyticsScreenView() {
		// Get tracker.
		Tracker t = ((GotApplication) this.getApplication())
				.getTracker(GotApplication.TrackerName.APP_TRACKER);
		// Enable Advertiser ID Collection
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("Vista1");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * After the default back handling, an AppBrain interstitial is offered only if the activity is
	 * now finishing.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// On API 5 (Android 2.0) and after it's done
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			super.onBackPressed();
		}    
		if(isFinishing()){
			AppBrain.getAds().maybeShowInterstitial(this);
		}
	}

	/**
	 * Stops the timer so it cannot keep ticking after destruction, releases the banner, and saves
	 * the bar's progress so the next onCreate or onResume continues from it.
	 */
	@Override
	protected void onDestroy() {
		Log.e("On destroy ", "destroy");
		if (mCountDownTimer != null) {
			// Cancelar.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
			System.gc();
		} 
		//	 Destroy the AdView.
		if (mAdView != null) {
			mAdView.destroy(); 	
		}
		super.onDestroy();
		Log.i("cerrando", "database");

		storeToPrefs("progressBarState", ""+mProgressBar.getProgress());
		mMenu.hide();

	}

	@Override
	protected void onPause() {

		Log.e("On pause ", "pause");
		if (mAdView != null) {
			mAdView.pause(); 
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		Log.e("On resume ", "resume");
		super.onResume();

		if (mAdView != null) {
			mAdView.resume(); 
		}
		if (readFromPrefs("progressBarState")!=null) {

			progressBarState =  Integer.parseInt(readFromPrefs("progressBarState"));			
		}
		// Analytics is sent only when Play services report success or a required update.
		int playServicesAvailable =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.i("Play services ", ""+playServicesAvailable);
		if (playServicesAvailable==ConnectionResult.SUCCESS || playServicesAvailable==ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ) {
			sendAnalyticsScreenView();
		}
	}
}
