/*
 * Lays menu items out as equal-width cells in rows inside a caller-supplied vertical layout, wraps
 * that layout in a PopupWindow pinned to the bottom of the activity's window, and reports taps to
 * the listener. mIsShowing is the shared flag: show sets it, hide clears it, and setMenuItems
 * refuses changes while it is set. The context must be an Activity, since show casts it to reach
 * the window.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A menu shown at the bottom of the screen: its items in rows, each with its image above its
 * caption, so many to a row as the current orientation allows.
 */
public class CustomMenu {

	/**
	 * Receives the tapped item on each tap; when hide-on-select is on, the menu is already hidden
	 * by then.
	 */
	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private final Context mContext;
	private final OnMenuItemSelectedListener mListener;
	private ArrayList<CustomMenuItem> mItems = new ArrayList<CustomMenuItem>();
	private PopupWindow mPopupWindow;
	private boolean mIsShowing = false;
	private boolean mHideOnSelect = false;
	private int mItemsPerLineInPortrait = 3;
	private int mItemsPerLineInLandscape = 6;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener,
			LayoutInflater inflater) {
		mContext = context;
		mListener = listener;
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	public void setHideOnSelect(boolean hideOnSelect) {
		mHideOnSelect = hideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int itemsPerLine) {
		mItemsPerLineInPortrait = itemsPerLine;
	}

	public void setItemsPerLineInLandscapeOrientation(int itemsPerLine) {
		mItemsPerLineInLandscape = itemsPerLine;
	}

	/**
	 * The items cannot change while the menu shows.
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items)
			throws Exception {
		if (mIsShowing) {
			throw new Exception("Menu list may not be modified while menu is displayed.");
		}
		mItems = items;
	}

	/**
	 * Fills the given view, a vertical layout, with the items and shows it at the bottom of the
	 * activity's window.
	 */
	public synchronized void show(View view) {
		final ViewGroup table = (ViewGroup) view;
		// Any orientation other than landscape, square or undefined included, takes the portrait
		// count.
		final int perLine = mContext.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE ? mItemsPerLineInLandscape
				: mItemsPerLineInPortrait;
		LinearLayout row = null;
		for (int i = 0; i < mItems.size(); i++) {
			// A new row starts every perLine items: with 5 items and 3 per line, rows begin at i =
			// 0 and i = 3, giving rows of 3 and 2. perLine must be positive, since 0 makes the
			// modulo throw.
			if (i % perLine == 0) {
				row = new LinearLayout(mContext);
				table.addView(row);
			}
			// Width 0 with weight 1 splits each row evenly among its own cells, so in a short last
			// row of 2 each cell takes half the width.
			row.addView(itemView(mItems.get(i)), new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A context that is not an Activity fails this cast with ClassCastException.
		mPopupWindow.showAtLocation(((Activity) mContext).getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);
		mIsShowing = true;
	}

	public synchronized void hide() {
		// Because the popup is nulled after dismissal, a second hide only clears the flag.
		mIsShowing = false;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	private View itemView(final CustomMenuItem item) {
		final TextView tv = new TextView(mContext);
		tv.setText(item.getCaption());
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(4, 12, 4, 12);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getImageResourceId(), 0, 0);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding first means the listener already sees isShowing() return false.
				if (mHideOnSelect) {
					hide();
				}
				mListener.MenuItemSelectedEvent(item);
			}
		});
		return tv;
	}
}
