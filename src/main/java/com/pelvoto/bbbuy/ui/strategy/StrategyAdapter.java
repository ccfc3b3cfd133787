/*
 * Renders each strategy as a row with a thumbnail, title, description and formatted date. It holds
 * the caller's list by reference, so the owner adds items to that list and then calls
 * notifyDataSetChanged.
 */
package com.pelvoto.bbbuy.ui.strategy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Strategy;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.util.List;

public class StrategyAdapter extends BaseAdapter {

	private MainActivity activity;
	private List<Strategy> strategies;

	/**
	 * Returns the Strategy itself, which the fragment's item-click handlers cast back from the
	 * adapter.
	 */
	@Override
	public Object getItem(int position) {
		return getStrategy(position);
	}

	public StrategyAdapter(MainActivity activity, List<Strategy> list) {
		this.activity = activity;
		this.strategies = list;
	}

	@Override
	public int getCount() {
		return strategies.size();
	}

	public Strategy getStrategy(int position) {
		return strategies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the strategy's own
		// ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused; the thumbnail is
		// requested at 100 by 100 through the activity.
		View view = activity.getLayoutInflater().inflate(R.layout.adapter_startegy, null);
		ImageView pic = (ImageView) view.findViewById(R.id.strategy_pic);
		TextView title = (TextView) view.findViewById(R.id.strategy_title);
		TextView desc = (TextView) view.findViewById(R.id.strategy_desc);
		TextView date = (TextView) view.findViewById(R.id.strategy_date);
		Strategy s = strategies.get(position);
		activity.displayImageSized(s.getImageUrl(), 100, 100, pic);
		title.setText(s.getTitle());
		desc.setText(s.getDescription());
		date.setText(DeviceUtils.formatDate(s.getUpdateDate()));
		return view;
	}

}
