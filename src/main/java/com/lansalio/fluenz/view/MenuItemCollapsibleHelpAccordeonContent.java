/*
 * Collapsible help entry whose top row shows a title and whose bottom area shows text from the
 * menu item's first sub-item. A tap does not expand the entry directly. The click handler asks the
 * registered listener to expand or collapse it, according to the item's current flag.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;

public class MenuItemCollapsibleHelpAccordeonContent extends MenuItemCollapsible {

    /**
     * Has no initializer because it is assigned in initializeView during the superclass
     * constructor; a field initializer would run afterwards and overwrite it.
     */
    TextView innerText;

    public MenuItemCollapsibleHelpAccordeonContent(Context context) {
        super(context);
    }

    public MenuItemCollapsibleHelpAccordeonContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuItemCollapsibleHelpAccordeonContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays out the text with a copy of the widget's paint and forces the resulting height. The
     * width is the measured width minus the left and right compound padding; 400 with paddings of
     * 16 and 16 wraps at 368. The view must already be measured, since getMeasuredWidth is 0
     * before that.
     */
    private void refreshInnerTextHeight() {

        TextPaint textPaint = new TextPaint(innerText.getPaint());

        int width = this.getMeasuredWidth() - innerText.getCompoundPaddingLeft() - innerText.getCompoundPaddingRight();
        StaticLayout staticLayout = new StaticLayout(innerText.getText(), textPaint,
                width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.0f, true);

        innerText.setHeight(staticLayout.getHeight());
    }

    @Override
    public void initializeView() {
        super.initializeView();

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflator = (LayoutInflater)getContext().getSystemService(inflater);
        layoutInflator.inflate(R.layout.menu_item_collapsible_top_title, collapsibleItemTop, true);
        collapsibleTitle = (TextView)collapsibleItemTop.findViewById(R.id.menu_item_collapsable_top_title);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setMenuItem must have run, or getMenuItem returns null here. With no listener
                // registered, a tap does nothing.
                if (!getMenuItem().isExpanded()) {
                    if (onCollapsibleStatusChangeListener != null) {
                        onCollapsibleStatusChangeListener.onItemExpanded(MenuItemCollapsibleHelpAccordeonContent.this);
                    }
                } else {
                    if (onCollapsibleStatusChangeListener != null) {
                        onCollapsibleStatusChangeListener.onItemCollapsed(MenuItemCollapsibleHelpAccordeonContent.this);
                    }
                }
            }
        });

        layoutInflator.inflate(R.layout.menu_item_collapsible_bottom_help_accordion_content, collapsibleView, true);
        innerText = (TextView)collapsibleView.findViewById(R.id.menu_item_collapsable_bottom_text);
    }

    public void setInnertext(String text) {
        innerText.setText(text);
    }

    @Override
    public void setMenuItem(MenuItem item) {

        super.setMenuItem(item);

        // An empty sub-item list keeps the earlier bottom content. Otherwise the area is cleared
        // before re-inflating, so repeated calls don't stack copies. Only the first sub-item is
        // shown: with three, the second and third are ignored.
        if (getMenuItem().getSubItems().size() > 0) {
            collapsibleView.removeAllViews();
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflator = (LayoutInflater)getContext().getSystemService(inflater);
            layoutInflator.inflate(R.layout.menu_item_collapsible_bottom_help_accordion_content, collapsibleView, true);
            innerText = (TextView)collapsibleView.findViewById(R.id.menu_item_collapsable_bottom_text);
            MenuSubItem subItem = getMenuItem().getSubItems().get(0);
            setInnertext(subItem.getTitle());

            setTag(item);
            innerText.setTag(subItem);
        }
    }
}
