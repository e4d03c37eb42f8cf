/*
 * Encodes an object's Java serialization bytes as one-line Base64 text and decodes such text back
 * into an object; both directions must use the same NO_WRAP flag for a string to round-trip.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object into a string that fits in the preferences, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// Closing flushes the stream's buffered bytes into the array, so toByteArray must come
		// after it.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String str) throws IOException,
			ClassNotFoundException {
		final ObjectInputStream in = new ObjectInputStream(
				new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			// Runs even when readObject throws, for instance ClassNotFoundException for a class
			// not loadable here.
			in.close();
		}
	}
}
