package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.GridData;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.domain.FlashcardTemplate;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.Session;
import com.lansalio.fluenz.persistence.observable.SessionObservable;
import com.lansalio.fluenz.view.FlashcardSelectionGrid;
import com.lansalio.fluenz.view.TypeModeSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Four-page wizard pager: language, level, sessions, then type and mode. Pages are built lazily in
 * instantiateItem and kept in fields, so a page keeps its selection when the pager destroys and
 * re-creates its view.
 */
public class FlashcardTemplateAdapter extends PagerAdapter {
    /**
     * Must match the number of cases handled in instantiateItem and canPageContinue (0 to 3).
     */
    private final int mPageCount = 4;
    private Context mContext;
    private FlashcardSelectionGrid mLevelSelectionPage;
    private FlashcardSelectionGrid mLanguageSelectionPage;
    private FlashcardSelectionGrid mSessionsSelectionPage;
    private TypeModeSelection mTypeModeSelectionPage;
    private FlashcardTemplate mFlashcardTemplate;
    private FlashcardControl mControl;

    public FlashcardTemplateAdapter(Context context, FlashcardControl control) {
        super();
        mContext = context;
        mControl = control;
        mFlashcardTemplate = new FlashcardTemplate();
    }

    /**
     * Clears the selections of the language, level and sessions pages and drops the type & mode
     * page.
     */
    public void clearSelection() {
        if (mLevelSelectionPage != null) {
            if (mLevelSelectionPage.getAdapter() != null) {
                mLevelSelectionPage.getAdapter().clearSelection();
            }
            // Resetting the parent selection makes the next loadLevelPage or loadSessionsPage
            // rebuild its grid, instead of returning early because the same language or level is
            // still cached.
            mLevelSelectionPage.setParentSelection(null);
        }

        if (mSessionsSelectionPage != null) {
            if (mSessionsSelectionPage.getAdapter() != null) {
                mSessionsSelectionPage.getAdapter().clearSelection();
            }
            mSessionsSelectionPage.setParentSelection(null);
        }

        if (mLanguageSelectionPage != null && mLanguageSelectionPage.getAdapter() != null) {
            mLanguageSelectionPage.getAdapter().clearSelection();
        }

        // The type and mode page is dropped rather than cleared, so instantiateItem builds a fresh
        // TypeModeSelection the next time page 3 is shown.
        mTypeModeSelectionPage = null;
    }

    /**
     * Gets a flashcard template that corresponds with the contents of the pager
     */
    public FlashcardTemplate getFlashcardTemplate() {
        // Sessions are rebuilt from the current grid selection on every call, so sessions
        // deselected since the last call do not linger in the reused template.
        mFlashcardTemplate.clearSessions();
        // Precondition: the sessions and type/mode pages must already exist, or this throws
        // NullPointerException. Language and level ids come from loadLevelPage and
        // loadSessionsPage.
        List<GridData> sessionList = mSessionsSelectionPage.getAdapter().getSelection();
        for (GridData session : sessionList) {
            mFlashcardTemplate.addSession(((Session) session.getValue()).getFluenzId());
        }

        mFlashcardTemplate.setMode(mTypeModeSelectionPage.getSelectedMode());
        mFlashcardTemplate.setType(mTypeModeSelectionPage.getSelectedType());

        return mFlashcardTemplate;
    }

    /**
     * Specifies if a certain page is ready to advance to the next page from a selection.
     */
    public boolean canPageContinue(int position) {
        // Pages 0 to 2 need at least one selected grid item. Page 3 always allows continuing, and
        // any other position never does.
        switch (position) {
            case 0:
                return mLanguageSelectionPage != null
                        && mLanguageSelectionPage.getAdapter() != null
                        && mLanguageSelectionPage.getAdapter().getSelection().size() > 0;
            case 1:
                return mLevelSelectionPage != null
                        && mLevelSelectionPage.getAdapter() != null
                        && mLevelSelectionPage.getAdapter().getSelection().size() > 0;
            case 2:
                return mSessionsSelectionPage != null
                        && mSessionsSelectionPage.getAdapter() != null
                        && mSessionsSelectionPage.getAdapter().getSelection().size() > 0;
            case 3:
                return true;
        }

        return false;
    }

    ///region Static

