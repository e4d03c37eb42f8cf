/*
 * AlertDialog built with a given theme whose window asks for no title bar, before any content is
 * shown.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

public class CustomDialog extends AlertDialog {
	
	public CustomDialog(Context ctx, int style) {
		super(ctx, style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
