/*
 * Binds a list of Opinion entries to list rows, showing each entry's name, content and creation
 * date, with row views reused through a holder kept in the view tag.
 */
package com.pelvoto.bbbuy.ui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.Opinion;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.util.List;

public class OpinionAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<Opinion> opinions;

    public OpinionAdapter(BaseActivity activity, List<Opinion> list) {
        this.activity = activity;
        this.opinions = list;
    }

    @Override
    public int getCount() {
        return opinions.size();
    }

    public Opinion getOpinion(int position) {
        return opinions.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getOpinion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is null, a new row is inflated and its three text views are cached;
        // otherwise the cached holder is read back from the tag.
        OpinionViewHolder holder = null;
        if (convertView == null) {
            holder = new OpinionViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_opinion_feedback, null);
            holder.title = (TextView) convertView.findViewById(R.id.opinionfeedback_title);
            holder.content = (TextView) convertView.findViewById(R.id.opinionfeedback_content);
            holder.datetime = (TextView) convertView.findViewById(R.id.opinionfeedback_datetime);
            convertView.setTag(holder);
        } else {
            holder = (OpinionViewHolder) convertView.getTag();
        }

        Opinion opinion = opinions.get(position);

        holder.title.setText(opinion.getName());
        holder.content.setText(opinion.getContent());
        // Entries with a positive ID have their date passed through DeviceUtils.formatDate. For an
        // ID of zero or less, the stored date string is shown unchanged.
        if (opinion.getID() > 0) {
            holder.datetime.setText(DeviceUtils.formatDate(opinion.getCreateDate()));
        } else {
            holder.datetime.setText(opinion.getCreateDate());
        }

        return convertView;
    }

    class OpinionViewHolder {
        private TextView title, content, datetime;

    }

}
