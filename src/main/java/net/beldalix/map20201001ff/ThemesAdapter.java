/*
 * Draws each theme as a single-choice row whose text and check mark come from the item, not from
 * toString or from the list's own choice state.
 */
package net.beldalix.map20201001ff;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * One row a theme: its name, checked when it is the one in use.
 */
public class ThemesAdapter extends ArrayAdapter<ThemePojo> {
	
	public ThemesAdapter(Context context, ArrayList<ThemePojo> themes) {
		super(context, android.R.layout.simple_list_item_single_choice, themes);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView)super.getView(position, convertView, parent);
		ThemePojo theme = getItem(position);
		row.setText(theme.getName());
		// The mark is set again on every redraw, so moving it means changing isInUse on both items
		// and then redrawing.
		row.setChecked(theme.isInUse());
		return row;
	}
}
