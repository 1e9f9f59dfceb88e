/*
 * Builds a three-column grid in code whose adapter reads the static TattooEditorActivity.ids on
 * every call, so the count and order always follow that array. A tap returns the position rather
 * than the resource id, and the caller maps it back through the same array.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of the tattoos in TattooEditorActivity.ids, in that order. A tap ends the screen with
 * RESULT_OK and the cell's position as the "pos" extra.
 */
public class TattooImagesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return TattooEditorActivity.ids.length;
			}

			@Override
			public Object getItem(int position) {
				return TattooEditorActivity.ids[position];
			}

			@Override
			public long getItemId(int position) {
				// Ids equal positions, which matches the value sent back as "pos".
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell gets its image set again, so a reused view shows the tattoo of
				// its new position.
				ImageView view = convertView == null ? new ImageView(TattooImagesActivity.this)
						: (ImageView) convertView;
				view.setImageResource(TattooEditorActivity.ids[position]);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("pos", position));
				finish();
			}
		});
		setContentView(grid);
	}
}
