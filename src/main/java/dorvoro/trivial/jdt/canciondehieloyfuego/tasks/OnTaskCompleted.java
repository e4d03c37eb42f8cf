/*
 * Callback AccessServerPostTask runs on the main thread once its POST ends, succeeded or not.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego.tasks;

public interface OnTaskCompleted {
	void onTaskCompleted();
}
