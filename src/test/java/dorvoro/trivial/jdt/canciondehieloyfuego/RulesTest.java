/*
 * Checks three screenless helpers: isNumeric's radix parsing, the ObjectSerializer round trip of
 * question ids, and the name filter in StringUtils.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import dorvoro.trivial.jdt.canciondehieloyfuego.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void isNumericTakesOneWholeIntInTheRadix() {
		// Blanks around the number pass, but inner blanks, digits outside the radix, 11 digits
		// past the int maximum of 2147483647, the empty string and null all give false.
		assertTrue(MainActivity.isNumeric(" 12 ", 10));
		assertTrue(MainActivity.isNumeric("ff", 16));
		assertFalse(MainActivity.isNumeric("ff", 10));
		assertFalse(MainActivity.isNumeric("12 3", 10));
		assertFalse(MainActivity.isNumeric("99999999999", 10));
		assertFalse(MainActivity.isNumeric("", 10));
		assertFalse(MainActivity.isNumeric(null, 10));
	}

	@Test
	public void theSerializedQuestionListReadsBack() throws Exception {
		final ArrayList<String> ids = new ArrayList<String>(Arrays.asList("adivinanza3", "adivinanza1"));
		assertEquals(ids, ObjectSerializer.deserialize(ObjectSerializer.serialize(ids)));
		assertEquals(new ArrayList<String>(),
				ObjectSerializer.deserialize(ObjectSerializer.serialize(new ArrayList<String>())));
	}

	@Test
	public void thePlayersNameKeepsOnlyWhatIsSafeInTheUploadAndTheQuery() {
		// Accents lose their marks and &, ~, ?, =, # and / are dropped, since the ranking upload
		// splits name from points at &~ and the rest would break a query string; letters, digits
		// and spaces stay.
		assertEquals("Inigo Munoz2", StringUtils.removeWeirdChars("Íñigo&~ Muñoz?=2#/"));
	}
}
