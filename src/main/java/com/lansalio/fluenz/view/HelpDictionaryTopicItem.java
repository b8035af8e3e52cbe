/*
 * Row view that inflates a title-and-text layout into itself and fills it from a pair of strings.
 * Each constructor calls initializeView to inflate the layout and look up both text views.
 * refreshItemInfo then shows pair.first as the title and pair.second as the body, and keeps the
 * pair.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;

public class HelpDictionaryTopicItem extends RelativeLayout {

    TextView mTitle;
    TextView mText;
    Pair<String, String> mHelpItem;

    public HelpDictionaryTopicItem(Context context) {
        super(context);

        initializeView();
    }

    public HelpDictionaryTopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeView();
    }

    public HelpDictionaryTopicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initializeView();
    }

    public void initializeView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.fragment_drill_controller_menu_help_dictionary_item, this,
                true);

        mTitle = (TextView) this
                .findViewById(R.id.drill_controller_menu_help_dictionary_topic_item_title);
        mText = (TextView) this
                .findViewById(R.id.drill_controller_menu_help_dictionary_topic_item_text);
    }

    /**
     * Relies on initializeView, which every constructor runs. helpItem must be non-null, because
     * its fields are read directly.
     */
    public void refreshItemInfo(Pair<String, String> helpItem) {
        this.mTitle.setText(helpItem.first);
        this.mText.setText(helpItem.second);
        this.mHelpItem = helpItem;
    }
}
