/*
 * Binds a list of favourited goods to list rows for a BaseActivity, reusing row views through a
 * holder kept as the view tag. Each row shows the goods' image, title, price, formatted date,
 * source site, comment count and zan count. Tapping a row opens the goods detail. Tapping its
 * delete icon asks for confirmation before that favourite is removed from the backing list. The
 * adapter keeps the caller's own list instance, so items the caller adds show after
 * notifyDataSetChanged, and removals made here change the caller's list too.
 */
package com.pelvoto.bbbuy.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.model.MyFav;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.util.List;

/**
 * 收藏宝贝适配器
 */
public class MyFavAdapter extends BaseAdapter {

    private BaseActivity activity;
    /**
     * Held by reference rather than copied; getCount and every lookup read straight from it, so it
     * must not be null.
     */
    private List<MyFav> favs;
    private boolean editMode = false;


    public MyFavAdapter(BaseActivity activity, List<MyFav> list) {
        this.activity = activity;
        this.favs = list;
    }

    @Override
    public int getCount() {
        return favs.size();
    }

    public MyFav getFav(int position) {
        return favs.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFav(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when an earlier favourite is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FavViewHolder holder;
        // A null convertView means there is no recycled row: a row is inflated and its child views
        // are cached in a holder, so later reuse skips findViewById.
        if (convertView == null) {
            holder = new FavViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_myfav_good, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.adapter_good_icon);
            holder.name = (TextView) convertView.findViewById(R.id.adapter_good_name);
            holder.price = (TextView) convertView.findViewById(R.id.adapter_good_price);
            holder.date = (TextView) convertView.findViewById(R.id.adapter_good_date);
            holder.source = (TextView) convertView.findViewById(R.id.adapter_good_from);
            holder.comment = (TextView) convertView.findViewById(R.id.adapter_good_comment);
            holder.zan = (TextView) convertView.findViewById(R.id.adapter_good_zan);
            holder.delButton = (ImageView) convertView.findViewById(R.id.adapter_del);

            convertView.setTag(holder);
        } else {
            holder = (FavViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, recycled rows included, so no value from a previous
        // item stays visible.
        final Goods goods = favs.get(position).getGoods();
        activity.displayImage(goods.getImageUrl(), holder.icon);
        holder.name.setText(goods.getTitle());
        holder.price.setText(goods.getPrice());
        holder.date.setText(DeviceUtils.formatDate(goods.getCreateDate()));
        holder.source.setText("来自  " + goods.getSourceSite());
        // Concatenating with an empty string turns the counts into text, because setText with a
        // plain int would be read as a resource id.
        holder.comment.setText("" + goods.getCommentNums());
        holder.zan.setText("" + goods.getZan());

        // Both listeners are replaced on each bind so they point at this row's position and goods,
        // not at a recycled row's old item.
        holder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }

        });

        // 点击查看宝贝详情
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openGoodDetail(goods.getID());
            }
        });

        return convertView;
    }

    private void deleteItem(final int position) {
        Goods goods = getFav(position).getGoods();
        // The dialog gets the goods title and the favourite's ID. Only a confirmation touches the
        // list: the entry at position is removed and the view is refreshed.
        new ConfirmDialog(activity, goods.getTitle(), getFav(position).getID())
                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        favs.remove(position);
                        notifyDataSetChanged();
                    }
                }).show();
    }

    class FavViewHolder {
        private ImageView icon, delButton;
        private TextView name, price, date, source, comment, zan;
    }
}
