/*
 * Supplies grid cells for TaoBao entries in MainActivity. Each cell shows a picture that Picasso
 * resizes to a square of 170 dp, converted to pixels by activity.dpToPx, with the default icon as
 * placeholder. Below it is the entry's name, with its width set to the same 170 dp. A new cell is
 * inflated on every call.
 */
package com.pelvoto.bbbuy.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.TaoBao;
import com.pelvoto.bbbuy.ui.MainActivity;

import java.util.List;

public class TaoBaoAdapter extends BaseAdapter {

	private MainActivity activity;

	/**
	 * The same list object that TaobaoFragment fills, so the adapter sees its updates once
	 * notifyDataSetChanged is called.
	 */
	private List<TaoBao> taoBaos;

	public TaoBaoAdapter(MainActivity act, List<TaoBao> list) {
		taoBaos = list;
		activity = act;
	}

	@Override
	public int getCount() {
		return taoBaos.size();
	}

	@Override
	public Object getItem(int position) {
		return getTaoBao(position);
	}

	public TaoBao getTaoBao(int position) {
		return taoBaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = activity.getLayoutInflater().inflate(R.layout.adapter_taobao, null);

		ImageView imageView = (ImageView) itemView.findViewById(R.id.adapter_taobao_pic);
		TextView textView = (TextView) itemView.findViewById(R.id.adapter_taobao_name);
		TaoBao taoBao = taoBaos.get(position);
		// Resizing to the pixel size of the cell decodes the image at display size rather than at
		// its full source size.
		Picasso.with(activity).load(taoBao.getImageUrl())
				.resize(activity.dpToPx(170.0F), activity.dpToPx(170.0F)).placeholder(R.drawable.default_icon).into(imageView);
		// Setting the label's width to the picture's pixel width keeps the name column as wide as
		// the image above it.
		textView.getLayoutParams().width = activity.dpToPx(170.0F);
		textView.setText(taoBao.getName());
		
		return itemView;
	}

}
