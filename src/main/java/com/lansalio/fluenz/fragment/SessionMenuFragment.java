/*
 * Lists one level's sessions from the local database in menuItems. Each row carries one
 * MenuSubItem filled with ids from UserSessionData and from the session. A tap on an active row
 * hands that sub item to a SessionLoader, whose callbacks reach the host through
 * SessionMenuListener. The download button goes through SessionAssetManager, using the level
 * package recorded by isLevelActive, so loadSessions must run before any download. The host must
 * implement SessionMenuListener and LoadingController.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.MenuItemArrayAdapter;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.domain.Session;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.manager.SessionAssetManager;
import com.lansalio.fluenz.manager.SessionDownloadStatus;
import com.lansalio.fluenz.manager.SessionDrillsDataManager;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.persistence.queries.SessionQueries;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;

/**
 * The sessions of one level, in order. A session of a level the user owns, or a trial session,
 * opens its drills; the others lead to the store.
 */
public class SessionMenuFragment extends Fragment implements SessionLoader.SessionLoaderListener {

    private static final String LEVEL_ID = "levelId";

    /**
     * The same list object is shared with the adapter and is cleared and refilled in place, so the
     * adapter's reference stays valid.
     */
    private final ArrayList<MenuItem> menuItems = new ArrayList<>();
    private MenuItemArrayAdapter adapter;
    /**
     * Created on the first session start and reused for later ones.
     */
    private SessionLoader sessionLoader;
    /**
     * Set by isLevelActive when the level's row is found; otherwise it stays null.
     */
    private String levelZip;

    /**
     * The host implements this. Only onSessionStarted and onInvalidData are called here.
     */
    public interface SessionMenuListener {
        void onSessionTutorialActivated();

        void onBookmarkOpened();

        void onSessionStarted();

        void onInvalidData();
    }

