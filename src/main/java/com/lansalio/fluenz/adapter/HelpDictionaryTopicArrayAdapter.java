/*
 * Shows a list of string pairs as HelpDictionaryTopicItem rows. getView takes the pair at a
 * position, and either refreshes a recycled row through configureView or builds a new row through
 * createView, which also calls configureView; so every row shown has been refreshed with its
 * current pair.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lansalio.fluenz.view.HelpDictionaryTopicItem;

import java.util.ArrayList;

public class HelpDictionaryTopicArrayAdapter extends ArrayAdapter<Pair<String,String>> {

    private ArrayList<Pair<String,String>> pairs;

    public HelpDictionaryTopicArrayAdapter(Context context, int textViewResourceId,
                                           ArrayList<Pair<String,String>> pairs) {
        super(context, textViewResourceId, pairs);
        this.pairs = pairs;
    }

    public void configureView(View view, Pair<String,String> pair){
        // The cast holds for rows made by createView; any other kind of view passed in would throw
        // ClassCastException.
        HelpDictionaryTopicItem itemView = (HelpDictionaryTopicItem) view;
        itemView.refreshItemInfo(pair);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // The pair is read from the list given to the constructor, by position.
        Pair<String,String> pair = pairs.get(position);

        if (view == null){
            view = createView(pair);
        }
        else {
            configureView(view, pair);
        }

        return view;
    }

    public View createView(Pair<String,String> pair){
        HelpDictionaryTopicItem view = new HelpDictionaryTopicItem(getContext());
        configureView(view, pair);
        return view;
    }
}
