/*
 * Static Android UI helpers: builders for dialogs, toasts and a touch-blocking loading overlay
 * with their buttons already wired, dp and pixel conversions, alpha fades, text-input error
 * styling, and small parsers for colour strings, ISO-style durations and session ids. No state is
 * shared apart from the log tag. The custom dialogs are inflated from layout resources and set so
 * outside touches do not cancel them; where a Runnable action is passed in, the button dismisses
 * first and then hands the action to DApplication.runOnUiThread. Every AlertDialog overload ends
 * in the nine-argument createAlertDialog, and formatDuration tries each unit in turn through
 * findMatchDuration. Callers show the returned dialogs and toasts and attach the overlay view
 * themselves.
 */
package com.lansalio.fluenz.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDictionary;
import com.lansalio.fluenz.LastActivityHandoff;
import com.lansalio.fluenz.LastActivityHandoffMonitor;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.activity.PendingActivationActivity;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.parser.PromotionConfig;
import com.lansalio.fluenz.persistence.Preferences;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ViewUtil {

    /**
     * Tag for DLog calls, taken from the class's canonical name.
     */
    private static final String LOG_TAG = ViewUtil.class.getCanonicalName();

    /**
     * Zeroes all four paddings of the view and passes the insets back unchanged;
     * ZeroPaddingInsetsListener calls this so the view's padding stays zero whatever insets are
     * dispatched.
     */
    public static WindowInsetsCompat clearViewPadding(View v, WindowInsetsCompat windowInsets) {
        v.setPadding(0, 0, 0, 0);
        return windowInsets;
    }

    /**
     * Undoes setInputError by turning the error line off and restoring the normal hint style, so
     * the two keep hint and error state in step.
     */
    public static void clearInputError(TextInputLayout text) {
        text.setErrorEnabled(false);
        text.setHintTextAppearance(R.style.HintNormalAppearance);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline using the system display metrics, so no
     * Context is needed; 4 dp on a 480 dpi screen gives 4 × 3 = 12 px, returned unrounded.
     */
    public static float convertDpToPixel(float dp) {
        return dp * ((float)Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Same scaling as convertDpToPixel but rounded to the nearest int, so 4.5 dp at 240 dpi gives
     * 6.75, returned as 7.
     */
    public static int convertDpToPixelPrecise(float dp) {
        int result = Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return result;
    }

    /**
     * Resolves title and message resources to strings and builds a dialog with just a positive
     * button, which appears only when both acceptText and listener are non-null; unlike the other
     * overloads it also stops outside touches from cancelling.
     */
    public static AlertDialog createAlertDialog(Context context, Integer title, Integer message, Integer acceptText, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = createAlertDialog(context, DApplication.getStringFrom(title), DApplication.getStringFrom(message),  acceptText, listener, null , null, null, null);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    /**
     * Info toast with the connection-problem title and the check-connection hint; the caller must
     * show it.
     */
    public static Toast createConnectionErrorToast(Context context) {
        return createInfoToast(context, context.getString(R.string.fluenz_connection_problem), context.getString(R.string.fluenz_connection_check));
    }

    /**
     * Builds a full-screen loading overlay that the caller must add itself; parent is passed to
     * inflate only so layout params resolve, and the view is not attached.
     */
    public static View createConnectionProgressView(Context context, ViewGroup parent, boolean transparent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.connection_progress, parent, false);
        // Explicit MATCH_PARENT frame params with zero margins replace whatever the layout
        // declared, so the overlay covers the whole parent.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(frameLayoutParams);
        // Keeps the overlay's padding at zero when window insets arrive, so inset padding never
        // shrinks the covered area.
        ViewCompat.setOnApplyWindowInsetsListener(view, new ZeroPaddingInsetsListener());
        // Consume all touches so the views underneath are blocked while loading
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    /**
     * Dialog with one button: the dialog is dismissed first, then buttonAction, if given, is
     * handed to DApplication.runOnUiThread; a null action just closes it.
     */
    public static Dialog createDeleteConfirmationDialog(Context context, final Runnable buttonAction) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_account_delete_confirm);
        dialog.setCanceledOnTouchOutside(false);

        Button accept = dialog.findViewById(R.id.dismiss_button);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonAction != null) {
                    DApplication.runOnUiThread(buttonAction);
                }
            }
        });
        return dialog;
    }

    /**
     * Two choices: the delete button dismisses and then runs buttonAction through
     * DApplication.runOnUiThread, while the abort text only dismisses.
     */
    public static Dialog createDeleteRequestDialog(Context context, final Runnable buttonAction) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_account_delete);
        dialog.setCanceledOnTouchOutside(false);
        Button accept = dialog.findViewById(R.id.delete_button);
        TextView deleteAbort = dialog.findViewById(R.id.delete_abort);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonAction != null) {
                    DApplication.runOnUiThread(buttonAction);
                }
            }
        });

        deleteAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Informational dialog whose single button closes it; no callback is run.
     */
    public static Dialog createDeleteUserHasPurchasesDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_account_delete_purchases);
        dialog.setCanceledOnTouchOutside(false);

        Button accept = dialog.findViewById(R.id.dismiss_button);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * messageRes is a string resource id placed in the description view; the button only
     * dismisses.
     */
    public static Dialog createErrorDialog(Context context, int messageRes) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCanceledOnTouchOutside(false);

        Button accept = dialog.findViewById(R.id.error_button);
        TextView error = dialog.findViewById(R.id.error_description);
        error.setText(messageRes);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Fills the handoff dialog from the LastActivityHandoff and wires its two buttons. Both
     * buttons report the handoff id to LastActivityHandoffMonitor before anything else, so the
     * handoff is recorded whichever way the user answers.
     */
    public static Dialog createHandoffDialog(final Activity activityContext, final LastActivityHandoff handoff, final SessionLoader.SessionLoaderListener loaderListener, final LoadingController loadingController) {
        
        final Dialog dialog = new Dialog(activityContext);
        dialog.setContentView(R.layout.dialog_handoff);
        dialog.setCanceledOnTouchOutside(false);
        TextView deviceView = dialog.findViewById(R.id.handoff_device_name);
        TextView languageView = dialog.findViewById(R.id.handoff_language_level);
        TextView sessionView = dialog.findViewById(R.id.handoff_session);
        TextView timeView = dialog.findViewById(R.id.handoff_time);
        
        // A null or blank device name falls back to the unknown-device string.
        if ((handoff.getDevice() != null) && (!handoff.getDevice().trim().isEmpty())) {
            deviceView.setText(handoff.getDevice());
        } else {
            deviceView.setText((R.string.unknown_device));
        }
        timeView.setText(handoff.getTime());
        // Built as language, the localized level label and the level, e.g. language "Spanish",
        // label "L" and level 2 give "Spanish - L 2".
        languageView.setText(handoff.getLanguage() + " - " + DApplication.getStringFrom(R.string.lah_level) + " " + handoff.getLevel());
        // The drill suffix is added only when a drill is present, giving "session - drill" or just
        // the session.
        String drillString =  "";
        String drill = handoff.getDrill();
        if (drill != null) {
            drillString = " - " + drill;
        }
        sessionView.setText(handoff.getSession() + drillString);
        
        final Button goButton = (Button) dialog.findViewById(R.id.go_button);
        final View dismissButton = dialog.findViewById(R.id.dismiss_button);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LastActivityHandoffMonitor.getInstance().updateLastActivityId(handoff.getId());
                // The loader gets a wrapper controller: when loading starts it closes this dialog
                // and then forwards to the caller's controller, and hiding is forwarded as well; a
                // null loadingController is tolerated in both.
                SessionLoader loader = new SessionLoader(activityContext, loaderListener, new LoadingController() {
                    @Override
                    public void hideLoadingDialog() {
                        if (loadingController != null) {
                            loadingController.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void showLoadingDialog() {
                        dialog.dismiss();
                        if (loadingController != null) {
                            loadingController.showLoadingDialog();
                        }
                    }
                });
                // Loads the full session for the stored user, starting at the handoff's bookmark.
                loader.loadFullSessionData(Preferences.getInstance(activityContext).getUserInfo(), handoff.getBookmark());
            }
        });
        
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LastActivityHandoffMonitor.getInstance().updateLastActivityId(handoff.getId());
                dialog.dismiss();
            }
        });
        
        DLog.d("TRACK", "LAH broadcast window created");
        return dialog;
    }

    /**
     * Inflates the toast layout without a parent, fills title and body, and returns a centred
     * long-duration toast that the caller must show.
     */
    public static Toast createInfoToast(Context context, String title, String info) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.toast_full, null);
        TextView titleText = (TextView) view.findViewById(R.id.toast_title);
        TextView infoText = (TextView) view.findViewById(R.id.toast_info);
        titleText.setText(title);
        infoText.setText(info);
        Toast connectionToast = new Toast(context);
        connectionToast.setGravity(Gravity.CENTER, 0, 0);
        connectionToast.setDuration(Toast.LENGTH_LONG);
        connectionToast.setView(view);
        
        return connectionToast;
    }

    /**
     * Maintenance dialog without a follow-up action; the button only dismisses.
     */
    public static Dialog createMaintenanceAlertDialog(Context context, String title, String description) {
        return createMaintenanceAlertDialog(context, title, description, null);
    }

    /**
     * The go button dismisses the dialog and then opens PendingActivationActivity from the given
     * activity; the other button only dismisses.
     */
    public static Dialog createPendingActivationDialog(final Activity activityContext) {
        
        final Dialog dialog = new Dialog(activityContext);
        dialog.setContentView(R.layout.dialog_pending_activation);
        dialog.setCanceledOnTouchOutside(false);
        
        final Button goButton = (Button) dialog.findViewById(R.id.go_button);
        final Button dismissButton = (Button) dialog.findViewById(R.id.dismiss_button);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activityContext.startActivity(PendingActivationActivity.getIntent(activityContext));
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        return dialog;
    }

    /**
     * Single-button disclaimer that only dismisses.
     */
    public static Dialog createPendingActivationDisclaimerDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_pending_activation_disclaimer);
        dialog.setCanceledOnTouchOutside(false);

        final Button dismissButton = (Button) dialog.findViewById(R.id.dismiss_button);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
    
    /**
     * Asks the user to update: accept opens the store page for this package, cancel finishes the
     * calling activity, so context must be an Activity or the cast throws ClassCastException.
     */
    public static AlertDialog createUpdateAlertDialog(Context context) {

        String title = context.getString(R.string.app_version_validation_alert_title);
        String description = context.getString(R.string.app_version_validation_alert_description);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = context.getApplicationInfo().packageName;
                // play_store_url is a format string whose placeholder receives the package name.
                String url = String.format(context.getString(R.string.play_store_url), appPackageName);
                // Any failure to parse or launch, for example when no app handles the view intent,
                // is logged and reported to Crashlytics instead of crashing.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    DLog.e(LOG_TAG, "An error occurred trying to open the URL in the Play Store" + e);
                    FirebaseCrashlytics.getInstance().log("An error occurred trying to open the URL in the Play Store");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        };

        // The cancel text and listener go into the neutral slot of the nine-argument overload, so
        // that choice shows as the neutral button and no negative button is added.
        return ViewUtil.createAlertDialog(context, title, description, R.string.app_version_validation_alert_accept, positiveListener, R.string.app_version_validation_alert_cancel, negativeListener, null, null);
    }
    
    /**
     * Picks the letters offered as extra keyboard keys. With ten or fewer letters all are returned
     * in input order. With more, letters found case-insensitively in any toCheck string are kept,
     * topped up with random other letters to ten, and sorted. Example: 26 letters and toCheck
     * ["cat"] give found {a, c, t}; seven random letters from the other 23 are added and the ten
     * are sorted.
     */
    public static ArrayList<String> extractExerciseHelpKeys(ArrayList<LanguageDictionary.DictionaryLetter> letters, ArrayList<String> toCheck) {
        ArrayList<String> export;
        if (letters.size() <= 10) {
            export = new ArrayList<>(letters.size());

            for (LanguageDictionary.DictionaryLetter letter : letters) {
                export.add(letter.getLetter());
            }
        } else {
            // A set, so a letter found in several keys counts once.
            Set<String> found = new HashSet<>();

            for (String key : toCheck) {
                for (LanguageDictionary.DictionaryLetter letter : letters) {
                    if (StringUtils.containsIgnoreCase(key, letter.getLetter())) {
                        found.add(letter.getLetter());
                    }
                }
            }

            export = new ArrayList<>(letters.size());
            for (LanguageDictionary.DictionaryLetter letter : letters) {
                export.add(letter.getLetter());
            }

            // Removes every found letter so the random fill cannot repeat them.
            export.removeAll(found);

            ArrayList<String> result = new ArrayList<>(10);
            result.addAll(found);

            // Fill up to 10 keys with random letters not already found
            if (found.size() < 10) {
                // When ten or more letters were found nothing is added and every found letter is
                // returned, so the result can hold more than ten.
                Collections.shuffle(export);
                result.addAll(export.subList(0, 10 - found.size()));
            }

            // Sorting replaces the set's and the shuffle's ordering with alphabetical order.
            Collections.sort(result);
            export = result;
        }

        return export;
    }

    /**
     * Animates alpha from 0 to 1 over duration milliseconds.
     */
    public static void fadeIn(View view, int duration, boolean fillAfter, Animation.AnimationListener listener) {
        fadeView(view, 0, 1, duration, fillAfter, listener);
    }

    /**
     * Animates alpha from 1 to 0; with fillAfter false the view shows again once the animation
     * ends.
     */
    public static void fadeOut(View view, int duration, boolean fillAfter, Animation.AnimationListener listener) {
        fadeView(view, 1, 0, duration, fillAfter, listener);
    }

    /**
     * Starts an alpha animation from the first float to the second; fillAfter keeps the final
     * alpha after it ends, otherwise the view returns to its own alpha. A view animation changes
     * only how the view is drawn, not its visibility.
     */
    public static void fadeView(View view, float to, float from, int duration, boolean fillAfter, Animation.AnimationListener listener) {
        Animation anim = new AlphaAnimation(to, from);
        anim.setFillAfter(fillAfter); // keep the state after the animation
        anim.setDuration(duration);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
    }

    /**
     * Uses capture group 1, the digits before the unit letter.
     */
    private static String findMatchDuration(String regex, String check, int resId) {
        return findMatchDuration(regex, check, resId, 1);
    }

    /**
     * Turns an ISO 8601 style duration into one localized plural phrase, checking years, months,
     * days, hours, minutes and seconds in that order and stopping at the first match. Example:
     * "P1DT2H" has no Y and no M right after P, so the day pattern captures "1" and the one-day
     * phrase is returned; the hours are ignored. No match gives an empty string.
     */
    public static String formatDuration(String duration) {
        String result = findMatchDuration("P([0-9]*?)Y", duration, R.plurals.lah_year);
        if (result == null) {
            // The month pattern needs the digits right after P, so a minute value such as the 5 in
            // "PT5M" does not match here and is left for the minute pattern below.
            result = findMatchDuration("P([0-9]*?)M", duration, R.plurals.lah_month);
        }
        if (result == null) {
            result = findMatchDuration("([0-9]*?)D", duration, R.plurals.lah_day);
        }
        if (result == null) {
            result = findMatchDuration("([0-9]*?)H", duration, R.plurals.lah_hour);
        }
        if (result == null) {
            result = findMatchDuration("([0-9]*?)M", duration, R.plurals.lah_minute);
        }
        if (result == null) {
            result = findMatchDuration("([0-9]*?)S", duration, R.plurals.lah_second);
        }
        if (result == null) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Accepts colours with or without the leading '#', so "FF0000" and "#FF0000" parse alike;
     * Color.parseColor throws IllegalArgumentException for strings it cannot read.
     */
    public static int getColor(String colorString) {
        if (colorString.charAt(0) != '#') {
            colorString = "#" + colorString;
        }
        return Color.parseColor(colorString);
    }
    
    /**
     * Maps the screen density to the density name used in URLs. Low, medium, high and xhigh map to
     * their own names; xxhigh and xxxhigh get xhdpi with a warning, and any other value, such as
     * an in-between density, also falls through to xhdpi.
     */
    public static String getDeviceDensityType(Context context) {

        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                DLog.w(LOG_TAG, "XXXHIGH device. Using XHDPI");
                return context.getString(R.string.fluenz_url_device_density_xhdpi);
            case DisplayMetrics.DENSITY_XXHIGH:
                DLog.w(LOG_TAG, "XXHIGH device. Using XHDPI");
                return context.getString(R.string.fluenz_url_device_density_xhdpi);
            case DisplayMetrics.DENSITY_XHIGH:
                return context.getString(R.string.fluenz_url_device_density_xhdpi);
            case DisplayMetrics.DENSITY_HIGH:
                return context.getString(R.string.fluenz_url_device_density_hdpi);
            case DisplayMetrics.DENSITY_MEDIUM:
                return context.getString(R.string.fluenz_url_device_density_mdpi);
            case DisplayMetrics.DENSITY_LOW:
                return context.getString(R.string.fluenz_url_device_density_ldpi);
        }
        
        return context.getString(R.string.fluenz_url_device_density_xhdpi);
    }

    /**
     * Takes the single character at index 2; ids shorter than three characters throw
     * StringIndexOutOfBoundsException.
     */
    public static String getLevelFromId(String sessionId) {
        return sessionId.substring(2, 3);
    }

    /**
     * Takes the characters at indexes 3 and 4, so the id needs at least five characters.
     */
    public static String getSessionFromId(String sessionId) {
        return sessionId.substring(3, 5);
    }

    /**
     * A null toast, a toast without a view (the NullPointerException is caught) or any other
     * exception counts as not shown.
     */
    public static boolean isToastVisible(Toast toast) {

        if (toast == null) {
            return false;
        }

        try {
            return toast.getView().isShown();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the extra key row with one equal-width button per key. Call it after the row has
     * been laid out, because the row's current height, less top and bottom margins, becomes every
     * button's height.
     */
    public static void prepareKeyboardExtraRow(final Context context, ArrayList<String> extraKeys, LinearLayout rowLayout, View.OnClickListener clickListener) {
        // A 4 dp margin in whole pixels, e.g. 12 px at 480 dpi, so a 120 px row gives buttons 120
        // − 24 = 96 px tall.
        Integer margins = Float.valueOf(ViewUtil.convertDpToPixel(4f)).intValue();
        Integer height = rowLayout.getHeight() - (margins * 2);
        rowLayout.removeAllViews();
        // Zero width with weight 1 splits the row's width equally; the same params object is
        // shared by all the buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1f);
        params.setMargins(margins, margins, margins, margins);
        for (final String key : extraKeys) {
            Button extraKeyView = new Button(context);
            extraKeyView.setBackgroundResource(R.drawable.keyboard_button);
            extraKeyView.setLayoutParams(params);
            extraKeyView.setText(key);
            extraKeyView.setTextColor(context.getResources().getColor(R.color.extra_keys_text));
            extraKeyView.setOnClickListener(clickListener);
            rowLayout.addView(extraKeyView);
        }
    }

    /**
     * Divides by the density factor and truncates, so 10 px at density 3 gives 3 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Loads the drawable through the application's resources, so no activity theme is applied to
     * it.
     */
    public static void setBackground(View view, int resourceId) {
        DApplication dapplication = DApplication.getInstance();
        Resources resources = dapplication.getResources();
        //noinspection deprecation
        Drawable drawable = resources.getDrawable(resourceId);
        view.setBackground(drawable);
    }
    
    /**
     * Shows the error text and switches the hint to the error style; clearInputError reverses
     * both.
     */
    public static void setInputError(TextInputLayout text, String error) {
        text.setError(error);
        text.setHintTextAppearance(R.style.InputErrorAppearance);
    }

    /**
     * Resolves the string resource through the application before delegating.
     */
    public static void setInputError(TextInputLayout text, Integer error) {
        setInputError(text, DApplication.getInstance().getString(error));
    }

    /**
     * Styles the store button from the stored promotion config: when the promotion is shown,
     * colours and label come from its button config through getColor, so those colour strings must
     * parse; otherwise the red background, white text and HTML-formatted default label are used.
     */
    public static void updateMainStoreButton(Button storeButton) {
        PromotionConfig promotionConfig = Preferences.getInstance(DApplication.getInstance()).getPromotionConfig();
        if (promotionConfig.isShow()) {
            PromotionConfig.ButtonConfig button = promotionConfig.getVisualConfig().getButton();
            storeButton.setBackgroundColor(getColor(button.getBgColor()));
            storeButton.setTextColor(getColor(button.getFontColor()));
            storeButton.setText(button.getLabel());
        } else {
            storeButton.setBackgroundColor(DApplication.getColorFrom(R.color.fluenz_red));
            storeButton.setTextColor(DApplication.getColorFrom(R.color.white));
            Spanned formattedText = DApplication.getHtmlSpannedFrom(R.string.fluenz_store_button_formatted);
            storeButton.setText(formattedText);
        }
    }

    /**
     * Common builder for every createAlertDialog overload. The title is always set and the message
     * only when non-null; each of the positive, neutral and negative buttons is added only when
     * both its text resource and listener are non-null, so a null in either drops that button.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String description, Integer acceptText, DialogInterface.OnClickListener acceptClickListener, Integer neutralText, DialogInterface.OnClickListener neutralClickListener, Integer cancelText, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        if (description != null) {
            builder.setMessage(description);
        }

        if (acceptClickListener != null && acceptText != null) {
            builder.setPositiveButton(acceptText, acceptClickListener);
        }

        if (neutralClickListener != null && neutralText != null) {
            builder.setNeutralButton(neutralText, neutralClickListener);
        }

        if (cancelClickListener != null && cancelText != null) {
            builder.setNegativeButton(cancelText, cancelClickListener);
        }

        builder.setInverseBackgroundForced(true);
        return builder.create();
    }

    /**
     * Positive and negative buttons only; the neutral slot stays empty.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String description, Integer acceptText, DialogInterface.OnClickListener acceptClickListener, Integer cancelText, DialogInterface.OnClickListener cancelClickListener) {
        return createAlertDialog(context, title, description, acceptText, acceptClickListener, null , null, cancelText, cancelClickListener);
    }

    /**
     * Title from a string resource, description as given.
     */
    public static AlertDialog createAlertDialog(Context context, Integer title, String description, Integer acceptText, DialogInterface.OnClickListener acceptClickListener, Integer cancelText, DialogInterface.OnClickListener cancelClickListener) {
        return createAlertDialog(context, DApplication.getStringFrom(title), description, acceptText, acceptClickListener, null , null, cancelText, cancelClickListener);
    }

    /**
     * Title and description both resolved from string resources.
     */
    public static AlertDialog createAlertDialog(Context context, Integer title, Integer description, Integer acceptText, DialogInterface.OnClickListener acceptClickListener, Integer cancelText, DialogInterface.OnClickListener cancelClickListener) {
        return createAlertDialog(context, DApplication.getStringFrom(title), DApplication.getStringFrom(description), acceptText, acceptClickListener, null , null, cancelText, cancelClickListener);
    }

    /**
     * The button dismisses and then posts buttonAction through DApplication.runOnUiThread. A null
     * title or description leaves the layout's own text in place, and the description is parsed as
     * HTML, so markup in it is rendered.
     */
    public static Dialog createMaintenanceAlertDialog(Context context, String title, String description, Runnable buttonAction) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_maintenance_mode);
        dialog.setCanceledOnTouchOutside(false);

        Button accept = dialog.findViewById(R.id.dismiss_button);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonAction != null) {
                    DApplication.runOnUiThread(buttonAction);
                }
            }
        });
        
        if (title != null) {
            TextView titleView = dialog.findViewById(R.id.maintenance_title);
            titleView.setText(title);
        }

        if (description != null) {
            TextView messageView = dialog.findViewById(R.id.maintenance_description);
            messageView.setText(Html.fromHtml(description));
        }

        return dialog;
    }

    /**
     * Scans the whole string and uses only the first match; the captured digits are parsed and
     * passed as both the plural quantity and the format argument, so 3 with the day plurals yields
     * the three-days text. Returns null on no match so formatDuration can try the next unit.
     */
    private static String findMatchDuration(String regex, String check, int resId, int regexGroup) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(check);
        String result = null;

        if (m.find()) {
            int number = Integer.parseInt(m.group(regexGroup));
            result = DApplication.getQuantityString(resId, number, number);
        }
        return result;
    }
}
