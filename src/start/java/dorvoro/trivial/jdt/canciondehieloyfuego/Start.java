package dorvoro.trivial.jdt.canciondehieloyfuego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rankingserver.RankingServer;

/**
 * The start: launches the manifest's launcher activity under Robolectric, with the ranking
 * stand-in running on loopback and the app pointed at it, and prints what the first screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		final RankingServer server = new RankingServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		try {
			final Intent launcher = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("dorvoro.trivial.jdt.canciondehieloyfuego");
			final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
			// An installed app is signed: give the package the signature it would have.
			shadowOf(pm).getInternalMutablePackageInfo(launcher.getPackage()).signatures =
					new Signature[] { new Signature(new byte[] { 1 }) };
			final String name = pm.resolveActivity(launcher, 0).activityInfo.name;
			final Activity activity = Robolectric.buildActivity(
					Class.forName(name).asSubclass(Activity.class),
					launcher.setClassName(launcher.getPackage(), name)).setup().get();
			System.out.println("Ranking stand-in on 127.0.0.1:" + server.getPort());
			System.out.println(text(activity, R.id.adivActual));
			for (int id : new int[] { R.id.opcion1, R.id.opcion2, R.id.opcion3, R.id.opcion4 }) {
				System.out.println("  [" + text(activity, id) + "]");
			}
			System.out.println(text(activity, R.id.puntos) + "   " + text(activity, R.id.aciertos));
			System.out.println(text(activity, R.id.buttonsaltar).replace('\n', ' '));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
