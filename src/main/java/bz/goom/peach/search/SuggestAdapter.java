/*
 * Supplies search suggestions to a filterable dropdown. Whenever the filter publishes a non-empty
 * text, a SuggestRequest runs through the SpiceManager and its reply replaces mQueries, which
 * getCount, getItem and getView all read.
 */
package bz.goom.peach.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import bz.goom.peach.request.SuggestRequest;
import bz.goom.peach.request.model.Query;
import bz.goom.peach.request.model.QueryList;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Suggestions for the search box: each typed text asks the server for the queries it completes
 * to, and the list shows them when they arrive.
 */
public class SuggestAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final SpiceManager mSpiceManager;
    /**
     * Starts empty so the adapter shows nothing before the first reply, and is replaced whole,
     * never edited.
     */
    private QueryList mQueries = new QueryList();

    public SuggestAdapter(Context context, SpiceManager spiceManager) {
        mContext = context;
        mSpiceManager = spiceManager;
    }

    @Override
    public int getCount() {
        return mQueries.size();
    }

    @Override
    public Query getItem(int position) {
        return mQueries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since suggestions carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_dropdown_item_1line inflates to a TextView, so recycled views can be cast and
        // reused.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        view.setText(getItem(position).getQuery());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread and does no work, leaving the request to publishResults.
                return new FilterResults();
            }

            /**
             * Runs on the main thread, where the request is sent; its answer replaces the list.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or cleared box sends no request and keeps the last list.
                if (constraint == null || constraint.length() == 0) {
                    return;
                }
                final String text = constraint.toString();
                // Every text sends its own request, and whichever reply arrives last sets the
                // list. A null reply clears the list and a failure leaves it as it was.
                mSpiceManager.execute(new SuggestRequest(text), new RequestListener<QueryList>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(QueryList queries) {
                        mQueries = queries == null ? new QueryList() : queries;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text written into the box when a suggestion is picked.
                return ((Query) resultValue).getQuery();
            }
        };
    }
}