    /**
     * Helper method that populates the sessions page of a flashcard template once the session
     * grid data has been built.
     *
     * @param adapter interface that contains the sessions grid view
     * @param level   parameter related to the flashcard template indicating the level
     *                associated to the template
     * @param input   grid data built from the sessions of the level
     */
    public static void populateSessionsPage(FlashcardTemplateAdapter adapter, Level level, List input) {
        // Static so that a subscriber outside this class can fill the page once the asynchronous
        // session query finishes. It writes the adapter's private page fields directly.
        adapter.mSessionsSelectionPage.setAdapter(SelectionGridAdapter.getNumericAdapter(adapter.mContext, adapter.mControl, input, true));
        adapter.mSessionsSelectionPage.hideLoading();
        adapter.mSessionsSelectionPage.showGrid();
        // Set after the grid is filled, so loadSessionsPage skips reloading when the same level is
        // chosen again.
        adapter.mSessionsSelectionPage.setParentSelection(level);
    }

    /**
     * Helper method to create the grid based on a list of session data
     * @param input Data for the session
     * @return GridData list, skipping intro/conclusion sessions
     */
    public static List buildSessionGridData(List input) {
        List<GridData> result = new ArrayList<>();

        for (Session session : (List<Session>) input) {

            DLog.d("TRACK", "Session name: " + session.getLevelId() + " " + session.getTitle());

            // Intro and conclusion sessions never appear in the grid, so they cannot be selected
            // for a template.
            if (session.isIntroConclusion()) {
                continue;
            }

            GridData data = new GridData();
            String sequence = session.getSequence().trim();

            // Make sure the number is at least 2 numbers long.
            while (sequence.length() < 2) {
                // Pads with leading zeros, for example "7" becomes "07" and "12" stays "12". An
                // empty sequence becomes "00".
                sequence = "0" + sequence;
            }

            data.setLabel(sequence);
            data.setActive(true);
            data.setValue(session);
            data.setChecked(false);
            result.add(data);
        }

        return result;
    }
    /// endregion

    /// region Private methods
    private void loadLanguagePage() {
        // The grid is built only once. Later calls keep the existing grid and its selection.
        if (mLanguageSelectionPage == null) {
            mLanguageSelectionPage = new FlashcardSelectionGrid(mContext);
            mLanguageSelectionPage.setTitle(R.string.choose_language_title);

            List<GridData> languageList = new ArrayList<>();

            // The shared list from UserSessionData is sorted in place, so its order changes for
            // every other holder of that list.
            ArrayList<Language> languages = UserSessionData.getInstance().getUserLanguages();

            // Sorting is implemented so that active languages appear first and then languages are
            // sorted alphabetically based on their title
            Collections.sort(languages, new Comparator<Language>() {
                @Override
                public int compare(Language language1, Language language2) {
                    Boolean lang1active = language1.isActive();
                    Boolean lang2active = language2.isActive();

                    // Negated so that active (true) languages sort before inactive ones.
                    // Boolean.compareTo puts false first.
                    int activeResult = -lang1active.compareTo(lang2active);
                    if (activeResult != 0) {
                        return activeResult;
                    }
                    else {
                        DLog.e("TRACK", "title/name: " + language1.getTitle()+"/"+language1.getLanguageName());
                        return language1.getTitle().compareToIgnoreCase(language2.getTitle());
                    }
                }
            });

            for (Language language : languages) {
                GridData data = new GridData();
                // valueOf throws IllegalArgumentException if the language's Fluenz id has no
                // matching LanguageDescription constant.
                LanguageDescription description = LanguageDescription.valueOf(language.getFluenzId());

                data.setLabel(description.getName());
                data.setBackgroundResid(description.getImageResid());
                data.setActive(language.isActive());
                data.setValue(language);
                data.setChecked(false);
                languageList.add(data);
            }

            mLanguageSelectionPage.setAdapter(SelectionGridAdapter.getImageAdapter(mContext, mControl, languageList));
            mLanguageSelectionPage.hideLoading();
            mLanguageSelectionPage.showGrid();
        }
    }

    /**
     * Populates the list of levels in the selected grid. Should be executed when moving from
     * language selection to level selection.
     *
     * @param language Language selected by the user
     */
    private void loadLevelPage(Language language) {
        // A reference comparison: the grid is reloaded only when a different Language object is
        // selected.
        if (mLevelSelectionPage.getParentSelection() != null && mLevelSelectionPage.getParentSelection() == language) {
            // It's the same selection as the currently selected parameter, no need to reload levels
            return;
        }

        mFlashcardTemplate.setLanguageFluenzId(language.getFluenzId());
        mLevelSelectionPage.setLocationIndicator(LanguageDescription.valueOf(language.getFluenzId()).getName());
        mLevelSelectionPage.hideGrid();
        mLevelSelectionPage.showLoading();

        List<GridData> result = new ArrayList<>();
        for (Level level : language.getLevels()) {
            GridData data = new GridData();
            data.setLabel(level.getNumber());
            data.setActive(level.isActive());
            data.setValue(level);
            data.setChecked(false);
            result.add(data);
        }

        // The final false argument differs from the true passed for the sessions grid in
        // populateSessionsPage.
        mLevelSelectionPage.setAdapter(SelectionGridAdapter.getNumericAdapter(mContext, mControl, result, false));
        mLevelSelectionPage.hideLoading();
        mLevelSelectionPage.showGrid();
        // Recorded last, so that the early return in this method applies only to a level grid that
        // was fully built.
        mLevelSelectionPage.setParentSelection(language);
    }

