/*
 * Runs the flashcard setup wizard on a pager whose pages and choices come from
 * FlashcardTemplateAdapter. The adapter reports whether a page may continue and calls back through
 * the FlashcardControl methods to toggle the buttons. Every page change goes through stepForward
 * or stepBack, which then call updateButtons so the buttons match the new page. The pager and
 * adapter exist only after onCreateView, so the step methods rely on it having run. The
 * closeConfirmed flag is shared with the host's back handling, so that one confirmed exit is not
 * asked about twice.
 */
package com.lansalio.fluenz.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.FlashcardActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.SidebarMenu;
import com.lansalio.fluenz.adapter.FlashcardTemplateAdapter;
import com.lansalio.fluenz.interfaces.SidebarController;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.view.NonSwipeableViewPager;

/**
 * The flashcard wizard: language, level, sessions, then type and mode, one page each. Next moves
 * on once the page has a choice, back steps back, and the last page's next opens the cards.
 */
public class FlashcardMenuFragment extends Fragment implements FlashcardTemplateAdapter.FlashcardControl {

    /**
     * Page changes here come only from stepForward and stepBack, each followed by updateButtons.
     */
    private NonSwipeableViewPager pager;
    private FlashcardTemplateAdapter adapter;
    private View backButton;
    private View nextButton;
    /**
     * Set only by the dialog's positive button. Once true, showCloseConfirm returns false for the
     * rest of the fragment's life, so the back press sent again reaches the host.
     */
    private boolean closeConfirmed;

    /**
     * Sets the top bar's top padding to the status bar inset and the bottom bar's bottom padding
     * to the navigation inset, and keeps its other sides. The value replaces the padding rather
     * than adding to it: with bars.top 63, the top padding is 63 on every pass, so repeated passes
     * do not stack. Returns the insets unconsumed.
     */
    public static WindowInsetsCompat applyInsetPadding(View topBar, View bottomBar, View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        topBar.setPadding(topBar.getPaddingLeft(), bars.top, topBar.getPaddingRight(), topBar.getPaddingBottom());
        bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(), bottomBar.getPaddingRight(), bars.bottom);
        return insets;
    }

    /**
     * Asks for a new insets pass so the listener applies the padding again.
     */
    public static void resetWindowInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flashcard_menu, container, false);
        View topBar = view.findViewById(R.id.flashcard_menu_top);
        View bottomBar = view.findViewById(R.id.flashcard_menu_bottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, new FlashcardMenuInsetsListener(topBar, bottomBar));
        // A runnable posted to a view that is not attached waits and runs on the UI thread once
        // the view is attached.
        view.post(new FlashcardMenuRunnable(view));
        view.findViewById(R.id.sidebar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SidebarController) getActivity()).openSidebar();
            }
        });
        backButton = view.findViewById(R.id.flashcard_menu_back);
        nextButton = view.findViewById(R.id.flashcard_menu_next);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBack();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepForward();
            }
        });
        pager = view.findViewById(R.id.flashcard_menu_pager);
        // The adapter gets this fragment as its FlashcardControl, so its pages can enable or
        // disable the buttons.
        adapter = new FlashcardTemplateAdapter(getActivity(), this);
        pager.setAdapter(adapter);
        // On page 0 the back button is hidden, and next depends on whether page 0 already has a
        // choice.
        updateButtons();
        return view;
    }

    private void stepForward() {
        int position = pager.getCurrentItem();
        // The check runs even though next may already be disabled, in case the button state lags
        // behind the page.
        if (!adapter.canPageContinue(position)) {
            return;
        }
        // On the last page, for example position 4 of 5, next opens the cards with the template
        // built from the choices, and the pager does not move.
        if (position == adapter.getCount() - 1) {
            startActivity(FlashcardActivity.getIntent(getActivity(), adapter.getFlashcardTemplate()));
            return;
        }
        // The next page is loaded before the pager scrolls to it.
        adapter.loadPage(position + 1);
        pager.setCurrentItem(position + 1, true);
        updateButtons();
    }

    private void stepBack() {
        // This method is only reached on a page above 0: the back button is invisible on page 0,
        // and showCloseConfirm checks the page first.
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        updateButtons();
    }

    private void updateButtons() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between pages.
        backButton.setVisibility(pager.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
        if (adapter.canPageContinue(pager.getCurrentItem())) {
            enableNextButton();
        } else {
            disableNextButton();
        }
    }

    /**
     * Back from the host: steps back a page, or on the first page asks whether to leave. True when
     * the wizard dealt with it; false once it has left, so the host's back goes on as usual.
     */
    public boolean showCloseConfirm() {
        // A fragment that is not added has no activity, so the host handles back itself.
        if (closeConfirmed || !isAdded()) {
            return false;
        }
        // The pager is null until onCreateView has run; in that case the method falls through to
        // the dialog.
        if (pager != null && pager.getCurrentItem() > 0) {
            stepBack();
            return true;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.flashcard_title)
                .setMessage(R.string.flashcard_cancel_exercise)
                .setPositiveButton(R.string.flashcard_possitive_answer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeConfirmed = true;
                        // The flag is set before onBackPressed, so when the host calls back into
                        // this method it gets false and leaves.
                        getActivity().onBackPressed();
                    }
                })
                .setNegativeButton(R.string.flashcard_negative_answer, null)
                .show();
        return true;
    }

    @Override
    public void enableBackButton() {
        // Only the enabled state changes here; visibility is set by updateButtons.
        backButton.setEnabled(true);
    }

    @Override
    public void disableBackButton() {
        backButton.setEnabled(false);
    }

    @Override
    public void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    @Override
    public void disableNextButton() {
        nextButton.setEnabled(false);
        // The dimmed alpha shows that next is disabled; enableNextButton restores full opacity.
        nextButton.setAlpha(0.4f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen, marks the flashcards item in the sidebar and enables the sidebar.
        // The host must be both a MenuActivity and a SidebarController.
        Report.navigation(getClass().getSimpleName());
        ((MenuActivity) getActivity()).setMenuChecked(SidebarMenu.FLASHCARDS);
        ((SidebarController) getActivity()).enableSidebar();
    }
}
