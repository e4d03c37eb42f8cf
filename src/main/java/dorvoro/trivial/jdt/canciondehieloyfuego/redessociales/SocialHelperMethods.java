package dorvoro.trivial.jdt.canciondehieloyfuego.redessociales;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import dorvoro.trivial.jdt.canciondehieloyfuego.Constants;

/**
 * Hands Constants.MESSAGE_SHARE to a social app with a send intent.
 */
public class SocialHelperMethods {
	/** Request code of the Twitter share, read back in onActivityResult. */
	public static final int TWITTER_REQUEST = 5;
	/** True once the last tweet was handed over to Twitter, so it is not sent again. */
	public static boolean twitterPosted = false;

	private final Activity activity;

	public SocialHelperMethods(Activity activity) {
		this.activity = activity;
	}

	public void compartirFacebook() {
		compartir("com.facebook.katana", "Facebook", -1);
	}

	public void compartirTwitter() {
		twitterPosted = compartir("com.twitter.android", "Twitter", TWITTER_REQUEST);
	}

	public void compartirWhatsapp() {
		compartir("com.whatsapp", "WhatsApp", -1);
	}

	/**
	 * A negative request code starts the app without waiting for its result. Where the app is
	 * missing the user is told, and false comes back.
	 */
	private boolean compartir(String paquete, String nombre, int requestCode) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(paquete);
		intent.putExtra(Intent.EXTRA_TEXT, Constants.MESSAGE_SHARE);
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, nombre + " no está instalado",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
