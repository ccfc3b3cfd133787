/*
 * Backs a popup list in MainActivity. Each row pairs an icon and a display text with a separate
 * value string. The texts and values come from two string array resources, and the icons are eight
 * fixed drawables matched to them by position. A caller that gets a selected position can read the
 * matching value through getValue.
 */
package com.pelvoto.bbbuy.ui.main;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.ui.MainActivity;

/**
 * Popup list entries with an icon, a display text and a value per position.
 */
public class PopupAdapter extends BaseAdapter {

	private MainActivity activity;
	/**
	 * Its length sets the row count, so positions up to texts.length minus 1 also index icons and
	 * values.
	 */
	private String[] texts;
	private int[] icons;
	private String[] values;

	public PopupAdapter(MainActivity activity) {
		this.activity = activity;
		Resources res = this.activity.getResources();
		texts = res.getStringArray(R.array.popup_data_text);
		values = res.getStringArray(R.array.popup_data_value);
		// Icon order must follow the order of the text array, because both are looked up by the
		// same position.
		icons = new int[] { R.drawable.popup_zg, R.drawable.popup_mg, R.drawable.popup_rb, R.drawable.popup_dg,
				R.drawable.popup_fg, R.drawable.popup_ydl, R.drawable.popup_canada, R.drawable.popup_yg };
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, since convertView is not reused.
		View itemView = activity.getLayoutInflater().inflate(R.layout.adapter_popup, null);
		ImageView icon = (ImageView) itemView.findViewById(R.id.popup_src);
		TextView text = (TextView) itemView.findViewById(R.id.popup_text);
		icon.setImageResource(icons[position]);
		text.setText(texts[position]);
		return itemView;
	}

	/**
	 * Returns the entry at the same position as the text shown, which lets a caller act on the
	 * value rather than the label.
	 */
	public String getValue(int position) {
		return values[position];
	}
}
