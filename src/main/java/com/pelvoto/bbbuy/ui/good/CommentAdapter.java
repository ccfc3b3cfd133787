/*
 * Shows goods comments in a list view, one inflated row per comment with user, formatted date and
 * text.
 */
package com.pelvoto.bbbuy.ui.good;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.GoodsComment;
import com.pelvoto.bbbuy.utils.BaseActivity;
import com.pelvoto.bbbuy.utils.DeviceUtils;

import java.util.List;

/**
 * Comment rows: user, date and text. The list is kept by reference.
 */
public class CommentAdapter extends BaseAdapter {

    private BaseActivity activity;
    /**
     * The list is shared by reference, so changes made through the caller's reference show up once
     * the adapter is notified. The count always follows the list's current size.
     */
    private List<GoodsComment> comments;

    public CommentAdapter(BaseActivity activity, List<GoodsComment> list) {
        this.activity = activity;
        this.comments = list;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view offers no recycled row. A reused row keeps its
        // views and gets new text below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_comment, null);
        }
        GoodsComment comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.comment_user)).setText(comment.getUserName());
        ((TextView) convertView.findViewById(R.id.comment_date)).setText(DeviceUtils.formatDate(comment.getCreateDate()));
        ((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.getContent());
        return convertView;
    }
}
