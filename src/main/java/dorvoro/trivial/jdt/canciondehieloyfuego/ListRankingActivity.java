/*
 * Shows a ranking as a list of player names passed in the launching intent, with themed buttons to
 * go back, share the score, and move to a daily ranking. When the intent's "diario" flag is set,
 * the daily button is replaced by today's date. The share dialog's Facebook, Twitter and WhatsApp
 * handlers hand off to SocialHelperMethods and close the dialog. Twitter results return through
 * onActivityResult, which re-sends the share while the post has not gone through, using a static
 * retry counter that compartirTwitter resets. Pressing back returns a result telling the caller
 * not to retry.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import dorvoro.trivial.jdt.canciondehieloyfuego.redessociales.SocialHelperMethods;

/**
 * reintentosTwitter is static, so its count is shared by every instance of this screen.
 */
public class ListRankingActivity extends ListActivity {
	CustomListAdapter adapter;
	private Context context;
	SocialHelperMethods shm;
	ProgressDialog progressDialog;
	Dialog postedTwitterDialog, lAlertDialog;
	private AlertDialog mAlertBuilder;
	public static int reintentosTwitter = 0;
	Handler timeoutHandler;
	String tweet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the extras from the intent
		Bundle bundle = getIntent().getExtras();
		setContentView(R.layout.list_ranking);
		// context must be set before isNetworkConnected runs, because that method reads the system
		// service through it.
		context = this;
		if (!this.isNetworkConnected()) {
			Toast.makeText(context, getString(R.string.no_internet_connection_detected),
					Toast.LENGTH_LONG).show();
		}

		shm = new SocialHelperMethods(this);

		// The launching intent must carry extras with a "nombres" string array; the list shows one
		// row per entry, in array order.
		String[] nombres = bundle.getStringArray("nombres");

		adapter = new CustomListAdapter(this, R.layout.columna_usuario,
				Arrays.asList(nombres));
		setListAdapter(adapter);

		getListView();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int tamañoFuenteBoton = 23;

		String idioma = Locale.getDefault().getDisplayLanguage();
		Log.e("idiomaAAAAAAAAAAAAAAAAAAAAAA", idioma);
		if (idioma.equals("español")) {
			tamañoFuenteBoton = 23;
		}

		Button botonBack = (Button) findViewById(R.id.buttonVolver);
		botonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		setButtonSizeFont(botonBack, "fonts/All Things Pink.ttf",
				tamañoFuenteBoton);

		Button buttonDiario = (Button) findViewById(R.id.buttonDiario);
		setButtonSizeFont(buttonDiario, "fonts/All Things Pink.ttf",
				tamañoFuenteBoton);

		Button buttonCalendario = (Button) findViewById(R.id.buttonCalendario);
	    buttonCalendario.setTextSize(8);

		Button buttonGoldstar = (Button) findViewById(R.id.buttonGoldstar);

