/*
 * Binds Goods objects to rows of the adapter_index_good layout for MainActivity, using an
 * IndexGoodViewHolder stored as the row's tag. Recycled rows reuse that holder instead of looking
 * up their views again. Each row shows an 80 by 80 thumbnail, a badge chosen by getXingZhi, the
 * title, price, formatted creation date, source site and the comment and zan counts. Unlike the
 * general goods list, this adapter sets no click or touch listeners on its rows.
 */
package com.pelvoto.bbbuy.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.util.List;

public class IndexGoodAdapter extends BaseAdapter {

	private MainActivity activity;
	private List<Goods> goods;

	public IndexGoodAdapter(MainActivity activity, List<Goods> list) {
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
		IndexGoodViewHolder holder;
		// Only a freshly inflated row needs its views looked up. A recycled row already carries
		// its holder as the tag.
		if (convertView == null) {
			holder = new IndexGoodViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_index_good, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.adapter_good_icon);
			holder.sale = (TextView) convertView.findViewById(R.id.adapter_good_sale);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_good_name);
			holder.price = (TextView) convertView.findViewById(R.id.adapter_good_price);
			holder.date = (TextView) convertView.findViewById(R.id.adapter_good_date);
			holder.source = (TextView) convertView.findViewById(R.id.adapter_good_from);
			holder.comment = (TextView) convertView.findViewById(R.id.adapter_good_comment);
			holder.zan = (TextView) convertView.findViewById(R.id.adapter_good_zan);
			convertView.setTag(holder);
		} else {
			holder = (IndexGoodViewHolder) convertView.getTag();
		}
		Goods g = goods.get(position);
		activity.displayImageSized(g.getImageUrl(), 80, 80, holder.icon);
		// Values 1 to 5 select one of five fixed labels, and zero or a negative value hides the
		// badge.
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
		// Shows the creation date, where the general goods list shows the update date.
		holder.date.setText(DeviceUtils.formatDate(g.getCreateDate()));
		holder.source.setText("来自  " + g.getSourceSite());
		// Appending the empty string makes the count text, because setText with an int would be
		// taken as a resource ID.
		holder.comment.setText(g.getCommentNums() + "");
		holder.zan.setText(g.getZan() + "");
		return convertView;
	}

	/**
	 * Holds the row's child views so that recycling skips the findViewById calls.
	 */
	class IndexGoodViewHolder {
		private ImageView icon;
		private TextView zan, sale, name, price, date, source, comment;
	}
}
