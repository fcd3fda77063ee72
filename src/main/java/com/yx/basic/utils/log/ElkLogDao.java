/*
 * Keeps page logs in a local SQLite table and drains it to the log service. insert turns the log
 * into JSON on the caller's thread, then on the single background thread stores the row and runs
 * upload. upload reads up to 50 rows in id order, posts them as one {"logs": [...]} body, waits
 * for the answer and deletes the rows it sent, repeating until the table is empty. A refused
 * answer or a thrown exception ends the drain and leaves the rows for the next insert. db reopens
 * the helper whenever the application instance changes.
 */
package com.yx.basic.utils.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The queue of page logs waiting for the log service: insert() stores a log in a small database
 * and then uploads every stored log, oldest first, in batches; logs the server took are removed,
 * the rest wait for the next insert. All work runs on the framework's single background thread.
 */
public final class ElkLogDao {

    private static final String TAG = "ElkLogDao";
    private static final String TABLE = "elk_log";
    private static final int BATCH = 50;
    private static Helper helper;

    private ElkLogDao() {
    }

    /** Queues the log and starts an upload. */
    public static void insert(ElkLog log) {
        // The log is serialised before the hand-off, so the stored row holds the log as it was at
        // the call, even if the caller changes it afterwards.
        String json = new Gson().toJson(log);
        SingleManager.getThreadPool().executeInSingle(() -> {
            ContentValues values = new ContentValues();
            values.put("body", json);
            values.put("created", System.currentTimeMillis());
            db().insert(TABLE, null, values);
            // Every insert starts an upload, and nothing else in this class does. Rows left behind
            // by a failure are sent only when another log is queued.
            upload();
        });
    }

    private static void upload() {
        // Sends one batch per pass until a read finds no rows. For example, 120 queued rows go out
        // as 50, 50 and 20, and a fourth read then returns.
        while (true) {
            List<Long> ids = new ArrayList<>();
            JsonArray logs = new JsonArray();
            try (Cursor cursor = db().rawQuery("SELECT id, body FROM " + TABLE + " ORDER BY id LIMIT ?",
                    new String[]{String.valueOf(BATCH)})) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                    logs.add(JsonParser.parseString(cursor.getString(1)));
                }
            }
            if (ids.isEmpty()) {
                return;
            }
            JsonObject body = new JsonObject();
            body.add("logs", logs);
            try {
                // blockingFirst holds the background thread until the service answers, so batches
                // are never in flight at the same time.
                BaseResponse<JsonObject> response = new ElkLogLoader().upload(body).blockingFirst();
                if (!response.isSuccess()) {
                    YXLog.w(TAG, "log upload refused: " + response.getMsg());
                    return;
                }
            } catch (RuntimeException e) {
                YXLog.w(TAG, "log upload failed: " + e);
                return;
            }
            // Rows are read in ascending id order, and inserts run on this same thread, so every
            // id up to the batch's last one was in the batch just posted.
            db().delete(TABLE, "id <= ?", new String[]{String.valueOf(ids.get(ids.size() - 1))});
        }
    }

    private static synchronized SQLiteDatabase db() {
        // The helper is rebuilt when the current application object is not the one it was opened
        // with.
        if (helper == null || helper.app != BaseApplication.get()) {
            helper = new Helper(BaseApplication.get());
        }
        return helper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context app;

        Helper(Context context) {
            super(context, "elk_log.db", null, 1);
            app = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids rising and never reuses them, which the ordered read and the
            // range delete in upload rely on.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL, created INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The log service's upload call. */
    static class ElkLogLoader extends BaseLoader<ElkLogLoader.Service> {
        interface Service {
            @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: log"})
            @POST("log/api/elk-log/v1")
            Observable<BaseResponse<JsonObject>> upload(@Body JsonObject body);
        }

        Observable<BaseResponse<JsonObject>> upload(JsonObject body) {
            return mBaseServices.upload(body);
        }
    }
}
