package dorvoro.trivial.jdt.canciondehieloyfuego;

/**
 * Holds MESSAGE_SHARE, which stays null until some code assigns it.
 */
public class Constants {

	//el mensaje que saldrá en las publicaciones
	public static String MESSAGE_SHARE;
}
