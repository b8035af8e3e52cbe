/*
 * Builds one shared Retrofit client for the Fluenz REST service and wraps its calls for the app's
 * screens: plain requests return RxJava Observables, while login, session invalidation and
 * background prefetch run their own flows. Login goes through UserSessionDataManager and turns
 * each result code into a handler callback, toast or dialog; a max-session result leads into a
 * two-step confirmation and then the invalidation request. The background fetch subscribes on the
 * io scheduler and hands results to consumers. The static helpers save active backgrounds to
 * per-user asset folders and merge or shuffle flashcard lists.
 */
package com.lansalio.fluenz.protocol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.Flashcard;
import com.lansalio.fluenz.domain.FlashcardTemplate;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.exception.ContentException;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.manager.UserSessionDataManager;
import com.lansalio.fluenz.parser.ActivationResultParser;
import com.lansalio.fluenz.parser.FlashcardsData;
import com.lansalio.fluenz.parser.FlashcardsData.FlashcardsBackground;
import com.lansalio.fluenz.parser.MyDataParser;
import com.lansalio.fluenz.parser.PurchaseParser;
import com.lansalio.fluenz.parser.RelatedProductsParser;
import com.lansalio.fluenz.parser.SessionFlashcardParser;
import com.lansalio.fluenz.parser.UserDeleteResultParser;
import com.lansalio.fluenz.parser.UserRegisterParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.FlashcardMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import io.reactivex.Observable;

/**
 * Process-wide singleton; every instance method reaches the server through mMainService, which the
 * private constructor builds once.
 */
public class FluenzServiceManager {
    public static final String LANGUAGE_TYPE = "language";
    public static final String SESSION_TYPE = "session";
    public static final String LEVEL_TYPE = "level";
    public static final String DEALS_TYPE = "deals";

    /**
     * Guarded by the class lock in getInstance and reset; null until the first getInstance call.
     */
    private static FluenzServiceManager mOurInstance;

    // Services
    protected retrofit2.Retrofit mRetrofit;
    /**
     * Retrofit proxy for FluenzMainService, created from mRetrofit, so both always share the same
     * base URL and HTTP client.
     */
    protected FluenzMainService mMainService;

    /**
     * Reads the domain and debug settings from DApplication, so they take effect only when an
     * instance is built, on first use or on reset.
     */
    private FluenzServiceManager() {

        // Gson converts response bodies into the parser types, and the RxJava2 adapter lets
        // service methods return Observables.
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
                .baseUrl(DApplication.getInstance().getFluenzDomain())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());

