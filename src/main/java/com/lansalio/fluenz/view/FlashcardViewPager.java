/*
 * Non-swipeable pager of flashcard pages that owns its FlashcardAdapter and drives answering. It
 * moves between pages, shows or hides answers, plays card audio and checks typed answers. init
 * must run first: it stores the activity, audio player and shared media player holder, and
 * installs the adapter, because setAdapter is blocked. validateUserInput hides the keyboard and
 * compares the input with the card's answers. It then plays a completion sound, or an incorrect
 * sound plus a shake, through one reused MediaPlayer.
 */
package com.lansalio.fluenz.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.PagerAdapter;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.FlashcardAdapter;
import com.lansalio.fluenz.transformer.FadingPageTransformer;
import com.lansalio.fluenz.domain.Flashcard;
import com.lansalio.fluenz.interfaces.AudioPlayer;
import com.lansalio.fluenz.interfaces.MediaPlayerHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FlashcardViewPager extends NonSwipeableViewPager {

    /**
     * Set in init. While it is null, keyboard hiding, the shake animation and the asset sounds are
     * skipped.
     */
    Activity mActivity;
    AudioPlayer mPlayer;
    MediaPlayerHolder mMediaPlayerHolder;

    public FlashcardViewPager(Context context) {
        super(context);
    }

    public FlashcardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only plays the completion sound, whereas the incorrect path also shakes the page.
     */
    private void correctAnswerProtocol() {
        playAnsweredSound();
    }

    private FlashcardAdapter getFlashcarAdapter() {
        // The cast holds only because init installs a FlashcardAdapter and setAdapter ignores its
        // argument.
        return (FlashcardAdapter) super.getAdapter();
    }

    private void hideSoftwareKeyboard(FlashcardAdapter.PageHolder holder) {
        if (mActivity != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the page's input field. Flag 0 hides the keyboard
            // however it was shown.
            imm.hideSoftInputFromWindow(holder.getInput().getWindowToken(), 0);
        }
    }

    private void incorrectAnswerProtocol(FlashcardAdapter.PageHolder holder) {
        playIncorrectSound();
        if (mActivity != null) {
            Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            if (shakeAnimation != null) {
                // Shakes only the translate boxes of the page to mark a wrong answer.
                holder.getTranslateBoxes().startAnimation(shakeAnimation);
            }
        }
    }

    private void playAudio(FlashcardAdapter.PageHolder holder) {
        // Delegates to the AudioPlayer with the page's session id and audio URL.
        this.mPlayer.playAudio(holder.getSessionId(), holder.getAudioUrl());
    }

    private void playAssetSound(AssetFileDescriptor assetFileDescriptor) throws IOException {
        // In this case, the same MediaPlayer object is
        //   being reset so it can play a different piece of
        //   audio.
        DLog.d("TRACK", "Reset playback");
        MediaPlayer mediaPlayer = this.mMediaPlayerHolder.getMediaPlayer();
        mediaPlayer.reset();
        // The start offset and length are needed because the asset descriptor points into the
        // packaged file, not at the asset alone.
        mediaPlayer.setDataSource(
                assetFileDescriptor.getFileDescriptor(),
                assetFileDescriptor.getStartOffset(),
                assetFileDescriptor.getLength()
        );
        // Prepares asynchronously and starts playback in onPrepared, so this method returns before
        // any sound plays.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }

    public void hideAnswer(int position) {
        DLog.d("TRACK", "hide pos: " + position);
        // Resets both the adapter's answer display and the typed text of the page at position.
        getFlashcarAdapter().hideAnswer(getFlashcarAdapter().getHolder(position));
        getFlashcarAdapter().getHolder(position).getInput().setText("");
    }

    public void init(Activity activity, String language, List<Flashcard> flashcardList, AudioPlayer player, MediaPlayerHolder mediaPlayerHolder) {
        // flashcardList must be non-null, because its size is read before anything else.
        DLog.d("TRACK", "lan: " + language + " flashcards: " + flashcardList.size());
        // true reverses the drawing order, so later pages are drawn beneath earlier ones while the
        // transformer fades them.
        this.setPageTransformer(true, new FadingPageTransformer());
        this.mActivity = activity;
        this.mPlayer = player;
        this.mMediaPlayerHolder = mediaPlayerHolder;
        // Calls super.setAdapter because this class's own setAdapter ignores its argument.
        super.setAdapter(new FlashcardAdapter(activity, flashcardList, language, player));
    }

    public boolean isFirstPage() {
        return this.getCurrentItem() == 0;
    }

    public boolean isLastPage() {
        // With 5 cards, page 4 is the last one, so next returns false and the pager stays put.
        return this.getCurrentItem() == this.getFlashcarAdapter().getCount() - 1;
    }

    /**
     * Returns whether it moved, and animates to the following page when it can.
     */
    public boolean next() {
        boolean result = false;
        if (!isLastPage()) {
            result = true;
            setCurrentItem(this.getCurrentItem() + 1, true);
        }
        return result;
    }

    public void playAnsweredSound() {
        // Plays the bundled completion clip. An IOException from opening the asset or setting the
        // data source is logged and reported to Crashlytics instead of being thrown.
        try {
            if (this.mActivity != null && this.mActivity.getAssets() != null) {
                AssetFileDescriptor assetFileDescriptor = this.mActivity.getAssets().openFd("audio/complete.mp3");
                playAssetSound(assetFileDescriptor);
            }
        } catch (IOException e) {
            DLog.e("TRACK", e.getMessage());
            FirebaseCrashlytics.getInstance().log("Error Playing the Answered Sound");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void playAudio() {
        this.playAudio(this.getFlashcarAdapter().getHolder(this.getCurrentItem()));
    }

    public void playIncorrectSound() {
        // Same flow as playAnsweredSound, using the incorrect-answer clip and its own log message.
        try {
            if (this.mActivity != null && this.mActivity.getAssets() != null) {
                AssetFileDescriptor assetFileDescriptor = this.mActivity.getAssets().openFd("audio/incorrect.mp3");
                playAssetSound(assetFileDescriptor);
            }
        } catch (IOException e) {
            DLog.e("TRACK", e.getMessage());
            FirebaseCrashlytics.getInstance().log("Error Playing the Incorrect Sound");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Mirror of next: on page 0 it returns false and stays there.
     */
    public boolean previous() {
        boolean result = false;
        if (!isFirstPage()) {
            result = true;
            setCurrentItem(this.getCurrentItem() - 1, true);
        }
        return result;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // We do not want to do this. The current adapter exists under the
        // covers. Use init instead
    }

    public void showAnswer() {
        // Plays the current card's audio, then has the adapter reveal that page's answer.
        FlashcardAdapter.PageHolder holder = this.getFlashcarAdapter().getHolder(this.getCurrentItem());
        this.playAudio(holder);
        this.getFlashcarAdapter().showAnswer(holder, true);
    }

    public boolean validateUserInput() {
        FlashcardAdapter.PageHolder holder = this.getFlashcarAdapter().getHolder(this.getCurrentItem());
        // Cards of this type count as valid at once, and the keyboard is left alone.
        if (holder.getType() == FlashcardType.OLD_SCHOOL) {
            return true;
        }

        this.hideSoftwareKeyboard(holder);

        // Validate the input
        if (holder.getInput() != null && holder.getInput().getText() != null && !holder.getInput().getText().toString().trim().isEmpty()) {
            // The untrimmed text is compared; only the emptiness test trims it.
            String userInput = holder.getInput().getText().toString();
            ArrayList<String> answers = this.getFlashcarAdapter().getAnswers(this.getCurrentItem());
            // One matching answer is enough: the loop returns on the first one that
            // DroidUtil.validateFlashcardInput accepts.
            for (String answer: answers) {
                if (DroidUtil.validateFlashcardInput(this.mActivity, userInput, answer)){
                    this.correctAnswerProtocol();
                    return true;
                }
            }
            // Reached only when every answer failed, so the incorrect sound and shake run and
            // false is returned.
            this.incorrectAnswerProtocol(holder);
            return false;
        } else {
            // Blank or missing input counts as valid, so an empty answer passes without any sound.
            return true;
        }

    }
}
