/*
 * Shows an array of ItemNews in a grid through NewsAdapter. The items and activity arrive through
 * the two-argument constructor. onCreateView only inflates fragment_news and finds the grid;
 * onActivityCreated, which runs after it, builds the adapter and routes taps to onGridItemClick.
 */
package com.MitaFen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.MitaFen.Adapters.NewsAdapter;
import com.MitaFen.Model.ItemNews;

public class NewsFragment extends Fragment {

    ItemNews[] gridItems = {};
    private NewsAdapter mGridAdapter;
    private Activity activity;
    private GridView mGridView;

    public NewsFragment() {
    }

    /**
     * The values live only in fields, not in the arguments Bundle. An instance made by the
     * no-argument constructor, as when the framework recreates the fragment, has a null activity
     * and an empty array, so no adapter is set.
     */
    public NewsFragment(ItemNews[] gridItems, Activity activity) {
        this.gridItems = gridItems;
        this.activity = activity;

    }

    @Override public void onCreate(Bundle savedParams) {
        super.onCreate(savedParams);

    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedParams) {

        View view = inflater.inflate(R.layout.fragment_news, container,
                false);

        mGridView = view.findViewById(R.id.gridView);
        return view;
    }

    @Override public void onActivityCreated(Bundle savedParams) {
        super.onActivityCreated(savedParams);
        if(activity != null) {
            mGridAdapter = new NewsAdapter(activity, gridItems);

            if (mGridView != null) {
                mGridView.setAdapter(mGridAdapter);
            }

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    onGridItemClick((GridView)parent, v, position, id);
                }
            });
        }
    }

    /**
     * Receives the tapped position from the grid listener. The body is empty here; being public
     * and non-final, it can be overridden.
     */
    public void onGridItemClick(GridView g, View v, int position, long id) {

    }

}