        // Interceptors run in the order added, so the User-Agent rewrite runs before the debug
        // interceptors and they see the final header. Both timeouts are 30 seconds.
        OkHttpClient.Builder httpClient
                = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // header() replaces any User-Agent already on the request; method and body
                        // are copied so the rebuilt request is otherwise unchanged.
                        Request request
                                = original.newBuilder()
                                .header("User-Agent", DApplication.getUserAgent())
                                .method(original.method(), original.body())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        // Debug builds only: Chucker records traffic, and full body logging is added only when the
        // retrofit_debug resource flag is true.
        if (DApplication.isDebugVariant()) {
            httpClient.addInterceptor(new com.chuckerteam.chucker.api.ChuckerInterceptor(DApplication.getInstance()));

            if (DApplication.getInstance().getResources().getBoolean(R.bool.retrofit_debug)) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpClient.addInterceptor(loggingInterceptor);
            }
        }

        builder.client(httpClient.build());
        mRetrofit = builder.build();
        mMainService = mRetrofit.create(FluenzMainService.class);
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls build only one client.
     */
    public static synchronized FluenzServiceManager getInstance() {
        if (mOurInstance == null) {
            mOurInstance = new FluenzServiceManager();
        }
        return mOurInstance;
    }

    /**
     * Reset the service used for rest calls and parsers
     */
    public static synchronized void reset() {
        // Rebuilds only when an instance exists; if none exists yet, the next getInstance builds
        // one with current settings anyway.
        if (mOurInstance != null) {
            mOurInstance = new FluenzServiceManager();
        }
    }

    /**
     * The service receives token before uid, followed by OS version, language and the device
     * density type.
     */
    public Observable<RelatedProductsParser> getRelatedProducts(String uid, String token,
                                                          String osVersion, String language) {
        return mMainService.getRelatedProducts(token, uid, osVersion, language,
                ViewUtil.getDeviceDensityType(DApplication.getInstance()));
    }

    /**
     * Shows loading first, then runs the login through UserSessionDataManager; the callback hides
     * loading before acting on the result. A null handler is allowed and every handler call is
     * guarded.
     */
    public void login(final Context activityContext, String email, String password,
                      final LoginProcessHandler handler) {
        final User user = new User(email, password);

        if (handler != null) {
            handler.showLoading();
        }
        UserSessionDataManager.getInstance().login(DApplication.getInstance(), user,
                new Command<JsonProcessResult>() {
                    @Override
                    public void execute(JsonProcessResult processResult) {
                        if (handler != null) {
                            handler.hideLoading();
                        }

                        // Result codes with no case here get no feedback beyond the hidden loading
                        // indicator.
                        switch (processResult.getOperationResult()) {
                            case UserSessionDataManager.TASK_COMPLETE: // login succeeded
                                if (handler != null) {
                                    handler.onSuccess();
                                }
                                break;
                            // The user already holds the maximum number of sessions; the server's
                            // title and message go into the deactivation prompt, along with the
                            // same user object for a later invalidation.
                            case UserSessionDataManager.DATA_PROCESS_MAX_TOKEN_REACHED: // user has other active sessions
                                showDialogToInvalidateSessions(activityContext,
                                        processResult.getErrorTitle(),
                                        processResult.getErrorMessage(), user, handler);
                                break;
                            case UserSessionDataManager.MAINTENANCE_MODE:
                                if (handler != null) {
                                    handler.hideLoading();
                                }
                                ViewUtil.createMaintenanceAlertDialog(activityContext, null,
                                        processResult.getErrorMessage()).show();
                                break;
                            // Shown as a toast with a fixed title and the server's error message
                            // as the body.
                            case UserSessionDataManager.DATA_PROCESS_INVALID_DATA: // login failed
                                String loginError = DApplication.getStringFrom(R.string.login_failed);
                                ViewUtil.createInfoToast(activityContext, loginError,
                                        processResult.getErrorMessage()).show();
                                break;
                            case UserSessionDataManager.DOWNLOAD_FAILED: // connection problem
                                String connectionProblem
                                        = DApplication.getStringFrom(R.string.fluenz_connection_problem);
                                String checkConnection
                                        = DApplication.getStringFrom(R.string.fluenz_connection_check);
                                ViewUtil.createInfoToast(activityContext, connectionProblem, checkConnection)
                                        .show();
                                break;
                            // The update dialog is made non-cancelable so the user cannot dismiss
                            // it with back or an outside tap.
                            case UserSessionDataManager.DATA_PROCESS_APP_VERSION_OUTDATED: // app update required
                                Dialog createUpdateAlertDialog
                                        = ViewUtil.createUpdateAlertDialog(activityContext);
                                createUpdateAlertDialog.setCancelable(false);
                                createUpdateAlertDialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * Two-step confirmation: the first dialog offers deactivation, its positive button opens a
     * second confirmation, and only that one starts invalidation. Both dialogs are non-cancelable,
     * so the user must press a button; cancel just dismisses.
     */
    private void showDialogToInvalidateSessions(final Context context, String title, String msg,
                                                final User user, final LoginProcessHandler handler) {
        DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener okHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // These listeners belong to the second, confirmation dialog and shadow the outer
                // ones with the same names.
                DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
                DialogInterface.OnClickListener okHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (handler != null) {
                            handler.showLoading();
                        }
                        // Loading is shown again here because the login callback already hid it;
                        // startInvalidateSessionsProcess hides it when its own result arrives.
                        startInvalidateSessionsProcess(context, user, handler);
                    }
                };
                Dialog createAlertDialog
                        = ViewUtil.createAlertDialog(context, null,
                        DApplication.getStringFrom(R.string.login_deactivation_confirmation),
                        R.string.login_alert_yes, okHandler, R.string.login_alert_cancel,
                        cancelHandler, null, null);
                createAlertDialog.setCancelable(false);
                createAlertDialog.show();
            }
        };
        Dialog createAlertDialog
                = ViewUtil.createAlertDialog(context, title, msg,
                R.string.login_alert_deactivate, okHandler, R.string.login_alert_cancel,
                cancelHandler, null, null);
        createAlertDialog.setCancelable(false);
        createAlertDialog.show();
    }

    /**
     * Sends the invalidation for the same user credentials and maps the outcome like login, except
     * that a maintenance result has no case here and shows nothing.
     */
    final void startInvalidateSessionsProcess(final Context activityContext, User user,
                                              final LoginProcessHandler handler) {
        UserSessionDataManager.getInstance().invalidate(DApplication.getInstance(), user,
                new Command<JsonProcessResult>() {

                    @Override
                    public void execute(JsonProcessResult processResult) {
                        if (handler != null) {
                            handler.hideLoading();
                        }

                        switch (processResult.getOperationResult()) {
                            // On success the handler's onSuccess runs just as after a normal
                            // login, so callers continue the same way.
                            case UserSessionDataManager.TASK_COMPLETE: // sessions invalidated
                                if (handler != null) {
                                    handler.onSuccess();
                                }
                                break;
                            case UserSessionDataManager.DATA_PROCESS_INVALID_DATA: // invalidation failed
                                String loginError = DApplication.getStringFrom(R.string.login_failed);
                                ViewUtil.createInfoToast(activityContext, loginError,
                                        processResult.getErrorMessage())
                                        .show();
                                break;
                            case UserSessionDataManager.DOWNLOAD_FAILED: // connection problem
                                String connectionProblem
                                        = DApplication.getStringFrom(R.string.fluenz_connection_problem);
                                String checkConnection
                                        = DApplication.getStringFrom(R.string.fluenz_connection_check);
                                ViewUtil.createInfoToast(activityContext, connectionProblem,
                                        checkConnection)
                                        .show();
                                break;
                            case UserSessionDataManager.DATA_PROCESS_APP_VERSION_OUTDATED: // app update required
                                Dialog createUpdateAlertDialog
                                        = ViewUtil.createUpdateAlertDialog(activityContext);
                                createUpdateAlertDialog.setCancelable(false);
                                createUpdateAlertDialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * Returns the Observable unsubscribed; the request is sent only when the caller subscribes.
     */
    public Observable<UserRegisterParser> registerUser(String email, String password, String language) {
        return mMainService.registerUser(email, password,
                ViewUtil.getDeviceDensityType(DApplication.getInstance()),
                language);
    }

    /**
     * Every string field is sent as a text/plain request part; price is passed to the service as
     * is, and the release type comes from a string resource.
     */
    public Observable<ActivationResultParser> validatePurchase(String type, PurchaseParser parser) {
        DLog.d("TRACK", "show purchase productId: " + parser.getProductId());
        return mMainService.validateTransaction(
                RequestBody.create(MediaType.parse("text/plain"), type),
                RequestBody.create(MediaType.parse("text/plain"), parser.getProductId()),
                RequestBody.create(MediaType.parse("text/plain"), parser.getToken()),
                parser.getPrice(),
                RequestBody.create(MediaType.parse("text/plain"), parser.getCurrency()),
                RequestBody.create(MediaType.parse("text/plain"),
                        DApplication.getStringFrom(R.string.domain_release_type)));
    }

    /**
     * Requires a user already stored in Preferences, whose id and token authenticate the request.
     */
    public Observable<MyDataParser> getMyData() {
        User userInfo = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
        return mMainService
                .getMyData(userInfo.getId(), userInfo.getToken(),
                        ViewUtil.getDeviceDensityType(DApplication.getInstance()));
    }

    /**
     * Uses the same stored id and token as getMyData; only the service endpoint differs.
     */
    public Observable<UserDeleteResultParser> deleteUser() {
        User userInfo = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
        return mMainService
                .deleteUser(userInfo.getId(), userInfo.getToken(),
                        ViewUtil.getDeviceDensityType(DApplication.getInstance()));
    }

    /**
     * Fire-and-forget: the subscription is started here and not returned, so the callbacks are the
     * caller's only signal of the outcome. This instance, the preferences and both callbacks go to
     * FlashcardsDataConsumer, and the error callback to ServiceErrorConsumer.
     */
    public void fetchFlashcardsBackground(Runnable onSuccessCallback, Runnable onErrorCallback) {
        DLog.d("TRACK", "Fetching backgrounds");

        // Read once here so the same Preferences object reaches the consumer.
        final Preferences preferences = Preferences.getInstance(DApplication.getInstance());
        User userInfo = preferences.getUserInfo();

        // Both subscription and observation use the same scheduler from io.reactivex.schedulers.Schedulers.io(), so the
        // consumers do not run on the caller's thread.
        mMainService
                .getFlashcardsBackground(userInfo.getId(), userInfo.getToken(),
                        ViewUtil.getDeviceDensityType(DApplication.getInstance()))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new FlashcardsDataConsumer(this, preferences,
                                onSuccessCallback, onErrorCallback),
                        new ServiceErrorConsumer(onErrorCallback));
    }

    /**
     * Thin pass-through that adds the device density type; the request runs only on subscription.
     */
    public Observable<SessionFlashcardParser> getFlashcardSession(Integer userId, String token,
                                                            String levelFluenzId) {

        return mMainService.getFlashcardSession(userId, token,
                ViewUtil.getDeviceDensityType(DApplication.getInstance()),
                levelFluenzId);
    }

    /**
     * Builds one stream per session id in the template and folds them with combineLatest, so the
     * result emits once every session stream has emitted. For sessions A, B and C it becomes
     * combine(combine(A, B), C). With an empty session list no stream is built and the method
     * returns null.
     */
    public Observable<List<Flashcard>> getFlashcards(FlashcardTemplate flashcardTemplate) {
        Observable<List<Flashcard>> flashcardFlowable = null;

        List<String> sessionList = flashcardTemplate.getSessionsFluenzId();
        for (String levelSessionsId : sessionList) {
            DLog.d("TRACK", "get flashcards from: " + levelSessionsId);
            // RANDOM mode is passed down as a boolean for each session; SUPER_RANDOM is handled
            // after combining.
            Observable<List<Flashcard>> currentFlowable
                    = FlashcardsUtil.getFlashcardFrom(levelSessionsId,
                    flashcardTemplate.getMode() == FlashcardMode.RANDOM, flashcardTemplate.getType());

            if (flashcardFlowable == null) {
                flashcardFlowable = currentFlowable;
            }
            else {
                // ListMergeFunction joins the lists emitted so far with the newest session's list.
                flashcardFlowable = Observable.combineLatest(flashcardFlowable, currentFlowable,
                        new ListMergeFunction<Flashcard>());
            }
        }

        // SUPER_RANDOM maps the fully combined list through ListMapper, so it applies to the
        // merged result and not to each session separately.
        if (flashcardTemplate.getMode() == FlashcardMode.SUPER_RANDOM) {
            flashcardFlowable = flashcardFlowable.map(new ListMapper<Flashcard>());
        }

        return flashcardFlowable;
    }

    /**
     * Callbacks for the login and invalidation flows; showLoading and hideLoading may be called
     * more than once per flow.
     */
    public interface LoginProcessHandler {
        void onSuccess();

        void hideLoading();

        void showLoading();
    }

    /**
     * Logs the failure, records it to Crashlytics, then runs the optional error callback.
     */
    public static void logBackgroundFetchError(Runnable onErrorCallback, Throwable throwable) {
        DLog.e("TRACK", "Error fetching flashcards backgrounds", throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);

        if (onErrorCallback != null) {
            onErrorCallback.run();
        }
    }

    // handleFlashcardBackgrounds handles success callback on background fetch
    public static void handleFlashcardBackgrounds(FluenzServiceManager fsm,
                                            final Preferences preferences,
                                            Runnable onSuccessCallback,
                                            Runnable onErrorCallback,
                                            FlashcardsData flashcardsData) {
        // A null response or one with no languages list counts as a failure; the first server
        // error code, when present, goes into the recorded exception, otherwise "unknown".
        if (flashcardsData == null || flashcardsData.getLanguages() == null) {
            String errorCode = "unknown";
            if (flashcardsData != null && flashcardsData.getError() != null ) {
                errorCode = flashcardsData.getError().get(0);
            }
            FirebaseCrashlytics.getInstance().recordException(
                    new ContentException("Error fetching flashcard backgrounds, error code: " +
                            errorCode));
            if (onErrorCallback != null) {
                onErrorCallback.run();
            }
            return;
        }

        List<FlashcardsBackground> languages = flashcardsData.getLanguages();
        // Each background is only logged unless it is active and updateFlashcardBackgroundUrl
        // returns true for its id and URL; only then is the asset loaded and saved.
        for (final FlashcardsBackground background : languages) {
            DLog.d("TRACK", "background: " + background.getBackgroundUrl() +
                    "\nactive: " + background.isActive());
            if (background.isActive() &&
                    preferences.updateFlashcardBackgroundUrl(background.getId(),
                            background.getBackgroundUrl())) {
                DLog.d("TRACK", "prefetch background: " + background.getBackgroundUrl());
                // Folder ids are built by appending digits as text: background id 12 gives level
                // 120 and session 12000.
                final String levelFluenzId = background.getId() + "0";
                final String sessionFluenzId = levelFluenzId + "00";
                DrillAssetManager manager = DrillAssetManager.getInstance();
                manager.loadSingleAsset(DApplication.getInstance(), background.getBackgroundUrl(),
                        levelFluenzId, sessionFluenzId, true, new Command<Integer>() {
                            @Override
                            public void execute(Integer status) {
                                // Statuses other than -1 and 3 are ignored.
                                switch (status) {
                                    case -1: // asset could not be loaded
                                        DLog.d("TRACK", "background failed");
                                        break;
                                    case 3: // asset ready
                                        // save asset file
                                        String userDirectory =
                                                preferences.getUserInfo().getId().toString();
                                        // Saved under the user's id, then the derived level and
                                        // session folders.
                                        String destinationFolder = userDirectory +
                                                File.separator + levelFluenzId + File.separator
                                                + sessionFluenzId;

                                        // The downloaded bytes are read back from
                                        // DrillAssetManager by the background URL.
                                        byte[] content = DrillAssetManager.getInstance()
                                                .retrieveAssetFile(background.getBackgroundUrl());

                                        try {
                                            String[] split = background.getBackgroundUrl()
                                                    .replaceFirst("http://", "")
                                                    .replaceFirst("https://", "")
                                                    .split("/");
                                            // Any "." or ".." segment aborts the save with an
                                            // IOException, so the derived folder cannot move
                                            // outside the user's directory; the catch below
                                            // records it.
                                            for (String segment : split) {
                                                if (segment.equals("..") || segment.equals(".")) {
                                                    throw new IOException(
                                                            "Invalid background path segment: "
                                                                    + segment);
                                                }
                                            }
                                            // The last segment becomes the file name and all
                                            // earlier ones, host included, become subfolders:
                                            // host/a/b.png saves b.png under
                                            // userId/120/12000/host/a.
                                            String name = split[split.length - 1];
                                            for (int i = 0; i < split.length - 1; i++) {
                                                destinationFolder += File.separator + split[i];
                                            }

                                            AssetFileSystem.saveAsset(DApplication.getInstance(),
                                                    destinationFolder, name, content);
                                            DLog.d("TRACK", "background downloaded and saved");
                                        } catch (Exception e) {
                                            // Any failure while building the path or saving is
                                            // logged and recorded to Crashlytics and not rethrown,
                                            // so other backgrounds and the success callback go
                                            // ahead.
                                            FirebaseCrashlytics.getInstance()
                                                    .log("Error prefetching flashcard " +
                                                            "background: " +
                                                            background.getBackgroundUrl());
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                        break;
                                }
                            }
                        }, true);
            }
        }

        // Runs whenever the response was valid, whatever the outcome of each asset load or save.
        if (onSuccessCallback != null) {
            onSuccessCallback.run();
        }
    }

    /**
     * Shuffles the given list in place and returns that same list, so the caller's list is
     * reordered too.
     */
    public static List<Flashcard> shuffleList(List<Flashcard> list) {
        List<Flashcard> returnedList = list;
        Collections.shuffle(returnedList);
        return returnedList;
    }

    /**
     * Appends list2 into list1 and returns list1 itself; no new list is created.
     */
    public static List<Flashcard> appendAll(List<Flashcard> list1, List<Flashcard> list2) {
        list1.addAll(list2);
        return list1;
    }
}