    /**
     * The Long is unboxed by putLong, so null throws.
     */
    public static SessionMenuFragment newInstance(Long levelId) {
        SessionMenuFragment fragment = new SessionMenuFragment();
        Bundle args = new Bundle();
        args.putLong(LEVEL_ID, levelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_menu, container, false);
        UserSessionData sessionData = UserSessionData.getInstance();
        ((TextView) view.findViewById(R.id.session_menu_title)).setText(sessionData.getFullLevelTitle());
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        adapter = new MenuItemArrayAdapter(getActivity(), R.layout.menu_item_collapsible, menuItems);
        adapter.setMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag is read as its MenuItem; startSession ignores a null tag.
                startSession((MenuItem) v.getTag());
            }
        });
        adapter.setDownloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSession((MenuItem) v.getTag());
            }
        });
        ((ListView) view.findViewById(R.id.session_menu_list)).setAdapter(adapter);
        // Sessions are queried by the argument's level id, while ownership is looked up by the
        // level fluenz id in UserSessionData.
        loadSessions(getArguments().getLong(LEVEL_ID));
        return view;
    }

    /** One row a session; a level that is not owned keeps all but its trial sessions (while trials are on) locked. */
    private void loadSessions(long levelId) {
        // The list is cleared first so a reload does not duplicate rows.
        menuItems.clear();
        // Runs before any row is built, which also records levelZip for downloadSession.
        boolean levelActive = isLevelActive();
        // One listener instance is shared by every row.
        View.OnClickListener buyListener = new SessionMenuClickListener(this);
        UserSessionData sessionData = UserSessionData.getInstance();
        String sessionText = DApplication.getStringFrom(R.string.session_menu_session);
        Cursor cursor = SessionQueries.getSessionsByLevelIdList(levelId).executeQuery(getActivity());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Session session = CursorUtil.extractSessionInfoFromCursor(cursor);
                // a trial session opens only while trials are on, as the main list and the index ask
                boolean trial = DApplication.getInstance().isTrialsActive() && session.isTrial();
                boolean active = levelActive || trial;
                String title = session.isIntroConclusion() ? session.getTitle() : sessionText + " " + session.getTitle();
                MenuItem item = new MenuItem(session.getFluenzId(), title, MenuItem.MENU_ITEM_TYPE.SESSION, active);
                // A row is marked as a trial only when the trial alone unlocks it. For example, in
                // an owned level it is false; in a level that is not owned, with trials on and a
                // trial session, it is true.
                item.setTrial(!levelActive && trial);
                item.setUrl(session.getZip());
                item.setInactiveClickListener(buyListener);
                // Parts of the content are put on separate lines, for example "A|B" becomes
                // "A\nB". Null content becomes "".
                MenuSubItem sub = new MenuSubItem(session.getFluenzId(), session.getContent() == null ? "" : session.getContent().replace("|", "\n"));
                sub.setLanguageId(sessionData.getLanguageId());
                sub.setLanguageFluenzId(sessionData.getLanguageFluenzId());
                sub.setLanguageName(sessionData.getLanguageTitle());
                sub.setLevelId(String.valueOf(levelId));
                sub.setLevelFluenzId(sessionData.getLevelFluenzId());
                sub.setLevelName(sessionData.getLevelTitle());
                sub.setSessionFluenzId(session.getFluenzId());
                sub.setSessionName(session.getTitle());
                // The sequence is padded to two digits, for example " 7 " becomes "07" and "12"
                // stays "12". A sequence that is not a number throws NumberFormatException.
                sub.setSessionNumber(String.format("%02d", Integer.parseInt(session.getSequence().trim())));
                item.addMenuSubItem(sub);
                // a new status offers the download; a session on the device shows as installed
                SessionDownloadStatus status = new SessionDownloadStatus();
                // The download check is keyed by the user info, the level id, the session id and
                // the padded number.
                if (SessionDrillsDataManager.getInstance().isSessionDownloaded(getActivity(),
                        Preferences.getInstance(getActivity()).getUserInfo(), sub.getLevelFluenzId(), sub.getSessionFluenzId(), sub.getSessionNumber())) {
                    status.setSessionDownloadStatus(SessionDownloadStatus.DOWNLOAD_STATUS.INSTALLED);
                }
                item.setDownloadStatus(status);
                menuItems.add(item);
            }
            cursor.close();
        }
        // The adapter is notified once, after all rows are built.
        adapter.notifyDataSetChanged();
    }

    private boolean isLevelActive() {
        String levelFluenzId = UserSessionData.getInstance().getLevelFluenzId();
        // Only the first matching row is read.
        Cursor cursor = LevelQueries.getLevelByFluenzId(levelFluenzId).executeQuery(getActivity());
        boolean active = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Level level = CursorUtil.extractLevelInfoFromCursor(cursor);
                active = level.isActive();
                levelZip = level.getZip();
            }
            cursor.close();
        }
        return active;
    }

    private void startSession(MenuItem item) {
        // Null tags, locked rows and rows without sub items are ignored.
        if (item == null || !item.isActive() || item.getSubItems().isEmpty()) {
            return;
        }
        // loadSessions adds exactly one sub item per row, so the first one is the session.
        MenuSubItem session = item.getSubItems().get(0);
        // The report keys are filled before loading starts.
        Report.fillKeysfrom(session);
        if (sessionLoader == null) {
            // The activity must implement LoadingController for this cast.
            sessionLoader = new SessionLoader(getActivity(), this, (LoadingController) getActivity());
        }
        sessionLoader.loadFullSessionData(Preferences.getInstance(getActivity()).getUserInfo(), session);
    }

    /** The level's package, the first time, and the session's package are downloaded and unpacked. */
    private void downloadSession(MenuItem item) {
        // Locked rows and rows without a package URL do nothing.
        if (item == null || !item.isActive() || item.getUrl() == null) {
            return;
        }
        SessionAssetManager.getInstance().loadSessionAssetGroups(getActivity(), levelZip, item.getUrl(),
                UserSessionData.getInstance().getLevelFluenzId(), item.getId(), true, null, null, false);
        // The list is redrawn so that the row's download state is refreshed.
        adapter.notifyDataSetChanged();
    }

    /** A locked session leads to the store's offer for its level. */
    public static void onBuyFluenzButtonClick(SessionMenuFragment fragment, View view) {
        // When in-app purchases are off, a tap on a locked session does nothing.
        if (!DApplication.getInstance().isInappActive()) {
            return;
        }
        // The purchase start is logged with SESSION_LOCK as its source before the offer is shown.
        Analytics.logPurchaseBegan(Analytics.PurchaseSource.SESSION_LOCK);
        PurchaseConfirmationFragment confirmation = PurchaseConfirmationFragment.newInstance(
                UserSessionData.getInstance().getLevelFluenzId(), "level");
        // The method is static, so it reaches the fragment manager through the fragment's
        // activity.
        FragmentTransaction transaction = fragment.getActivity().getFragmentManager().beginTransaction();
        // The offer slides in from the right; on back it slides out to the right while the list
        // slides back in.
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.replace(R.id.main_container, confirmation, "CONFIRM_PURCHASE_SCREEN");
        // Back returns from the offer to this session list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /** The session's drills are loaded: it starts. */
    @Override
    public void onLastActivityOpened() {
        ((SessionMenuListener) getActivity()).onSessionStarted();
    }

    @Override
    public void onLogOut() {
        ((SessionMenuListener) getActivity()).onInvalidData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }
}
