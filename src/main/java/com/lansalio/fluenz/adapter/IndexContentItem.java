/*
 * A session entry in a sectioned FlexibleAdapter list, grouped under an IndexHeaderItem. The
 * constructor turns the session's pipe-separated content into bullet lines. filter matches that
 * text against search words, ignoring case and accents. bindViewHolder shows the title and the
 * highlighted contents, and shows or hides a lock depending on the header's active flag and the
 * trial state. Two items are equal when their session ids match.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;
import android.widget.TextView;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.domain.Session;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.utils.FlexibleUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.Normalizer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexContentItem extends AbstractSectionableItem<IndexContentItem.ContentHolder, IndexHeaderItem> implements IFilterable<String> {

    /**
     * This bullet is the prefix for each content line, and it is also the text passed to
     * highlightText when binding.
     */
    private static final String LIST_I = "•";

    private String mId;
    private Language mLanguage;
    private Session mSession;
    private String mTitle;
    private String mContents;

    public IndexContentItem(IndexHeaderItem header, Language language, Session session, String title) {
        super(header);
        // equals and hashCode depend on this id, so a null id makes both throw
        // NullPointerException.
        this.mId = session.getFluenzId();
        this.mSession = session;
        this.mLanguage = language;
        this.mTitle = title;
        if (session.getContent() != null) {
            // For example, content " a | b|c " is trimmed to "a | b|c", and each pipe with the
            // spaces around it becomes a new bullet line, giving "• a\n• b\n• c". If the session
            // has no content, mContents stays null.
            this.mContents = LIST_I + " " + session.getContent().trim().replaceAll("\\s*\\|\\s*", "\n" + LIST_I + " ");
        }
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof IndexContentItem) {
            IndexContentItem inItem = (IndexContentItem) inObject;
            // Only the session id counts, so items under different headers or with different
            // titles are still equal if their ids match; hashCode follows the same rule.
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    /**
     * Each word becomes a lookahead over the whole remaining text, so joining several of them
     * requires every word to appear, in any order. Quoting makes characters such as "." or "("
     * match literally.
     */
    private String getRegex(String word) {
        // The word is matched literally
        return "(?=.*" + Pattern.quote(word) + ".*)";
    }

    private static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    @Override
    public boolean filter(String constraint) {
        // An empty constraint, or one that starts with whitespace, yields an empty word; its
        // lookahead matches any text, so that word does not narrow the result.
        String[] words = constraint.split("\\s+");
        String regex = "";

        for (String word : words) {
            regex += getRegex(word);
        }

        // Accents are stripped from both the pattern and the text, and case is ignored, so "cafe"
        // finds "Café". DOTALL lets ".*" run across the newlines between bullet lines.
        Pattern pattern = Pattern.compile(removeDiacriticalMarks(regex), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        // An item built without content and with no later setContents call is matched against
        // empty text.
        Matcher matcher = pattern.matcher(removeDiacriticalMarks(mContents != null ? mContents : ""));
        // find is used instead of matches: the lookaheads succeed at the first position whenever
        // every word occurs somewhere in the text.
        boolean result = matcher.find();

        DLog.d("TRACK", mContents + "\nmatch with: " + regex + " - " + result);

        return result;
    }

    public String getContents() {
        return mContents;
    }

    public String getId() {
        return mId;
    }

    public Language getLanguage() {
        return mLanguage;
    }

    public Session getSession() {
        return mSession;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.index_item_session;
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ContentHolder holder, int position, List payloads) {
        holder.title.setText(mTitle);
        // Passing the bullet as the search text colours each bullet marker with the red colour
        // resource.
        FlexibleUtils.highlightText(holder.contents,
                mContents,
                LIST_I,
                DApplication.getColorFrom(R.color.fluenz_red));
        holder.title.setEnabled(isEnabled());
        // The lock overlay shows only for an inactive header, unless trials are active and the
        // session is a trial.
        if (!getHeader().isActive()
                && !(DApplication.getInstance().isTrialsActive() && getSession().isTrial())) {
            holder.lockOverlay.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        else {
            // Both views are hidden explicitly because holders are reused, and a holder last bound
            // to a locked item would otherwise keep the lock visible.
            holder.lockOverlay.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The view ids looked up here must exist in index_item_session; a missing id leaves that field
     * null, and binding would then throw.
     */
    public class ContentHolder extends FlexibleViewHolder {
        public TextView title;
        public TextView contents;
        public View lockOverlay;
        public View lockIcon;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.index_header);
            contents = view.findViewById(R.id.index_session_content);
            lockOverlay = view.findViewById(R.id.lockOverlay);
            lockIcon = view.findViewById(R.id.lockIcon);
        }
    }

    /**
     * The text is stored exactly as given, with no bullet formatting; filter and bindViewHolder
     * both use it in that form.
     */
    public void setContents(String contents) {
        mContents = contents;
    }

    /**
     * Changing the id changes equals and hashCode, so an item already stored in a hash-based
     * collection will no longer be found by lookup.
     */
    public void setId(String id) {
        mId = id;
    }

    public void setLanguage(Language language) {
        mLanguage = language;
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
