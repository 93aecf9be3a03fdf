/*
 * Runs chat database maintenance off the caller's thread. The static clean, sync and markAllRead
 * helpers each wrap one action in an Intent and start the service, and onHandleIntent dispatches
 * on that action to the matching handler. As an IntentService, it handles queued intents one at a
 * time on a worker thread. Every handler reaches the database through the ChatDBHelper singleton
 * and closes the database it opened. The clean and mark-all-read handlers hold ChatDBHelper.lock
 * while they work.
 */
package com.obvobex.info.androidtracker.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvobex.info.androidtracker.db.chat.ChatDBHelper;
import com.obvobex.info.androidtracker.models.ChatMessage;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChatDBServices extends IntentService{
    private static final String ACTION_CLEAN = "com.obvobex.info.androidtracker.services.action.clean";
    private static final String ACTION_SYNC = "com.obvobex.info.androidtracker.services.action.sync";
    private static final String ACTION_MARK_ALL_READ = "com.obvobex.info.androidtracker.services.action.mark_all_read";


    private static final String EXTRA_MESSAGES = "com.obvobex.info.androidtracker.services.extra.messages";


    public ChatDBServices() {
        super("ChatDBServices");
    }

    /**
     * Starts this service to trim the stored chat messages. If
     * the service is already performing a task this action will be queued.
     *
     */
    public static void clean(Context context) {
        Intent intent = new Intent(context, ChatDBServices.class);
        intent.setAction(ACTION_CLEAN);
        context.startService(intent);
    }

    public static void sync(Context context, ArrayList<ChatMessage> messages) {
        Intent intent = new Intent(context, ChatDBServices.class);
        intent.setAction(ACTION_SYNC);
        // The list is sent as a parcelable extra and read back under the same key in
        // onHandleIntent.
        intent.putParcelableArrayListExtra(EXTRA_MESSAGES, messages);
        context.startService(intent);
    }

    public static void markAllRead(Context context){
        Intent intent = new Intent(context, ChatDBServices.class);
        intent.setAction(ACTION_MARK_ALL_READ);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unrecognised actions fall through without doing any work.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CLEAN.equals(action)) {
                handleClean();
            } else if (ACTION_SYNC.equals(action)) {
                final ArrayList<ChatMessage> messages = intent.getParcelableArrayListExtra(EXTRA_MESSAGES);
                handleSync(messages);
            } else if (ACTION_MARK_ALL_READ.equals(action)){
                handleMarkAllRead();
            }
        }
    }

    private void handleMarkAllRead() {
        ChatDBHelper dbHelper = ChatDBHelper.getInstance(getApplicationContext());
        synchronized (ChatDBHelper.lock){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Selects the ids of messages whose state equals the RECEIVED ordinal. States are
            // stored as enum ordinals, so reordering MessageState would change what already stored
            // rows mean.
            Cursor cursor = db.query("messages", new String[]{"id"},
                    "state=?",
                    new String[]{String.valueOf(ChatDBHelper.MessageState.RECEIVED.ordinal())}, null, null, null);
            if (cursor != null){
                if (cursor.moveToFirst()){
                    try{
                        int colIndex = cursor.getColumnIndexOrThrow("id");
                        // Each matching row is updated on its own, by id, to the READ ordinal.
                        do {
                            long id = cursor.getLong(colIndex);
                            ContentValues cv = new ContentValues(1);
                            cv.put("state", ChatDBHelper.MessageState.READ.ordinal());
                            db.update("messages", cv, "id=?",
                                    new String[]{String.valueOf(id)});
                        }while(cursor.moveToNext());
                    }catch (IllegalArgumentException e){
                        // getColumnIndexOrThrow throws if the id column is missing; the error is
                        // printed and the cursor is still closed below.
                        e.printStackTrace();
                    }

                }
                cursor.close();
            }
            db.close();
        }
    }

    // Keeps only the newest 1000 messages once that count is exceeded.
    private void handleClean() {
        ChatDBHelper dbHelper = ChatDBHelper.getInstance(getApplicationContext());
        // Only a count strictly above 1000 triggers trimming, so a table of exactly 1000 rows is
        // left untouched; the count is read before the lock is taken.
        if (dbHelper.getChatCount() > 1000){
            LinkedList<ChatMessage> messages = new LinkedList<>();
            synchronized (ChatDBHelper.lock) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Loads full rows newest first, capped at 1000, into memory before anything is
                // deleted; e.g. with 1200 rows, the 200 oldest by timestamp are the ones not
                // re-added.
                Cursor cursor = db.query("messages", null, null, null, null, null, "timestamp DESC", "1000");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            messages.add(ChatDBHelper.getMessageFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                db.close();
                // The wipe and refill happen after the cursor and handle are closed but still
                // inside the lock, so other locked handlers never see the table half rebuilt.
                dbHelper.deleteAll();
                dbHelper.addMany(messages);
            }
        }
    }

    private void handleSync(ArrayList<ChatMessage> messages) {
        ChatDBHelper dbHelper = ChatDBHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // For each incoming message, looks for a row with the same server_id and inserts only when
        // none exists; an existing row is left unchanged, not updated.
        for (ChatMessage message : messages) {
            Cursor cursor = db.query("messages", null,
                    "server_id = ?", new String[]{String.valueOf(message.serverId)}, null, null, null);
            ContentValues cv = ChatDBHelper.getValuesFromMessage(message);
            if (cursor == null || !cursor.moveToFirst()) {
                db.insert("messages", null, cv);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
    }
}
