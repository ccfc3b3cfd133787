/*
 * Binds Goods objects to rows of the adapter_good layout using a view holder. A new row has its
 * child views looked up once and stored as a GoodViewHolder tag, and a recycled row reads them
 * back from that tag. Each bind fills in an 80 by 80 thumbnail through activity.displayImageSized,
 * a badge chosen by getXingZhi, the title, price, formatted update date, source site and the
 * comment and zan counts. Tapping a row calls activity.openGoodDetail with the item's ID. A touch
 * listener passed to setTouchListener is attached to each row as it is bound.
 */
package com.pelvoto.bbbuy.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.util.List;

public class GoodAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<Goods> goods;
	/**
	 * Stays null until setTouchListener is called, and a row already on screen receives the
	 * listener only when it is bound again.
	 */
	private View.OnTouchListener touchListener;

	public GoodAdapter(BaseActivity activity, List<Goods> list) {
		this.activity = activity;
		goods = list;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return getGood(position);
	}

	public Goods getGood(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodViewHolder holder;
		// A null convertView means the list has no recycled row to offer, so the layout is
		// inflated and its holder is built.
		if (convertView == null) {
			holder = new GoodViewHolder();

			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_good, null);
			holder.sale = (TextView) convertView.findViewById(R.id.adapter_good_sale);
			holder.icon = (ImageView) convertView.findViewById(R.id.adapter_good_icon);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_good_name);
			holder.price = (TextView) convertView.findViewById(R.id.adapter_good_price);
			holder.date = (TextView) convertView.findViewById(R.id.adapter_good_date);
			holder.source = (TextView) convertView.findViewById(R.id.adapter_good_from);
			holder.comment = (TextView) convertView.findViewById(R.id.adapter_good_comment);
			holder.zan = (TextView) convertView.findViewById(R.id.adapter_good_zan);
			holder.delIcon = (ImageView) convertView.findViewById(R.id.adapter_del);
			convertView.setTag(holder);
		} else {
			holder = (GoodViewHolder) convertView.getTag();
		}
		// Declared final so that the click listener below can capture it.
		final Goods g = goods.get(position);
		activity.displayImageSized(g.getImageUrl(), 80, 80, holder.icon);
		// A positive value shows the badge and 1 to 5 each pick a fixed label, so 4 selects the
		// fourth label; zero or less hides the badge.
		if (g.getXingZhi() > 0) {
			holder.sale.setVisibility(View.VISIBLE);
			if (g.getXingZhi() == 1) {
				holder.sale.setText("值");
			} else if (g.getXingZhi() == 2) {
				holder.sale.setText("推荐");
			} else if (g.getXingZhi() == 3) {
				holder.sale.setText("好货");
			} else if (g.getXingZhi() == 4) {
				holder.sale.setText("活动");
			} else if (g.getXingZhi() == 5) {
				holder.sale.setText("清仓");
			}
		} else {
			holder.sale.setVisibility(View.GONE);
		}
		holder.name.setText(g.getTitle());
		holder.price.setText(g.getPrice());
		holder.date.setText(DeviceUtils.formatDate(g.getUpdateDate()));
		holder.source.setText("来自  " + g.getSourceSite());
		// The empty string turns the count into text, since setText with a bare int would be read
		// as a string resource ID.
		holder.comment.setText(g.getCommentNums() + "");
		holder.zan.setText(g.getZan() + "");
		// The listener is replaced on every bind, so a recycled row opens the item now at its
		// position and not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openGoodDetail(g.getID());
			}
		});
		if (touchListener != null) {
			convertView.setOnTouchListener(touchListener);
		}
		return convertView;
	}

	public void setTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Caches the row's child views so that findViewById runs only once per inflated row.
	 */
	class GoodViewHolder {
		private ImageView icon;
		private ImageView delIcon;
		private TextView zan, sale, name, price, date, source, comment;
	}
}
