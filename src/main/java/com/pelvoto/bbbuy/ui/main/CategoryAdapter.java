/*
 * Supplies grid cells for a list of GoodCategory objects. Each cell shows the category image,
 * loaded by Picasso with a default icon as placeholder, and shows the name label only under the
 * status given at construction. getView inflates a new cell on every call and never reuses
 * convertView, and item IDs are simply positions.
 */
package com.pelvoto.bbbuy.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.GoodCategory;
import com.pelvoto.bbbuy.utils.BaseActivity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private BaseActivity activity;
	/**
	 * Held by reference, so later changes to the caller's list show here once the view is
	 * refreshed.
	 */
	private List<GoodCategory> categories;
	/**
	 * Set once in the constructor and applied the same way to every cell.
	 */
	private int status;

	public CategoryAdapter(BaseActivity activity, List<GoodCategory> list, int status) {
		this.activity = activity;
		categories = list;
		this.status = status;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public GoodCategory getCategory(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with a null parent and ignoring convertView builds a fresh view for each
		// position.
		View itemView = activity.getLayoutInflater().inflate(R.layout.adapter_grid, null);
		TextView name = (TextView) itemView.findViewById(R.id.adapter_grid_name);
		ImageView icon = (ImageView) itemView.findViewById(R.id.adapter_grid_icon);
		GoodCategory category = getCategory(position);
		// The placeholder stays in the cell until Picasso finishes loading the URL.
		Picasso.with(activity).load(category.getImageUrl()).placeholder(R.drawable.default_icon).into(icon);
		// The name is shown only when status is 1
		if (status == 1) {
			name.setVisibility(View.VISIBLE);
			name.setText(category.getName());
		} else {
			name.setVisibility(View.GONE);
		}
		return itemView;
	}
}
