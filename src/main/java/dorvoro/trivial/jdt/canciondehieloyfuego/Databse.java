package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.provider.BaseColumns;

/**
 * Changing a name here changes the schema, so DATABASE_VERSION must be bumped with it.
 */
public class Databse {

	/* Clase interna que define el esquema de la tabla */
	public static abstract class FeedEntry implements BaseColumns {
		public static final String TABLE_NAME = "adivinanzas";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_TITLE = "idadiv";
		public static final String COLUMN_NAME_CONTENT = "adivtxt";

	}
}
