/*
 * Builds and shows the home menu list: a last-activity entry from the newest bookmark, a downloads
 * group, a spacer, and one collapsible group per language holding an index row and its levels.
 * UIRefreshTask builds that list off the main thread, and onPostExecute refills the shared
 * menuItems list that the adapter wraps; this runs on start, after an asset download and when
 * UserSessionData reports a valid session. Bookmark status changes run UIRefreshBookmarkTask
 * instead, which patches only the first item's sub item. Clicks go to SessionLoader for session
 * loads, to the host activity through MainMenuListener, or to a purchase confirmation screen for
 * locked levels. Monitor observers registered in onCreateView are removed in onDestroyView, and
 * the asset manager listener is set in onStart and cleared in onStop.
 */
package com.lansalio.fluenz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.BookmarkMonitor;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.SidebarMenu;
import com.lansalio.fluenz.adapter.MenuItemArrayAdapter;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.broadcast.PromotionMonitor;
import com.lansalio.fluenz.broadcast.PromotionObserver;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.MenuItem;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.interfaces.BookmarkObserver;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.manager.SessionAssetManager;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.persistence.queries.SessionDownloadedQueries;
import com.lansalio.fluenz.persistence.queries.SessionQueries;
import com.lansalio.fluenz.protocol.StoreService;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.MenuItemCollapsible;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class MainMenuFragment extends Fragment implements Observer, SessionAssetManager.AssetManagerListener,
		BookmarkObserver,
		SessionLoader.SessionLoaderListener, LoadingController, MenuItemArrayAdapter.ExpandMonitor, PromotionObserver {

	private static final String LOG_TAG = MainMenuFragment.class.getName();
	/**
	 * Static, so it is shared by every instance; it is assigned from a string resource each time
	 * onCreateView runs and then sent as the analytics screen view.
	 */
	private static String GA_SCREEN_NAME;
	private ListView mainMenuList;
	private View mainMenuFragmentView;
	private MenuItemArrayAdapter menuItemsAdapter;
	private UIRefreshTask refresherTask;
	/**
	 * Backing list handed to the adapter in onCreateView. updateMenuUI clears and refills this
	 * same instance instead of replacing it, so the adapter keeps seeing current contents.
	 * updateBookmarkUI treats element 0 as the last-activity group.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<>();
	private MainMenuListener mainMenuListener;
	/**
	 * Id of the item most recently expanded, reported to the adapter through getLastExpanded. It
	 * is null before any expansion, and becomes the literal "_NOT_EXPANDED_" when that same item
	 * collapses, which tells a collapse apart from never having expanded.
	 */
	protected String lastExpanded = null;
	/**
	 * Last item expanded. The scroller click listener reads its id as the language and its title
	 * as the language title, so level clicks take their language from it.
	 */
	private MenuItem openedCollapsible;
	/**
	 * Rebuilt by each UIRefreshTask when the user has downloaded sessions. assetGroupDeleted
	 * removes sub items from it and drops the whole group from the adapter once it is empty.
	 */
	protected MenuItem downloadedSessionsItem;
	/**
	 * Progress view created in onViewCreated but attached to root_container only while loading;
	 * whether it has a parent is what isLoading tests.
	 */
	private View loadingDialog;
	private SessionLoader sessionLoader;
	/**
	 * Bound by ButterKnife.bind in onCreateView; onResume makes it visible or invisible depending
	 * on whether in-app purchases are active.
	 */
	protected
	@BindView(R.id.buy_fluenz)
	Button buyFluenzButton;
	/**
	 * Bound the same way; its visibility follows the result of checkPendingActivations.
	 */
	protected
	@BindView(R.id.pending_activation)
	View pendingActivationButton;
	private TextView mainMenuLogOut;
	private ImageView mainTutorial;

	/*
	* Registered Observers
	* */
	private String bookmarkObserverId;
	/**
	 * Registration ids returned by the bookmark and promotion monitors in onCreateView and handed
	 * back to them in onDestroyView to unregister.
	 */
	private String promoObserverId;
	/**
	 * Timestamp taken when onStatusChange reports status 1, used to log the time elapsed until the
	 * next status of any other value.
	 */
	long time;

	/**
	 * Adapter callback that keeps one group open at a time: expanding an item collapses whichever
	 * other visible item is expanded, clears the flag on the item opened before, then scrolls the
	 * new item to the top.
	 */
	private MenuItemCollapsible.onCollapsibleStatusChange onCollapsibleStatusChangeListener = (new MenuItemCollapsible.onCollapsibleStatusChange() {
		// Collapses with no follow-up command, and resets lastExpanded only when this item was the
		// one recorded.
		@Override public void onItemCollapsed(MenuItemCollapsible myView) {
			myView.collapseView(null);
			MenuItem item = myView.getMenuItem();
			if (lastExpanded != null && lastExpanded.equals(item.getId())) {
				lastExpanded = "_NOT_EXPANDED_";
			}
		}

		@Override public void onItemExpanded(MenuItemCollapsible myView) {
			final MenuItem item = myView.getMenuItem();
			lastExpanded = item.getId();
			MenuItemCollapsible collapsedView = null;
			MenuItemCollapsible expandingView = null;
			// Adapter position of the expanding row among the visible rows; it is used only when
			// that row is found, because the scroll runs only through expandView.
			int newMenuItemPosition = 0;
			final int firstListItemPosition =
					mainMenuList.getFirstVisiblePosition();
			final int lastListItemPosition =
					mainMenuList.getLastVisiblePosition();
			// ListView children exist only for visible rows, so the child index is the adapter
			// position minus the first visible position; e.g. with first visible 3, position 5 is
			// child 2.
			for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
				if (mainMenuList.getChildAt(i - firstListItemPosition) instanceof MenuItemCollapsible) {
					final MenuItemCollapsible itemWrapper =
							(MenuItemCollapsible) mainMenuList
									.getChildAt(i
											- firstListItemPosition
											);
					// Ids are compared ignoring case. A different item that is still expanded
					// becomes the one to collapse; if several were expanded, the last visible one
					// wins.
					if (itemWrapper.getMenuItem()
							.getId()
							.compareToIgnoreCase(item.getId()) != 0
							&& itemWrapper.getMenuItem().isExpanded()) {
						collapsedView = itemWrapper;
					} else if (itemWrapper.getMenuItem()
							.getId()
							.compareToIgnoreCase(item.getId()) == 0) {
						newMenuItemPosition = i;
						expandingView = itemWrapper;
					}
				}
			}
			// Clears the flag on the previously opened item even when its row is scrolled off
			// screen and so was not found in the loop above.
			if (openedCollapsible != null &&
					item.getId()
							.compareToIgnoreCase(openedCollapsible.getId()) != 0) {
				openedCollapsible.setExpanded(false);
			}
			openedCollapsible = item;
			// When another view must collapse, the expansion is chained as the command passed to
			// collapseView and the scroll as the command passed to expandView, so each step
			// follows the one before.
			if (collapsedView != null) {
				final int newMenuItemPositionAux = newMenuItemPosition;
				final MenuItemCollapsible expandingItemAux = expandingView;
				collapsedView.collapseView(new Command<Void>() {
					@Override public void execute(Void param) {
						Command expansionCall = new Command<Void>() {
							@Override public void execute(Void param) {
								mainMenuList.smoothScrollToPositionFromTop(newMenuItemPositionAux,0);
							}
						};
						if (expandingItemAux != null) {
							expandingItemAux.expandView(expansionCall);
						}
					}
				});
			} else {
				// No other visible view is expanded, so this expands directly; nothing happens if
				// the expanding row is not visible.
				final int newMenuItemPositionAux = newMenuItemPosition;
				Command expansionCall = new Command<Void>() {
					@Override public void execute(Void param) {
						mainMenuList.smoothScrollToPositionFromTop(newMenuItemPositionAux,0);
					}
				};
				if (expandingView != null) {
					expandingView.expandView(expansionCall);
				}
			}
		}
	});


	private View.OnClickListener onLastActivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Ignored while the loading view is attached, so repeated taps do not start a second
			// load.
			if (isLoading()) {
				return;
			}

			Preferences preferences = Preferences.getInstance(getActivity());
			User user = preferences.getUserInfo();

			// Relies on the clicked view's tag being the MenuSubItem set by the adapter.
			MenuSubItem item = (MenuSubItem) view.getTag();

			FirebaseCrashlytics.getInstance().log("onLastActivityClick");
			getSessionLoader().loadFullSessionData(user, item);
		}
	};

	/**
	 * Same load path as the last-activity click, for a downloaded session row.
	 */
	private View.OnClickListener onSessionDownloadedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (isLoading()) {
				return;
			}

			MenuSubItem item = (MenuSubItem) view.getTag();
			Preferences preferences = Preferences.getInstance(getActivity());
			User user = preferences.getUserInfo();

			FirebaseCrashlytics.getInstance().log("onSessionDownloadedClick");
			getSessionLoader().loadFullSessionData(user, item);
		}
	};

	/**
	 * Asks for confirmation in a dialog before removing a downloaded session's assets; the message
	 * embeds the session title.
	 */
	private View.OnClickListener onSessionUninstallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final MenuSubItem item = (MenuSubItem) v.getTag();
			final String title = getString(R.string.main_screen_session_uninstall_alert_title);
			final String message = String.format(getString(R.string.main_screen_session_uninstall_alert_description), item.getTitle());
			final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final MenuSubItem item = (MenuSubItem) v.getTag();
					SessionAssetManager.getInstance().removeSessionAssetGroup(getActivity(), item);
					((View) v.getParent()).setVisibility(View.GONE);
					// After hiding the row, the two enclosing LinearLayouts are set back to
					// WRAP_CONTENT so the group shrinks; this expects the clicked view to sit
					// inside two LinearLayouts above its parent, otherwise the casts throw.
					LinearLayout layout = (LinearLayout) v.getParent().getParent();
					layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

					layout = (LinearLayout) layout.getParent();
					layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

					dialog.dismiss();
				}
			};
			final DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};

			ViewUtil.createAlertDialog(
					getActivity(),
					title,
					message,
					R.string.main_screen_session_uninstall_alert_delete,
					positiveClickListener,
					R.string.main_screen_session_uninstall_alert_cancel,
					negativeClickListener,
					null,
					null).show();
		}
	};

	public static MainMenuFragment newInstance() {
		MainMenuFragment fragment = new MainMenuFragment();
		// A retained fragment keeps its instance, menu list and loader across activity
		// configuration changes.
		fragment.setRetainInstance(true);

		return fragment;
	}

	/**
	 * Builds the last-activity group from the first row of the bookmark list query, or returns
	 * null when the cursor is null or empty or the row yields no bookmark. Item and sub item both
	 * get the id sessionId/drillId, e.g. session 12 and drill 4 give "12/4". The sub item title
	 * joins language and level names, the session title and the drill type's configured title. It
	 * uses DApplication strings because the background tasks call it.
	 */
	public static MenuItem getLastActivityMenu(Context context) {
		MenuItem lastActivityItem = null;
		Cursor cursor = BookmarkQueries.getBookmarksList().executeQuery(context);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				Bookmark bookmark = CursorUtil.extractExtendedBookmarkInfoFromCursor(cursor);

				if (bookmark != null) {
					String lastActivityText = DApplication.getStringFrom(R.string.main_screen_my_last_activity);
					lastActivityItem = new MenuItem(bookmark.getSessionId() + "/" + bookmark.getDrillId(), lastActivityText, MenuItem.MENU_ITEM_TYPE.LAST_ACTIVITY, true);

					String sessionText = DApplication.getStringFrom(R.string.session_menu_session);
					// Drill configurations for the bookmark's level, keyed by drill type;
					// typeDescription stays empty if this query returns no cursor.
					Cursor cursorDrill = LevelQueries.getLevelDrillsConfiguration(Long.valueOf(bookmark.getLevelId())).executeQuery(context);
					String typeDescription = "";

					if (cursorDrill != null) {
						cursorDrill.moveToNext();

						LinkedHashMap<String, DrillConfigurationParser> drillConfigurations = CursorUtil.extractDrillConfigurationsDataFromCursor(cursorDrill);
						FirebaseCrashlytics.getInstance().log("Last Activity: " + bookmark.getLanguageName() + " " + bookmark.getLevelName() + " getting drill configuration for drill type: " + bookmark.getDrillType());
						DrillConfigurationParser configuration = drillConfigurations.get(bookmark.getDrillType());
						typeDescription = configuration.getTitle();
						cursorDrill.close();
					}

					String sessionTitle = bookmark.getSessionName();
					// Adds the session word only when the name lacks it, so a name already
					// containing it is not prefixed twice while "3" becomes the session word
					// followed by " 3".
					if (!sessionTitle.contains(sessionText)){
						sessionTitle = sessionText + " " + sessionTitle;
					}

					MenuSubItem lastActivitySubItem = new MenuSubItem(bookmark.getSessionId() + "/" + bookmark.getDrillId(), bookmark.getLanguageName() + " " + bookmark.getLevelName() + " / " + sessionTitle + " / " + typeDescription);
					lastActivitySubItem.fillFrom(bookmark);
					lastActivityItem.addMenuSubItem(lastActivitySubItem);
				}
			}

			cursor.close();
		}

		return lastActivityItem;
	}

	/**
	 * Created on first use and reused afterwards; this fragment is passed twice because it
	 * implements both SessionLoaderListener and LoadingController.
	 */
	private SessionLoader getSessionLoader() {
		if (sessionLoader == null) {
			sessionLoader = new SessionLoader(getActivity(), this, this);
		}

		return sessionLoader;
	}

	/**
	 * The loading view counts as shown exactly when it has a parent; showLoadingDialog and
	 * hideLoadingDialog add and remove it.
	 */
	private boolean isLoading() {
		return loadingDialog != null && loadingDialog.getParent() != null;
	}

	/**
	 * Opens the purchase confirmation only while in-app purchase is active, otherwise a locked
	 * level tap does nothing. The transaction goes on the back stack, so Back returns to this
	 * menu.
	 */
	private void onLockedLevelPressed(String levelId) {
		if (DApplication.getInstance().isInappActive()) {
			Analytics.logPurchaseBegan(Analytics.PurchaseSource.LEVEL_LOCK);

			PurchaseConfirmationFragment purchaseConfirmationFragment = PurchaseConfirmationFragment.newInstance(levelId, "level");

			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
			transaction.replace(R.id.main_container, purchaseConfirmationFragment, "CONFIRM_PURCHASE_SCREEN");
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Patches the first sub item of menu item 0 in place with the fresh bookmark fields instead of
	 * rebuilding the menu; with an empty list nothing changes.
	 */
	private void updateBookmarkUI(final MenuSubItem item) {
		if (menuItems != null && menuItems.size() > 0) {
			MenuItem mi =  menuItems.get(0);
			final MenuSubItem lastActivitySub = (MenuSubItem) mi.getSubItems().get(0);
			lastActivitySub.setId(item.getId());
			lastActivitySub.setTitle(item.getTitle());
			lastActivitySub.setLanguageName(item.getLanguageName());
			lastActivitySub.setLanguageId(item.getLanguageId());
			lastActivitySub.setLanguageFluenzId(item.getLanguageFluenzId());
			lastActivitySub.setLevelId(item.getLevelId());
			lastActivitySub.setLevelName(item.getLevelName());
			lastActivitySub.setLevelFluenzId(item.getLevelFluenzId());
			lastActivitySub.setSessionName(item.getSessionName());
			lastActivitySub.setSessionFluenzId(item.getSessionFluenzId());
			lastActivitySub.setSessionNumber(item.getSessionNumber());
			lastActivitySub.setDrillId(item.getDrillId());
			lastActivitySub.setDrillType(item.getDrillType());
			menuItemsAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Refills the adapter's backing list in place and notifies it; reached on the main thread from
	 * UIRefreshTask.onPostExecute.
	 */
	private void updateMenuUI(ArrayList<MenuItem> list) {
		DLog.logMemoryUsage(getActivity(), "MainMenuFragment-Updating UI");
		this.menuItems.clear();
		this.menuItems.addAll(list);
		this.menuItemsAdapter.notifyDataSetChanged();
		DLog.logMemoryUsage(getActivity(), "MainMenuFragment-UI Updated");
	}

	@Override
	public void assetGroupDeleted(MenuSubItem session) {
		// Removes the deleted session from the downloads group; the group leaves the adapter only
		// when its last sub item is gone.
		this.downloadedSessionsItem.removeMenuSubItem(session);
		if (downloadedSessionsItem.getSubItems().size() == 0) {
			menuItemsAdapter.remove(downloadedSessionsItem);
			menuItemsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void assetGroupDownloaded() {
		// A new download changes the downloads group, so the whole menu is rebuilt.
		refresherTask = new UIRefreshTask();
		refresherTask.execute(getActivity().getApplicationContext());
	}

	@OnClick(R.id.buy_fluenz)
	public void buyFluenz() {
		// Logs the purchase start with the main menu as source before handing off to the activity.
		Analytics.logPurchaseBegan(Analytics.PurchaseSource.MAIN_MENU);
		mainMenuListener.onBuyFluenz();
	}

	/**
	 * Asks the activity's store service for purchases not yet consumed, shows the
	 * pending-activation button when there is at least one, and hides it on error or an empty
	 * list. onResume calls it, so the button is rechecked each time the menu comes back.
	 */
	public void checkPendingActivations() {
		MenuActivity menu = (MenuActivity) getActivity();
		menu.getPlayService().requestNonConsumedPurchases(new StoreService.NonConsumedPurchasesListener() {
			@Override
			public void onError() {
				DLog.d("TRACK", "HIDE PENDING ERROR");
				pendingActivationButton.setVisibility(View.GONE);
			}

			@Override
			public void onFinish(List<Purchase> result) {
				if(result.size() > 0) {
					DLog.d("TRACK", "SHOW PENDING");
					pendingActivationButton.setVisibility(View.VISIBLE);
				} else {
					DLog.d("TRACK", "HIDE PENDING");
					pendingActivationButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public String getLastExpanded() {
		return lastExpanded;
	}

	public ArrayList<MenuItem> getMenuItems() {
		return menuItems;
	}

	@Override
	public void hideLoadingDialog() {
		// Detaches the loading view from whatever holds it; does nothing when it is not attached.
		if (loadingDialog != null && loadingDialog.getParent() != null) {
			ViewGroup rootView = (ViewGroup) loadingDialog.getParent();
			rootView.removeView(loadingDialog);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mainMenuListener = (MainMenuListener) activity;
		} catch (ClassCastException e) {
			FirebaseCrashlytics.getInstance().log("Activity (" + activity.getLocalClassName() + ") doesn't implement " + MainMenuListener.class.getName());
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ClassCastException(activity.toString() + " must implement " + MainMenuListener.class.getName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainMenuFragmentView = inflater.inflate(R.layout.fragment_main_screen, container, false);
		mainMenuList = (ListView) mainMenuFragmentView.findViewById(R.id.main_menu_list);
		menuItemsAdapter = new MenuItemArrayAdapter(getActivity(), R.layout.menu_item_collapsible, menuItems);
		menuItemsAdapter.setExpandMonitor(this);
		menuItemsAdapter.setOnCollapsibleStatusChangeListener(onCollapsibleStatusChangeListener);
		menuItemsAdapter.setBookmarkClickListener(onLastActivityClickListener);
		menuItemsAdapter.setSessionDownloadedUninstallClickListener(onSessionUninstallClickListener);
		menuItemsAdapter.setSessionDownloadedClickListener(onSessionDownloadedClickListener);
		View.OnClickListener scrollerClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				MenuSubItem item = (MenuSubItem) v.getTag();
				// The language comes from the group opened last. For the index row, valueOf needs
				// this id to match a LanguageDescription constant name exactly, and the constant's
				// ordinal becomes the id passed with isIndex true.
				String language = openedCollapsible.getId();
				if (item.getId().equals("_index_") && mainMenuListener != null) {
					Long languageId = (long) LanguageDescription.valueOf(language).ordinal();
					mainMenuListener.onLevelActivated(languageId, true);
				} else if (item.isActive() && mainMenuListener != null) {
					// For an active level, the row is looked up by its id, then language, level
					// and zip data are stored in UserSessionData before glossary and help loads
					// start and the activity is told.
					Report.fillKeysfrom(item);
					String languageTitle = openedCollapsible.getTitle();
					String levelTitle = item.getTitle();
					Cursor cursor = LevelQueries.getLevelByFluenzId(item.getId()).executeQuery(getActivity());
					// If the query returns no cursor or no row, the click has no effect.
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							Level level = CursorUtil.extractLevelInfoFromCursor(cursor);
							cursor.close();
							Long levelId = level.getId();

							// Both the language id and the language fluenz id get the same trimmed
							// group id.
							UserSessionData.getInstance().setLanguageId(language.trim());
							UserSessionData.getInstance().setLanguageFluenzId(language.trim());
							UserSessionData.getInstance().setLevelId(levelId.toString());
							UserSessionData.getInstance().setLevelFluenzId(level.getFluenzId());
							UserSessionData.getInstance().setLevelZipUrl(level.getZip());
							UserSessionData.getInstance().setLanguageTitle(languageTitle.trim());
							UserSessionData.getInstance().setLevelTitle(levelTitle.trim());

							Preferences preferences = Preferences.getInstance(getActivity());
							User user = preferences.getUserInfo();

							getSessionLoader().loadSessionGlossary(user, item.getLevelId(), item.getLevelFluenzId());
							getSessionLoader().loadSessionHelp(user, item.getLevelId(), item.getLevelFluenzId());

							Report.setLevelId("" + levelId);
							mainMenuListener.onLevelActivated(levelId, false);
						} else {
							cursor.close();
						}
					}
				} else if (!item.isActive()) {
					// Inactive levels go down the purchase path.
					onLockedLevelPressed(item.getId());
				}
			}
		};
		menuItemsAdapter.setScrollerChildViewClickListener(scrollerClickListener);
		mainMenuList.setAdapter(menuItemsAdapter);
		GA_SCREEN_NAME = getString(R.string.ga_screen_main_menu);
		DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

		// Binding follows inflation and must come before updateMainStoreButton, which uses the
		// bound button.
		ButterKnife.bind(this, mainMenuFragmentView);

		ViewUtil.updateMainStoreButton(buyFluenzButton);

		promoObserverId = PromotionMonitor .getInstance().register(this);
		bookmarkObserverId = BookmarkMonitor.getInstance().addObserver(this);

		return mainMenuFragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BookmarkMonitor.getInstance().removeObserver(bookmarkObserverId);
		if (promoObserverId != null)
		{
			PromotionMonitor.getInstance().remove(promoObserverId);
			promoObserverId = null;
		}
	}

	@Override
	public void onLastActivityOpened() {
		if (mainMenuListener != null) {
			mainMenuListener.onLastActivityOpened();
		}
	}

	@Override
	public void onLogOut() {
		if (mainMenuListener != null) {
			mainMenuListener.onLogOut();
		}
	}

	@Override
	public void onPromotionChange() {
        // Refreshes the store button whenever the promotion monitor reports a change.
        ViewUtil.updateMainStoreButton(buyFluenzButton);
	}

	@Override
	public void onResume() {
		// Marks home in the sidebar, makes the purchase button visible or INVISIBLE (keeping its
		// space), rechecks pending activations and re-enables the sidebar; the host must be both
		// MenuActivity and SidebarController.
		super.onResume();
		Report.navigation(this.getClass().getSimpleName());
		((MenuActivity) getActivity()).setMenuChecked(SidebarMenu.HOME);
		if (DApplication.getInstance().isInappActive()) {
			buyFluenzButton.setVisibility(View.VISIBLE);
		} else {
			buyFluenzButton.setVisibility(View.INVISIBLE);
		}

		checkPendingActivations();

		DLog.d("TRACK", "unlock");
		((SidebarController)getActivity()).enableSidebar();

	}

	@Override
	public void onStart() {
		super.onStart();
		DLog.logMemoryUsage(getActivity(), "MainMenuFragmentStarting");
		refresherTask = new UIRefreshTask();
		refresherTask.execute(getActivity().getApplicationContext());
		SessionAssetManager.getInstance().setAssetManagerListener(this);
	}

	/**
	 * Status 1 records the start time; any other status logs the milliseconds since then and
	 * refreshes only the last-activity entry, e.g. start at 1000 and idle at 1450 logs 450.
	 */
	@Override public void onStatusChange(int statusCode) {
		if(statusCode == 1)
		{
			DLog.d("TRACK", "Bookmark Syncing");
			time = System.currentTimeMillis();
		}
		else {
			long l = System.currentTimeMillis() - time;
			DLog.d("TRACK", "Bookmark Idle "+ l);
			new UIRefreshBookmarkTask().execute(DApplication.getInstance());
		}
	}

	@Override
	public void onStop() {
		SessionAssetManager.getInstance().setAssetManagerListener(null);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) getActivity().findViewById(R.id.root_container);
		loadingDialog = ViewUtil.createConnectionProgressView(getActivity(), rootView, false);

		mainMenuLogOut = (TextView) view.findViewById(R.id.main_logout);
		mainMenuLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mainTutorial = (ImageView) view.findViewById(R.id.main_tutorial);
		mainTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial tap is forwarded to the host activity when a listener is attached.
				if(mainMenuListener != null) {
					mainMenuListener.onMainTutorialActivated();
				}
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	@OnClick(R.id.forceReload)
	public void forceReload() {
	}

	@OnClick(R.id.open_sidebar)
	public void openSidebar() {
		((SidebarController) getActivity()).openSidebar();
	}

	@OnClick(R.id.pending_activation)
	public void pendingActivation() {
		// Hands the pending activation tap to the host activity.
		mainMenuListener.onPendingActivationClick();
	}

	@Override
	public void showLoadingDialog() {
		// Adds the prebuilt view only when it has no parent, since adding a view that already has
		// one throws.
		if (!isLoading()) {
			Activity activity = getActivity();
			ViewGroup rootView = (ViewGroup) activity.findViewById(R.id.root_container);
			rootView.addView(loadingDialog);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if ((observable instanceof UserSessionData) && UserSessionData.getInstance().isValidSession()) {
			refresherTask = new UIRefreshTask();
			refresherTask.execute(getActivity().getApplicationContext());
		}
	}

	/**
	 * Inner task that reads the database off the main thread and also writes
	 * downloadedSessionsItem on the fragment while it runs.
	 */
	public class UIRefreshTask extends AsyncTask<Context, Void, ArrayList<MenuItem>> {

		private Context taskContext;

		private UIRefreshTask() {}

		@Override
		public ArrayList<MenuItem> doInBackground(Context... context) {
			taskContext = context[0];

			ArrayList<MenuItem> items = new ArrayList<>();
			ArrayList<Language> languages = UserSessionData.getInstance().getUserLanguages();

			MenuItem lastActivity = getLastActivityMenu(taskContext);

			if (lastActivity != null) {
				items.add(lastActivity);
			}

			Preferences preferences = Preferences.getInstance(taskContext);
			if (preferences != null) {
				// Downloads are listed for the stored user's id.
				String userId = preferences.getUserInfo().getId().toString();
				Cursor cursor = SessionDownloadedQueries.getSessionsDownloadedListByUser(userId).executeQuery(context[0]);

				if (cursor != null) {
					// The downloads group exists only when the user has at least one downloaded
					// session.
					if (cursor.getCount() > 0) {
						String downloadedSessionsText = taskContext.getString(R.string.main_screen_my_downloads);
						downloadedSessionsItem = new MenuItem(downloadedSessionsText, downloadedSessionsText, MenuItem.MENU_ITEM_TYPE.DOWNLOAD, true);
						// The task context's getString is called from the background thread; it
						// does not require the fragment to be attached.
						String sessionText = taskContext.getString(R.string.session_menu_session);

						while (cursor.moveToNext()) {
							Bookmark bookmark = CursorUtil.extractExtendedSessionBookmarkInfoFromCursor(cursor);

							if (bookmark != null) {
								String sessionTitle = bookmark.getSessionName();

								// Only purely numeric session names get the session word prefix,
								// e.g. "7" becomes the session word followed by " 7".
								if (StringUtils.isNumeric(sessionTitle)) {
									sessionTitle = sessionText + " " + sessionTitle;
								}

								MenuSubItem downloadedSessionSubItem = new MenuSubItem(bookmark.getSessionId(), bookmark.getLanguageName() + " " + bookmark.getLevelName() + " / " + sessionTitle);
								downloadedSessionSubItem.setLanguageName(bookmark.getLanguageName());
								downloadedSessionSubItem.setLanguageId(bookmark.getLanguageId());
								downloadedSessionSubItem.setLanguageFluenzId(bookmark.getLanguageFluenzId());
								downloadedSessionSubItem.setLevelId(bookmark.getLevelId());
								downloadedSessionSubItem.setLevelName(bookmark.getLevelName());
								downloadedSessionSubItem.setLevelFluenzId(bookmark.getLevelFluenzId());
								downloadedSessionSubItem.setSessionName(bookmark.getSessionName());
								downloadedSessionSubItem.setSessionFluenzId(bookmark.getSessionId());
								// Session number padded to two digits, e.g. 3 becomes "03".
								downloadedSessionSubItem.setSessionNumber(String.format("%02d", bookmark.getSessionNumber()));
								downloadedSessionsItem.addMenuSubItem(downloadedSessionSubItem);
							}
						}

						items.add(downloadedSessionsItem);
					}

					cursor.close();
				}
			}

			// The spacer separates personal entries from languages only when at least one personal
			// entry was added.
			if (items.size() > 0) {
				// Space
				items.add(new MenuItem(null, null, MenuItem.MENU_ITEM_TYPE.SPACER, true));
			}

			if (languages != null) {
				for (Language serializedLanguage : languages) {
					MenuItem languageItem = new MenuItem(serializedLanguage.getFluenzId(), serializedLanguage.getTitle(), MenuItem.MENU_ITEM_TYPE.LANGUAGE, true);
					String indexTitle = DApplication.getStringFrom(R.string.index_title);
					// Each language group opens with an index row whose ids are the literal
					// "_index_", the value the scroller click listener checks for.
					MenuSubItem indexItem = new MenuSubItem("_index_", indexTitle, true, false);
					indexItem.setLanguageName(serializedLanguage.getLanguageName());
					indexItem.setLanguageId(serializedLanguage.getId().toString());
					indexItem.setLanguageFluenzId(serializedLanguage.getFluenzId());
					indexItem.setLevelId("_index_");
					indexItem.setLevelName(indexTitle);
					indexItem.setLevelFluenzId("_index_");
					languageItem.addMenuSubItem(indexItem);

					ArrayList<Level> languageLevels = serializedLanguage.getLevels();
					for (Level serializedLevel : languageLevels) {
						boolean levelActive = serializedLevel.isActive();
						boolean levelTrial = false;

						// A level the user does not own still shows as active, flagged as trial,
						// when trials are enabled and any of its sessions has session_trial equal
						// to 1; the scan stops at the first such session.
						if (!levelActive && DApplication.getInstance().isTrialsActive()) {
							Cursor cursor = SessionQueries.getSessionsByLevelIdList(serializedLevel.getId()).executeQuery(DApplication.getInstance());
							while (cursor.moveToNext()) {
								int trialNum = cursor.getInt(cursor.getColumnIndex("session_trial"));
								
								if (trialNum == 1) {
									levelActive = true;
									levelTrial = true;
									break;
								}
							}
							cursor.close();
						}

						// The level number serves as the row title; activity and trial flags come
						// from the check above.
						MenuSubItem levelItem = new MenuSubItem(serializedLevel.getFluenzId(), serializedLevel.getNumber(), levelActive, levelTrial);
						levelItem.setLanguageName(serializedLanguage.getLanguageName());
						levelItem.setLanguageId(serializedLanguage.getId().toString());
						levelItem.setLanguageFluenzId(serializedLanguage.getFluenzId());
						levelItem.setLevelId(serializedLevel.getId().toString());
						levelItem.setLevelName(serializedLevel.getTitle());
						levelItem.setLevelFluenzId(serializedLevel.getFluenzId());
						languageItem.addMenuSubItem(levelItem);
					}

					items.add(languageItem);
				}
			}

			return items;
		}

		@Override
		public void onPostExecute(ArrayList<MenuItem> menuItems) {
			super.onPostExecute(menuItems);
			updateMenuUI(menuItems);
		}
	}

	/**
	 * Lighter refresh used after bookmark status changes: recomputes only the last-activity sub
	 * item and patches it on the main thread, while a null result leaves the menu unchanged.
	 */
	public class UIRefreshBookmarkTask extends AsyncTask<Context, Void, MenuSubItem> {

		private UIRefreshBookmarkTask() {}

		@Override
		public MenuSubItem doInBackground(Context... context) {

			MenuItem lastActivity = getLastActivityMenu(context[0]);
			if (lastActivity != null) {
				MenuSubItem bookmarkItem = (MenuSubItem) lastActivity.getSubItems().get(0);
				return bookmarkItem;
			}

			return null;
		}

		@Override
		public void onPostExecute(MenuSubItem bookmarkItem) {
			super.onPostExecute(bookmarkItem);
			if (bookmarkItem != null) {
				updateBookmarkUI(bookmarkItem);
			}
		}
	}

	/**
	 * Contract the host activity must implement, checked in onAttach; onLevelActivated receives a
	 * level id, or for the index row a language ordinal with isIndex true.
	 */
	public interface MainMenuListener {
		void onBuyFluenz();

		void onLastActivityOpened();

		void onLevelActivated(Long id, boolean isIndex);

		void onLogOut();

		void onMainTutorialActivated();

		void onPendingActivationClick();
	}
}
