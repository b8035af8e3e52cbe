/*
 * ViewPager adapter that builds one flashcard page per Flashcard in the list. It uses the
 * old-school layout for OLD_SCHOOL cards and the writing layout for every other type, and keeps
 * each live page's views and flags in a PageHolder keyed by position. instantiateItem inflates the
 * page, starts loading its audio, fills the question and answer text, wires a tap on the question
 * to play audio and reveal the answer, and installs a global-layout listener that watches for the
 * soft keyboard; destroyItem removes that listener and the holder again. showAnswer and hideAnswer
 * move the answer in and out. While the keyboard is up, the layout listener shows an extra key row
 * and slides the input boxes up when the row would cover them.
 */
package com.lansalio.fluenz.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDictionary;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.domain.Flashcard;
import com.lansalio.fluenz.interfaces.AudioPlayer;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.ActionMultiLineEditText;
import com.lansalio.fluenz.view.FlashcardType;
import com.lansalio.fluenz.view.RobotoTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashcardAdapter extends PagerAdapter
{
    /**
     * Per-page view references and flags. The adapter's methods flip answerShown and boxTranslated
     * on the holder, not on the Flashcard.
     */
    public static class PageHolder
    {
        RobotoTextView answer;
        /**
         * Page-local reveal flag, separate from Flashcard.isAnswerShown, which getAnswerShown
         * reads instead.
         */
        boolean answerShown;
        String audioUrl;
        /**
         * Records whether the translate boxes are currently shifted; the keyboard listener reads
         * it so it neither shifts them twice nor restores them when unshifted.
         */
        boolean boxTranslated;
        View container;
        LinearLayout extraKeyboardRow;
        /**
         * Kept so destroyItem can unregister the exact listener instance that initKeyboardListener
         * added.
         */
        private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
        ActionMultiLineEditText input;
        RelativeLayout inputWrapper;
        RobotoTextView question;
        String sessionId;
        RelativeLayout translateBoxes;
        FlashcardType type;

        public RobotoTextView getAnswer()
        {
            return this.answer;
        }

        public String getAudioUrl()
        {
            return this.audioUrl;
        }

        public View getContainer()
        {
            return this.container;
        }

        public LinearLayout getExtraKeyboardRow()
        {
            return this.extraKeyboardRow;
        }

        public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener()
        {
            return this.globalLayoutListener;
        }

        public ActionMultiLineEditText getInput()
        {
            return this.input;
        }

        public RelativeLayout getInputWrapper()
        {
            return this.inputWrapper;
        }

        public RobotoTextView getQuestion()
        {
            return this.question;
        }

        public String getSessionId()
        {
            return this.sessionId;
        }

        public RelativeLayout getTranslateBoxes()
        {
            return this.translateBoxes;
        }

        public FlashcardType getType()
        {
            return this.type;
        }

        public boolean isAnswerShown()
        {
            return this.answerShown;
        }

        public boolean isBoxTranslated()
        {
            return this.boxTranslated;
        }

        public void setAnswer(RobotoTextView robotoTextView)
        {
            this.answer = robotoTextView;
        }

        public void setAnswerShown(boolean z)
        {
            this.answerShown = z;
        }

        public void setAudioUrl(String str)
        {
            this.audioUrl = str;
        }

        public void setBoxTranslated(boolean z)
        {
            this.boxTranslated = z;
        }

        public void setContainer(View view)
        {
            this.container = view;
        }

        public void setExtraKeyboardRow(LinearLayout linearLayout)
        {
            this.extraKeyboardRow = linearLayout;
        }

        public void setGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener)
        {
            this.globalLayoutListener = onGlobalLayoutListener;
        }

        public void setInput(ActionMultiLineEditText actionMultiLineEditText)
        {
            this.input = actionMultiLineEditText;
        }

        public void setInputWrapper(RelativeLayout relativeLayout)
        {
            this.inputWrapper = relativeLayout;
        }

        public void setQuestion(RobotoTextView robotoTextView)
        {
            this.question = robotoTextView;
        }

        public void setSessionId(String str)
        {
            this.sessionId = str;
        }

        public void setTranslateBoxes(RelativeLayout relativeLayout)
        {
            this.translateBoxes = relativeLayout;
        }

        public void setType(FlashcardType flashcardType)
        {
            this.type = flashcardType;
        }
    }

    private Activity mActivity;
    private List<Flashcard> mFlashcards;
    /**
     * Holders of live pages by position. instantiateItem adds entries and destroyItem removes
     * them, so getHolder returns null for any page not currently instantiated.
     */
    private Map<Integer, PageHolder> mHolders;
    /**
     * Set false in the constructor and not changed in this class. When true, the main-language
     * text becomes the answer and the first learning-language text becomes the question.
     */
    private boolean mInvertLanguanges;
    /**
     * Selects the language dictionary from which the extra keyboard keys are drawn.
     */
    private String mLanguageFluenzId;
    private AudioPlayer mPlayer;

    public FlashcardAdapter(Activity activity, List<Flashcard> list, String str, AudioPlayer audioPlayer)
    {
        this.mActivity = activity;
        this.mFlashcards = list;
        this.mHolders = new HashMap<>();
        this.mInvertLanguanges = false;
        this.mLanguageFluenzId = str;
        this.mPlayer = audioPlayer;
    }

    /**
     * Fills the extra key row with help keys taken from this language's dictionary for the given
     * answers. Each key button inserts its label into the input when tapped.
     */
    private void configureExtraKeyRow(final ActionMultiLineEditText actionMultiLineEditText, LinearLayout linearLayout, ArrayList<String> list)
    {
        ArrayList<String> extractExerciseHelpKeys = ViewUtil.extractExerciseHelpKeys(LanguageDictionary.getInstance().getLanguageDictionary(this.mLanguageFluenzId), list);
        ViewUtil.prepareKeyboardExtraRow(DApplication.getInstance(), extractExerciseHelpKeys, linearLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String obj = ((Button) view).getText().toString();
                int selectionStart = actionMultiLineEditText.getSelectionStart();
                // Editable.insert at the selection start places the label before any selected text
                // instead of replacing it.
                actionMultiLineEditText.getText().insert(selectionStart, obj);
            }
        });
    }

    /**
     * Animates the translate boxes' translationY from its current value to i2 over 300 ms; callers
     * pass a negative i2 to shift up and 0 to restore.
     */
    private void correctDrillBoxesPosition(final PageHolder pageHolder, int i, int i2)
    {
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(pageHolder.getTranslateBoxes(), "translationY", new float[]{(float) i2});
        ofFloat.setDuration(300);
        ofFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator)
            {
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }

            @Override
            public void onAnimationStart(Animator animator)
            {
                // The flag flips when the animation starts, not when it ends, so layout passes
                // during the 300 ms already see the new state and don't start a second shift.
                pageHolder.setBoxTranslated(!pageHolder.isBoxTranslated());
            }
        });
        ofFloat.start();
    }

    /**
     * Reads the card's own reveal flag, not the page holder's answerShown.
     */
    private boolean getAnswerShown(int i)
    {
        return ((Flashcard) this.mFlashcards.get(i)).isAnswerShown();
    }

    /**
     * Flags 0 hide the keyboard even when it was opened explicitly, using the given view's window
     * token.
     */
    private void hideSoftwareKeyboard(View view)
    {
        ((InputMethodManager) DApplication.getInstance().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Registers a listener that runs on every layout pass of the page container and compares the
     * root view height with the visible display frame to tell whether the keyboard is up. The
     * container, extra row, input wrapper and answer must already be set on the holder, because
     * the listener dereferences them without null checks.
     */
    private void initKeyboardListener(final PageHolder pageHolder)
    {
        pageHolder.setGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                Rect rect = new Rect();
                FlashcardAdapter.this.mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (pageHolder.getContainer() != null) {
                    int[] iArr = new int[2];
                    // More than 200px hidden below the visible frame means the soft keyboard is showing
                    if (pageHolder.getContainer().getRootView().getHeight() - rect.bottom > 200) {
                        // Height of the visible area; for example, top 0 and bottom 700 give 700.
                        int i = rect.bottom - rect.top;
                        // 0 is View.VISIBLE.
                        pageHolder.getExtraKeyboardRow().setVisibility(0);
                        iArr[0] = 0;
                        iArr[1] = 0;
                        pageHolder.getInputWrapper().getLocationOnScreen(iArr);
                        DLog.d("CHI", "location[1]: " + iArr[1] + ", mUserInputWrapper.getHeight(): " + pageHolder.getInputWrapper().getHeight());
                        // Screen y of the input wrapper's bottom edge: its on-screen top plus its
                        // height.
                        int height = iArr[1] + pageHolder.getInputWrapper().getHeight();
                        // With the answer revealed, add the part of the answer that extends past
                        // the wrapper. For example, answer height 80, wrapper bottom 500 and
                        // answer bottom 460 add 80 - 40 = 40.
                        if (pageHolder.isAnswerShown()) {
                            height += pageHolder.getAnswer().getHeight() - (pageHolder.getInputWrapper().getBottom() - pageHolder.getAnswer().getBottom());
                        }
                        // The row's translationY becomes visible height minus row height; for
                        // example, 700 - 60 = 640.
                        pageHolder.getExtraKeyboardRow().setTranslationY((float) (i - pageHolder.getExtraKeyboardRow().getHeight()));
                        pageHolder.getExtraKeyboardRow().getLocationOnScreen(iArr);
                        int i2 = iArr[1];
                        DLog.d("CHI", "extraRowTop: " + i2);
                        // Shift the boxes only if they aren't shifted yet and the content bottom
                        // lies below the row's top. The target is negative: row top 640 and
                        // content bottom 700 give -60, moving the boxes up 60 px.
                        if (!pageHolder.isBoxTranslated() && height > i2) {
                            FlashcardAdapter.this.correctDrillBoxesPosition(pageHolder, 0, i2 - height);
                        }
                    } else {
                        // Keyboard gone: shifted boxes are animated back to translationY 0 and the
                        // flag flips back at animation start.
                        if (pageHolder.isBoxTranslated()) {
                            int[] iArr2 = {0, 0};
                            pageHolder.getInputWrapper().getLocationOnScreen(iArr2);
                            int height2 = iArr2[1] + pageHolder.getInputWrapper().getHeight();
                            if (pageHolder.isAnswerShown()) {
                                height2 += pageHolder.getAnswer().getHeight() - (pageHolder.getInputWrapper().getBottom() - pageHolder.getAnswer().getBottom());
                            }
                            pageHolder.getExtraKeyboardRow().getLocationOnScreen(iArr2);
                            FlashcardAdapter.this.correctDrillBoxesPosition(pageHolder, iArr2[1] - height2, 0);
                        }
                        // 8 is View.GONE; the row's translationY is also reset to the visible
                        // frame's bottom.
                        pageHolder.getExtraKeyboardRow().setVisibility(8);
                        pageHolder.getExtraKeyboardRow().setTranslationY((float) rect.bottom);
                    }
                }
            }
        });
        // Registered immediately on the container, which therefore must be non-null here;
        // destroyItem removes this same instance.
        pageHolder.getContainer().getViewTreeObserver().addOnGlobalLayoutListener(pageHolder.getGlobalLayoutListener());
    }

    /**
     * Expects a holder for the position, which instantiateItem always stores. The layout listener
     * is unregistered before the view is removed so it stops touching a detached page.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj)
    {
        PageHolder pageHolder = (PageHolder) this.mHolders.remove(Integer.valueOf(i));
        pageHolder.getContainer().getViewTreeObserver().removeGlobalOnLayoutListener(pageHolder.getGlobalLayoutListener());
        viewGroup.removeView((View) obj);
    }

    /**
     * Accepted answers for a card. Normally this is the card's whole learning-language list; when
     * inverted, it is a new one-element list holding the main-language text.
     */
    public ArrayList<String> getAnswers(int i)
    {
        if (!this.mInvertLanguanges) {
            return (ArrayList) ((Flashcard) this.mFlashcards.get(i)).getLearningLanguageText();
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(((Flashcard) this.mFlashcards.get(i)).getMainLanguangeText());
        return arrayList;
    }

    @Override
    public int getCount()
    {
        return this.mFlashcards.size();
    }

    /**
     * Returns null for positions whose page isn't currently instantiated.
     */
    public PageHolder getHolder(int i)
    {
        return (PageHolder) this.mHolders.get(Integer.valueOf(i));
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        // Pages carry no titles.
        return null;
    }

    /**
     * Reverts a revealed answer instantly (0 ms) and ignores null or already-hidden holders.
     * Writing cards replay a zero-length translation ending at offset 0 with fillAfter, clearing
     * the offset showAnswer left; other cards move the question back to translationY 0.
     */
    public void hideAnswer(PageHolder pageHolder)
    {
        if (pageHolder != null && pageHolder.isAnswerShown()) {
            pageHolder.getAnswer().setVisibility(4);
            pageHolder.setAnswerShown(false);
            if (pageHolder.getType() == FlashcardType.WRITING) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float) pageHolder.getAnswer().getHeight(), 0.0f);
                translateAnimation.setDuration(0);
                translateAnimation.setFillAfter(true);
                pageHolder.getAnswer().startAnimation(translateAnimation);
                return;
            }
            pageHolder.getQuestion().animate().translationY(0.0f).setDuration(0).start();
        }
    }

    /**
     * Builds and attaches the page for position i and returns its root view, which
     * isViewFromObject later matches by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i)
    {
        LayoutInflater from = LayoutInflater.from(this.mActivity);
        final Flashcard flashcard = (Flashcard) this.mFlashcards.get(i);
        int i2 = R.layout.flashcard_writing_page;
        if (flashcard.getType() == FlashcardType.OLD_SCHOOL) {
            i2 = R.layout.flashcard_old_school_page;
        }
        // Starts loading this card's audio asset for the user's current level and the card's
        // session as the page is created.
        DrillAssetManager.getInstance().loadSingleAsset(this.mActivity, flashcard.getAudioUrl(), UserSessionData.getInstance().getLevelFluenzId(), flashcard.getSessionId(), true, null, true);
        ViewGroup viewGroup2 = (ViewGroup) from.inflate(i2, viewGroup, false);
        PageHolder pageHolder = new PageHolder();
        // A final alias lets the anonymous listeners below capture the holder.
        final PageHolder pageHolder2 = pageHolder;
        pageHolder.setType(flashcard.getType());
        pageHolder2.setSessionId(flashcard.getSessionId());
        pageHolder2.setAnswer((RobotoTextView) viewGroup2.findViewById(R.id.flashcard_answer));
        pageHolder2.setAudioUrl(flashcard.getAudioUrl());
        pageHolder2.setQuestion((RobotoTextView) viewGroup2.findViewById(R.id.question));
        pageHolder2.getQuestion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DLog.d("TRACK", "Should play audio");
                // Playing audio also reveals the answer; false means the input is not filled with
                // the answer.
                FlashcardAdapter.this.mPlayer.playAudio(pageHolder2.getSessionId(), pageHolder2.getAudioUrl());
                FlashcardAdapter.this.showAnswer(pageHolder2, false);
            }
        });
        pageHolder2.setInput((ActionMultiLineEditText) viewGroup2.findViewById(R.id.flashcard_input));
        pageHolder2.setTranslateBoxes((RelativeLayout) viewGroup2.findViewById(R.id.translate_text_boxes));
        pageHolder2.setInputWrapper((RelativeLayout) viewGroup2.findViewById(R.id.flashcard_input_wrapper));
        pageHolder2.setExtraKeyboardRow((LinearLayout) viewGroup2.findViewById(R.id.keyboard_extra_row));
        pageHolder2.setContainer(viewGroup2.findViewById(R.id.page_container));
        // Stored now so getHolder(i) finds this page until destroyItem removes it.
        this.mHolders.put(Integer.valueOf(i), pageHolder2);
        if (pageHolder2.getExtraKeyboardRow() != null) {
            // Swallow taps on the extra key row so they don't reach the page's click handler
            pageHolder2.getExtraKeyboardRow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                }
            });
        }
        // The extra keys come from the same answers getAnswers returns, so they follow the
        // inversion flag.
        configureExtraKeyRow(pageHolder2.getInput(), pageHolder2.getExtraKeyboardRow(), getAnswers(i));
        DLog.d("TAG", "flashcard ID: " + flashcard.getDrillId());
        if (this.mInvertLanguanges) {
            pageHolder2.getAnswer().setText(flashcard.getMainLanguangeText());
            // Only the first learning-language text is shown, although getAnswers may return
            // several.
            pageHolder2.getQuestion().setText((CharSequence) flashcard.getLearningLanguageText().get(0));
        } else {
            pageHolder2.getQuestion().setText(flashcard.getMainLanguangeText());
            pageHolder2.getAnswer().setText((CharSequence) flashcard.getLearningLanguageText().get(0));
        }
        viewGroup.addView(viewGroup2);
        // A tap elsewhere on the page hides the keyboard when the page has an input field.
        viewGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (pageHolder2.getInput() != null) {
                    FlashcardAdapter.this.hideSoftwareKeyboard(pageHolder2.getInput());
                }
            }
        });
        // Done last, once all the holder's views are set, because the listener reads them.
        initKeyboardListener(pageHolder);
        return viewGroup2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        // instantiateItem returns the root view itself as the key object, so a reference
        // comparison is enough.
        return view == obj;
    }

    /**
     * Reveals the answer once. When z is true and the trimmed input is empty, the answer text is
     * first copied into the input; this fill happens even if the answer is already shown. Writing
     * cards slide the answer down by its own height over 300 ms and keep it there through
     * fillAfter. Other cards show the answer and slide the question up by its own height, for
     * example a 90 px question to translationY -90.
     */
    public void showAnswer(PageHolder pageHolder, boolean z)
    {
        if (z && pageHolder != null) {
            if (pageHolder.getInput().getText().toString().trim().isEmpty()) {
                pageHolder.getInput().setText(pageHolder.getAnswer().getText());
            }
        }
        if (pageHolder != null && !pageHolder.isAnswerShown()) {
            pageHolder.setAnswerShown(true);
            if (pageHolder.getType() == FlashcardType.WRITING) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) pageHolder.getAnswer().getHeight());
                translateAnimation.setDuration(300);
                translateAnimation.setFillAfter(true);
                pageHolder.getAnswer().setVisibility(0);
                pageHolder.getAnswer().startAnimation(translateAnimation);
                return;
            }
            pageHolder.getAnswer().setVisibility(0);
            pageHolder.getQuestion().animate().translationY((float) (-pageHolder.getQuestion().getHeight())).setDuration(300).start();
        }
    }
}
