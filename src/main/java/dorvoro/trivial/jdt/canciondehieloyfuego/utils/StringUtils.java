package dorvoro.trivial.jdt.canciondehieloyfuego.utils;

import java.text.Normalizer;

public class StringUtils {

	/**
	 * Takes the accents off and then keeps only letters, digits and spaces, so the name cannot
	 * break the upload body "name&~points" nor the ranking's query string.
	 */
	public static String removeWeirdChars(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll(
				"[^A-Za-z0-9 ]", "");
	}
}
