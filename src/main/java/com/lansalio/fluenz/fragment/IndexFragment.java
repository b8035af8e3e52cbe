/*
 * Builds a flat list of session rows for one language. Each row points at a header made for its
 * level, and FlexibleAdapter shows the rows grouped under those headers. The language comes from
 * an ordinal in the arguments, which maps to a LanguageDescription name compared with each
 * language's id. Text in the search box is passed to the adapter's filter. A tap on a row finds
 * the row's level again, writes the selection into UserSessionData and then tells the host.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.IndexContentItem;
import com.lansalio.fluenz.adapter.IndexHeaderItem;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.Session;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.queries.SessionQueries;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The index of a language: every session of every level under its level's header, with what it
 * teaches; the search box keeps the sessions whose contents hold all the words typed. A session
 * that can be opened leads to its level's session menu.
 */
public class IndexFragment extends Fragment {

    private static final String LANGUAGE_ORDINAL = "languageOrdinal";

    private FlexibleAdapter<IFlexible> adapter;

    /**
     * The Long is unboxed by putLong, so null throws. The value must be a valid index into
     * LanguageDescription.values().
     */
    public static IndexFragment newInstance(Long languageOrdinal) {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putLong(LANGUAGE_ORDINAL, languageOrdinal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // For example, ordinal 2 selects the third constant, and its name is compared with
        // getFluenzId in buildItems.
        String languageFluenzId = LanguageDescription.values()[(int) getArguments().getLong(LANGUAGE_ORDINAL)].name();
        // No listeners are passed to the constructor, and the third argument turns on stable ids.
        adapter = new FlexibleAdapter<>(buildItems(languageFluenzId), null, true);
        // Only content items are in the list; the headers are reached through each item's header.
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View v, int position) {
                IFlexible item = adapter.getItem(position);
                if (item instanceof IndexContentItem) {
                    openSession((IndexContentItem) item);
                }
                // Returns true for every tap, headers included, though only content items open a
                // session.
                return true;
            }
        });
        RecyclerView list = view.findViewById(R.id.index_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.index_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before filtering, so spaces alone act like an empty box.
                adapter.setFilter(s.toString().trim());
                adapter.filterItems();
            }
        });
        return view;
    }

    private List<IFlexible> buildItems(String languageFluenzId) {
        List<IFlexible> items = new ArrayList<>();
        // The prefix is read once, outside the loops.
        String sessionText = DApplication.getStringFrom(R.string.session_menu_session);
        for (Language language : UserSessionData.getInstance().getUserLanguages()) {
            // Languages of the user other than the requested one are skipped.
            if (!language.getFluenzId().equals(languageFluenzId)) {
                continue;
            }
            for (Level level : language.getLevels()) {
                // The header id is the level id as a string; openSession matches it again. The
                // title reads, for example, "<language title> <level label> 2".
                IndexHeaderItem header = new IndexHeaderItem(level.getId().toString(),
                        language.getTitle() + " " + DApplication.getStringFrom(R.string.level_label) + " " + level.getNumber(),
                        level.getNumber(), level.getZip(), level.isActive());
                Cursor cursor = SessionQueries.getSessionsByLevelIdList(level.getId()).executeQuery(getActivity());
                // When the query returns no cursor, the level adds no rows.
                if (cursor == null) {
                    continue;
                }
                while (cursor.moveToNext()) {
                    Session session = CursorUtil.extractSessionInfoFromCursor(cursor);
                    // Intro and conclusion sessions keep their bare title; the others get the
                    // prefix, for example "Session 5".
                    String title = session.isIntroConclusion() ? session.getTitle() : sessionText + " " + session.getTitle();
                    items.add(new IndexContentItem(header, language, session, title));
                }
                // The cursor is closed after each level, before the next query.
                cursor.close();
            }
        }
        return items;
    }

    /** Opens the session's level, as the main menu does, when the level is owned or the session is a trial. */
    private void openSession(IndexContentItem item) {
        Session session = item.getSession();
        IndexHeaderItem header = item.getHeader();
        // The level is matched by comparing its id as a string with the header's id.
        for (Level level : item.getLanguage().getLevels()) {
            if (!level.getId().toString().equals(header.getId())) {
                continue;
            }
            // The session opens when its level is active, or when trials are on and the session is
            // a trial. Otherwise the tap does nothing.
            if (!level.isActive() && !(DApplication.getInstance().isTrialsActive() && session.isTrial())) {
                return;
            }
            UserSessionData data = UserSessionData.getInstance();
            data.setLanguageId(item.getLanguage().getFluenzId());
            data.setLanguageFluenzId(item.getLanguage().getFluenzId());
            data.setLanguageTitle(item.getLanguage().getTitle());
            data.setLevelId(level.getId().toString());
            data.setLevelFluenzId(level.getFluenzId());
            data.setLevelZipUrl(level.getZip());
            // The level title stored here is the level's number.
            data.setLevelTitle(level.getNumber());
            ((MainMenuFragment.MainMenuListener) getActivity()).onLevelActivated(level.getId(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
}