		// getBoolean gives false when "diario" is absent, so the button leads to the daily ranking
		// unless the caller asks for daily mode.
		if (!getIntent().getExtras().getBoolean("diario")) {
			buttonDiario.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bund = getIntent().getExtras();
					finish();
					Intent intent = new Intent(ListRankingActivity.this,
							MainActivity.class);
					// With CLEAR_TOP, a MainActivity already on the back stack has the activities
					// above it removed and receives this intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Log.i("poniendo en el bundle ", "-> "
							+ bund.getString("NombreUsuario"));
					// All original extras are forwarded, plus the flag that tells MainActivity to
					// show the daily ranking.
					intent.putExtras(bund);
					intent.putExtra("mostrarRankingDiario", true);
					startActivity(intent);
				}
			});
		} else {
			buttonDiario.setVisibility(View.GONE);
			buttonCalendario.setVisibility(View.VISIBLE);
			buttonGoldstar.setVisibility(View.GONE);
		    buttonCalendario.setText(getFecha());

		}

		Button botonShare2 = (Button) findViewById(R.id.buttonShare);
		botonShare2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSocial();
			}
		});
		setButtonSizeFont(botonShare2, "fonts/All Things Pink.ttf",
				tamañoFuenteBoton);

	}

	private String getFecha() {

		Calendar cal = Calendar.getInstance();
		// The Spanish locale is fixed regardless of the device language, and "dd MMMM" gives a
		// two-digit day and the full month name, so 5 March prints as "05 marzo".
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", new Locale("es",
				"ES"));
		return sdf.format(cal.getTime());
	}

	public void setButtonSizeFont(Button tv, String font, int size) {

		// The font path is relative to the app's assets folder, and the typeface is loaded again
		// on every call.
		Typeface typeFace = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
	}

	public void storeToPrefs(String key, String valor) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, valor);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	public void goBack() {
		finish();
	}

	/**
	 * comprueba si la red está activa
	 */
	private boolean isNetworkConnected() {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Any active network counts as connected; only a null answer reports no connection.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		return true;
	}

	public void shareSocial() {
		// Muestra ventana emergente de compartir la puntuación en la red
		// social

		lAlertDialog = new Dialog(this, R.style.DialogFinPartidaTheme);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View v = mInflater.inflate(R.layout.share_social_dialog, null);
		lAlertDialog.setContentView(v);
		// A transparent window background leaves only the inflated layout visible.
		lAlertDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		lAlertDialog.show();

	}

	public void compartirFacebook(View view) {
		shm.compartirFacebook();
		// The share dialog exists only after shareSocial has run, hence the null check before
		// dismissing it.
		if (lAlertDialog != null && lAlertDialog.isShowing()) {
			lAlertDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		Log.e("operacion cancelada", "pulsado back");
		returnIntent.putExtra("reintentar", false);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("request Code " + requestCode, "resultCode " + resultCode);
		if (data != null) {
			Log.e("reintentar? ", "" + data.getBooleanExtra("reintentar", true));
		}

		boolean reintentar = true;
		if (data != null) {
			// A missing "reintentar" extra defaults to true, so a result without data still allows
			// a retry.
			reintentar = data.getBooleanExtra("reintentar", true);
		}

		// Retries only for the Twitter share while nothing has been posted; the counter passes at 0
		// through 3, so there are at most four retries.
		if (!SocialHelperMethods.twitterPosted && reintentar
				&& requestCode == SocialHelperMethods.TWITTER_REQUEST
				&& reintentosTwitter <= 3) {
			reintentosTwitter++;
			shm.compartirTwitter();

			if (lAlertDialog != null && lAlertDialog.isShowing()) {
				lAlertDialog.dismiss();
			}
		}

	}

	public void compartirTwitter(View v) {
		// Each share the user starts gets a fresh retry budget, and the current share message is
		// kept in tweet for later display.
		reintentosTwitter = 0;
		tweet = Constants.MESSAGE_SHARE;
		Log.e("compartiendo por twitter ", "...");
		shm.compartirTwitter();
		if (lAlertDialog != null && lAlertDialog.isShowing()) {
			lAlertDialog.dismiss();
		}
	}

	public void compartirWhatsapp(View view) {
		shm.compartirWhatsapp();
		if (lAlertDialog != null && lAlertDialog.isShowing()) {
			lAlertDialog.dismiss();
		}
	}

	private void mostrarTwitterDialog() {
		// Builds a handler on the current thread's looper; each message it receives shows a
		// confirmation of the posted tweet in postedTwitterDialog, which must already exist, and
		// then closes it together with the share dialog.
		timeoutHandler = new Handler() {
			public void handleMessage(Message msg) {
				// dialog normal
				LayoutInflater mInflater = LayoutInflater
						.from(ListRankingActivity.this);
				View v = mInflater.inflate(R.layout.shared_twitter_dialog, null);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (postedTwitterDialog != null
								&& postedTwitterDialog.isShowing()) {
							postedTwitterDialog.dismiss();
							lAlertDialog.dismiss();
						}
					}
				});

				TextView post = (TextView) v
						.findViewById(R.id.twitterTextView1);
				// Shows the tweet only up to its first period, so "Score 10. Play now" displays
				// "Score 10"; the text must contain a period for substring to succeed.
				post.setText(tweet.substring(0, tweet.indexOf(".")));
				formatTextView(post, "fonts/All Things Pink.ttf", 16,
						"#003333");

				postedTwitterDialog.setContentView(v);
				if (postedTwitterDialog != null) {
					if (postedTwitterDialog.isShowing()) {
						postedTwitterDialog.dismiss();
					}

					postedTwitterDialog.show();
					// 10000 ms, so the confirmation closes itself after ten seconds unless it is
					// tapped first.
					timerDelayRemoveDialog(10000, postedTwitterDialog);

				}

			}

			public void timerDelayRemoveDialog(long time, final Dialog d) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Closes both the confirmation and the share dialog underneath it.
						d.dismiss();
						lAlertDialog.dismiss();
					}
				}, time);
			}
		};
	}

	public void formatTextView(TextView tv, String font, int size, String color) {

		Typeface typeFace = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
		// parseColor accepts forms such as "#RRGGBB", for example "#003333", and throws
		// IllegalArgumentException on text it cannot parse.
		tv.setTextColor(Color.parseColor(color));
	}

	public void exitApp() {
		finish();
		Intent intent = new Intent(ListRankingActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// MainActivity receives the EXIT extra on top of a cleared stack, since this screen
		// finishes first.
		intent.putExtra("EXIT", true);

		startActivity(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		// A progress dialog still showing when the screen stops is dismissed, and the check skips
		// this when none was created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
