/*
 * Sends a UTF-8 text body by POST on a background thread, then runs the listener's callback on the
 * main thread whatever the outcome.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs data[1] to the URL data[0], then tells the listener on the main thread.
 */
public class AccessServerPostTask extends AsyncTask<String, Void, Integer> {
	private final OnTaskCompleted listener;

	public AccessServerPostTask(Context context, OnTaskCompleted listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... data) {
		try {
			final HttpURLConnection con = (HttpURLConnection) new URL(data[0])
					.openConnection();
			// Output must be enabled before getOutputStream, or writing the body is refused.
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			final OutputStream out = con.getOutputStream();
			out.write(data[1].getBytes("UTF-8"));
			out.close();
			// Reading the status code waits for the server's reply to the written body.
			final int code = con.getResponseCode();
			con.disconnect();
			return code;
		} catch (Exception e) {
			Log.e("AccessServerPostTask", "" + e);
			// -1 marks a failure, but onPostExecute ignores the code, so the listener fires after
			// failures too.
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		listener.onTaskCompleted();
	}
}
