package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per ranking line, each shown in the given row layout.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

	public CustomListAdapter(Context context, int resource, List<String> lineas) {
		super(context, resource, lineas);
	}
}
