package com.lansalio.fluenz.persistence.observable;

import android.content.Context;
import android.database.Cursor;

import com.lansalio.fluenz.domain.Session;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.queries.SessionQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Wraps SessionQueries in observables.
 */
public class SessionObservable {

    /**
     * Wrapper of SessionQueries.getSessionsByLevelIdList.
     *
     * @param context       a context to access the ContentProvider
     * @param levelId       the level to get its sessions
     * @return an observable emitting the sessions of the level
     */
    public static Observable<List<Session>> getSessionsFrom(final Context context, final Long levelId) {
        // The query runs inside the callable, so nothing touches the database until the observable
        // is subscribed.
        return Observable.fromCallable(new Callable<List<Session>>() {
            @Override
            public List<Session> call() throws Exception {
                List<Session> sessions = new ArrayList<>();
                Cursor cursor = SessionQueries.getSessionsByLevelIdList(levelId).executeQuery(context);
                // A null cursor yields an empty list rather than an error.
                if(cursor != null) {
                    try {
                        while(cursor.moveToNext()) {
                            sessions.add(CursorUtil.extractSessionInfoFromCursor(cursor));
                        }
                    } finally {
                        // Closed even when extracting a row throws, so the cursor is never leaked.
                        cursor.close();
                    }
                }
                return sessions;
            }
        });
    }
}
