/*
 * Flattens a glossary map of section keys to word lists into one list grouped by sorted key, and
 * feeds it to a sticky-header list view with section indexing and text filtering. The constructor
 * sorts the non-empty keys into mSectionHeaders and joins their lists in that order into
 * mWordParsers, which is also kept as mWordParsersOriginal. Rows, headers and section lookups all
 * read mWordParsers. The filter searches the original list and swaps mWordParsers for its result,
 * so every position-based method follows the filtered list while the section array stays fixed.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.parser.WordParser;
import com.lansalio.fluenz.view.RobotoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WordsAdapter extends ArrayAdapter<WordParser> implements StickyListHeadersAdapter,
        SectionIndexer, Filterable {
    /**
     * Map from section key to its words, as passed to the constructor; may be null.
     */
    private HashMap<String, ArrayList<WordParser>> mGlossary;
    /**
     * List currently shown; the filter replaces it as a whole and never edits it in place.
     */
    private ArrayList<WordParser> mWordParsers;
    /**
     * Full list built in the constructor; the filter always searches this one and returns it
     * unchanged for an empty query.
     */
    private ArrayList<WordParser> mWordParsersOriginal;
    private LayoutInflater inflater;
    /**
     * Sorted keys of the non-empty glossary entries, fixed after construction; used both as
     * SectionIndexer sections and to order the flattened list.
     */
    private String[] mSectionHeaders;
    /**
     * Created lazily by getFilter and reused on later calls.
     */
    private WordsAdapter.WordParserFilter mFilter;

    public WordsAdapter(Context context, HashMap<String, ArrayList<WordParser>> glossary) {
        // Resource id 0 is passed because getView inflates its own layouts instead of relying on
        // ArrayAdapter to do it.
        super(context, 0);
        inflater = LayoutInflater.from(context);
        mWordParsers = new ArrayList<>();
        mGlossary = glossary;

        // Only keys with at least one word become sections, so an empty list never gets a section
        // entry.
        if (mGlossary != null && mGlossary.keySet().size() > 0) {
            Set<String> keys = mGlossary.keySet();
            List<String> temp = new ArrayList<>();

            for (String key : keys)
                if (mGlossary.get(key).size() > 0)
                    temp.add(key);

            mSectionHeaders = new String[temp.size()];
            mSectionHeaders = temp.toArray(mSectionHeaders);
            // Natural String order compares UTF-16 code units, so uppercase sorts before
            // lowercase; for example keys "a" and "B" come out as B, a.
            Arrays.sort(mSectionHeaders, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return (lhs).compareTo(rhs);
                }
            });
        } else
            mSectionHeaders = new String[0];

        // Lists are appended in sorted key order, so the words of one key stay contiguous, each in
        // the order its own list holds.
        if (mGlossary != null) {
            mWordParsers = new ArrayList<>();
            for (String key : mSectionHeaders)
                mWordParsers.addAll(mGlossary.get(key));
        } else mWordParsers = new ArrayList<>();

        // Both fields point to the same list object until the first filter result is published.
        mWordParsersOriginal = mWordParsers;
    }

    @Override
    public int getCount() {
        return mWordParsers.size();
    }

    @Override
    public WordParser getItem(int position) {
        return mWordParsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a word across filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        WordsAdapter.ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; a recycled view already
        // carries its ViewHolder in its tag, which saves the findViewById lookups.
        if (convertView == null) {
            holder = new WordsAdapter.ViewHolder();

            view = inflater.inflate(R.layout.word_item, parent, false);
            holder.original = (RobotoTextView) view.findViewById(R.id.word_original);
            holder.translation = (RobotoTextView) view.findViewById(R.id.word_translation);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (WordsAdapter.ViewHolder) view.getTag();
        }
        holder.original.setText(mWordParsers.get(position).getName());
        holder.translation.setText(mWordParsers.get(position).getTranslation());
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        WordsAdapter.HeaderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new WordsAdapter.HeaderViewHolder();
            view = inflater.inflate(R.layout.word_header, parent, false);
            holder.text = (RobotoTextView) view.findViewById(R.id.word_header_letter);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (WordsAdapter.HeaderViewHolder) view.getTag();
        }
        //set header text as first char in name
        String headerText = mWordParsers.get(position).getStrippedName().subSequence(0, 1).charAt(0) + "";
        holder.text.setText(headerText);
        return view;
    }

    /**
     * Widening the char to long gives words with the same first stripped character one header, so
     * "apple" and "axe" both get 97, the code of 'a'. Case is kept, so "Apple" gets 65 and a
     * separate header. Stripped names must be non-empty, or subSequence(0, 1) throws
     * IndexOutOfBoundsException.
     */
    @Override
    public long getHeaderId(int position) {
        //return the first character of the stripped name as ID because this is what headers are based upon
        return mWordParsers.get(position).getStrippedName().subSequence(0, 1).charAt(0);
    }

    @Override
    public String[] getSections() {
        // Returns the array fixed at construction, even while a filter is active.
        return mSectionHeaders;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first shown word whose stripped name starts with the section key's
        // first character. For sections ["A","B"] and shown words Apple, Bean, Bread, section 1
        // maps to position 1. If nothing matches, as after filtering a section away, position 0 is
        // returned.
        for (int i = 0; i < this.getCount(); i++) {
            WordParser word = getItem(i);
            char firstChar = word.getStrippedName().charAt(0);
            if (firstChar == mSectionHeaders[section].charAt(0)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        WordParser word = getItem(position);
        String letter = word.getStrippedName();
        // Keys are checked in order and the first one whose first character matches wins, so keys
        // "Ba" and "Be" would both resolve to the earlier one; 0 is returned when none match.
        for (int i = 0; i < mSectionHeaders.length; i++) {
            if (mSectionHeaders[i].charAt(0) == letter.charAt(0)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new WordParserFilter();

        return mFilter;
    }

    /**
     * Caches the two text views of one inflated row and is stored as that row's tag;
     * HeaderViewHolder does the same for a header.
     */
    public class ViewHolder {
        TextView original;
        TextView translation;
    }

    public class HeaderViewHolder {
        TextView text;
    }

    /**
     * Android Filter runs performFiltering on a worker thread and then delivers its result to
     * publishResults on the UI thread.
     */
    public class WordParserFilter extends Filter {
        private WordParserFilter() {
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new Filter.FilterResults();

            // A null or empty query restores the full original list instead of producing an empty
            // one.
            if (constraint == null || constraint.length() == 0) {
                results.values = mWordParsersOriginal;
                results.count = mWordParsersOriginal.size();
            } else {
                List<WordParser> resultado = new ArrayList<>();
                String aux = constraint.toString();

                // Accents are removed from the query and both sides are upper-cased, so the query
                // "café" becomes "CAFE" and matches a stripped name such as "cafeteria" as a
                // substring.
                String target = StringUtils.stripAccents(aux);
                // A word is kept when the query appears anywhere in its stripped name or its
                // stripped translation, and kept words stay in their original order.
                for (WordParser original : mWordParsersOriginal)
                    if (original.getStrippedName().toUpperCase().contains(target.toUpperCase())
                            || original.getStrippedTranslation().toUpperCase().contains(target.toUpperCase()))
                        resultado.add(original);

                results.values = resultado;
                results.count = resultado.size();
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The result replaces the shown list by reference, and for an empty query that is the
            // original list itself. notifyDataSetChanged then makes the list view read counts,
            // rows and headers again.
            mWordParsers = (ArrayList<WordParser>) results.values;
            notifyDataSetChanged();
        }
    }
}
