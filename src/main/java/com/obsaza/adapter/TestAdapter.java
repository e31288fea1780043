/*
 * Backs a list widget with a list of User objects, inflating row_test for a new row and reusing
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.obsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obsaza.R;
import com.obsaza.model.User;

import java.util.List;

public class TestAdapter extends BaseAdapter {

    public static class ViewHolder {
        ImageView holderImage;
    }

    private Context mContext;
    private List<User> mList;

    public TestAdapter(Context context, List<User> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its row only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        User user = getItem(position);

        // A null convertView means no row can be recycled, so one is inflated and its image view
        // is found once and stored in the tag for later reuse.
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_test, null, false);

            holder.holderImage = convertView.findViewById(R.id.iv_Img);

            convertView.setTag(holder);

        } else {

            ViewHolder holder = (ViewHolder) convertView.getTag();

        }

        return convertView;
    }

}
