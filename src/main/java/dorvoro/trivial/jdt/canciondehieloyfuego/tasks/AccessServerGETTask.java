/*
 * Fetches a URL on AsyncTask's background thread and hands back the response text, decoded as
 * UTF-8.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL it is given and returns the body, lines separated by \n, or "" on an error.
 */
public class AccessServerGETTask extends AsyncTask<String, Void, String> {
	public AccessServerGETTask(Context context) {
	}

	@Override
	protected String doInBackground(String... urls) {
		final StringBuilder body = new StringBuilder();
		try {
			// Only the first URL passed to execute is read.
			final HttpURLConnection con = (HttpURLConnection) new URL(urls[0])
					.openConnection();
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line endings, so each gets \n back: a body of lines "a" and "b"
				// returns "a\nb\n".
				body.append(line).append("\n");
			}
			in.close();
			con.disconnect();
		} catch (Exception e) {
			Log.e("AccessServerGETTask", "" + e);
		}
		// After a failure the text read before it is returned, empty when the connection itself
		// fails.
		return body.toString();
	}
}
