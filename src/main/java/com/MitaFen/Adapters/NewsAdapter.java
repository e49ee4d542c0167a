/*
 * Feeds an array of ItemNews to a list or grid view, one row per item, binding each item's title
 * and text into an item_news row.
 */
package com.MitaFen.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MitaFen.Model.ItemNews;
import com.MitaFen.R;

public class NewsAdapter extends BaseAdapter {

    private Activity activity;
    private ItemNews[] items;

    public NewsAdapter(Activity activity, ItemNews[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override public int getCount() {
        // The array must be non-null, and its length is the row count.
        return items.length;
    }

    @Override public ItemNews getItem(int position) {
        return items[position];
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its two texts are overwritten. Otherwise a new
        // row is inflated without attaching it, since the view itself adds it to parent.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_news, parent, false);
        ((TextView) view.findViewById(R.id.news_title)).setText(items[position].title);
        ((TextView) view.findViewById(R.id.news_text)).setText(items[position].text);
        return view;
    }
}