    /**
     * When a level is selected, queries the list of sessions corresponding to that level and
     * dynamically populates the list in the session page.
     *
     * @param level Level selected by the user
     */
    private void loadSessionsPage(final Level level) {
        if (mSessionsSelectionPage.getParentSelection() != null && mSessionsSelectionPage.getParentSelection() == level) {
            // It's the same selection as the currently selected parameter, no need to reload sessions
            return;
        }

        mFlashcardTemplate.setLevelFluenzId(level.getFluenzId());
        // Builds on the level page's location text, so that text must already be set by
        // loadLevelPage.
        mSessionsSelectionPage.setLocationIndicator(mLevelSelectionPage.getLocationText() + " | " +
                DApplication.getStringFrom(R.string.level_label) + " " + level.getNumber());
        mSessionsSelectionPage.hideGrid();
        mSessionsSelectionPage.showLoading();

        // The query runs on the io scheduler and results are delivered on the main thread, where
        // FlashcardListConsumer updates the views. Until then the page shows the loading
        // indicator.
        SessionObservable.getSessionsFrom(mContext, level.getId())
            .map(new FlashcardListMapper())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new FlashcardListConsumer(this, level));
    }


    private void loadTypeModePage(final List<GridData> input) {
        int sessionQty = input.size();

        // With exactly one session, the plural count argument becomes that session's title parsed
        // as an integer. This throws NumberFormatException if the title is not numeric. The plural
        // form is still chosen by input.size().
        if (input.size() == 1) {
            GridData selection = input.get(0);
            sessionQty = Integer.valueOf(((Session) selection.getValue()).getTitle());
        }

        // Needs mTypeModeSelectionPage to exist. It is created only when the pager instantiates
        // page 3.
        mTypeModeSelectionPage.setLocationIndicator(mSessionsSelectionPage.getLocationText() + " | " +
                DApplication.getQuantityString(R.plurals.session_indicator_label, input.size(), sessionQty));
    }

    /// endregion

    /// region Callbacks
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is its own root view, which is the object returned by instantiateItem.
        return view == o;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page shown is defined by the position parameter.
        ConstraintLayout root = null;

        switch (position) {
            case 0:
                // Language selection page
                loadLanguagePage();
                root = mLanguageSelectionPage;
                break;
            case 1:
                // Level selection page
                if (mLevelSelectionPage == null) {
                    mLevelSelectionPage = new FlashcardSelectionGrid(mContext);
                    mLevelSelectionPage.setTitle(R.string.choose_level_title);
                }

                root = mLevelSelectionPage;
                break;
            case 2:
                // Session selection page
                if (mSessionsSelectionPage == null) {
                    mSessionsSelectionPage = new FlashcardSelectionGrid(mContext);
                    mSessionsSelectionPage.setTitle(R.string.choose_sessions_title);
                }

                root = mSessionsSelectionPage;
                break;
            case 3:
                // Type & mode selection
                if (mTypeModeSelectionPage == null) {
                    mTypeModeSelectionPage = new TypeModeSelection(mContext);
                }

                root = mTypeModeSelectionPage;
                break;
        }

        if (root != null) {
            container.addView(root);
        }

        // Returns null for a position outside 0 to 3. isViewFromObject then matches no view.
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /// endregion

    public void loadPage(int newPosition) {
        // Call this on moving to newPosition. Each case reads the previous page's selection to
        // fill the target page. Only the first selected language or level is used.
        switch (newPosition) {
            case 1:
                List<GridData> languageSelection = mLanguageSelectionPage.getAdapter().getSelection();
                if (languageSelection.size() > 0) {
                    loadLevelPage((Language)languageSelection.get(0).getValue());
                }

                break;
            case 2:
                List<GridData> levelSelection = mLevelSelectionPage.getAdapter().getSelection();
                if (levelSelection.size() > 0) {
                    loadSessionsPage((Level)levelSelection.get(0).getValue());
                }
                break;
            case 3:
                List<GridData> sessionsSelection = mSessionsSelectionPage.getAdapter().getSelection();
                loadTypeModePage(sessionsSelection);
                break;
        }
    }

    public interface FlashcardControl {
        void enableBackButton();
        void disableBackButton();
        void enableNextButton();
        void disableNextButton();
    }
}
