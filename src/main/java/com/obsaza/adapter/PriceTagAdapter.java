/*
 * Shows a list of price tags, each a price and a period label, in rows that ignore clicks and
 * selection because areAllItemsEnabled and isEnabled both return false. Rows are inflated once
 * from the horizontal price-tag layout and reused through a cached ViewHolder tag, then filled
 * with the tag's price and label.
 */
package com.obsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.obsaza.R;
import com.obsaza.core.PriceTag;

import java.util.List;

public class PriceTagAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Caller's list held by reference; the adapter has no method to change it.
     */
    private List<PriceTag> mList;

    public PriceTagAdapter(Context context, List<PriceTag> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, marks every row disabled, so the list never reports clicks or
        // selection for any position.
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PriceTag getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        PriceTag obj = getItem(position);

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and not attached; the row is returned as is.
            vi = inflater.inflate(R.layout.layout_price_tag_horizontal, null, false);
            holder.price = vi.findViewById(R.id.currency_price);
            holder.label = vi.findViewById(R.id.period);
            vi.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        holder.price.setText(obj.getPrice());
        holder.label.setText(obj.getLabel());

        return vi;
    }

    public static class ViewHolder {
        /**
         * The price uses the auto_fit_textview library's view, which shrinks its text to fit the
         * space it has.
         */
        AutoResizeTextView price;
        TextView label;
    }
}
