/*
 * Keeps chat messages in one SQLite table and converts rows to ChatMessage objects and back. A
 * single shared instance built on the application context is reached through getInstance; every
 * operation opens the database, does its work and closes it again, so no connection is kept
 * between calls. getMessageFromCursor and getValuesFromMessage are the one mapping between columns
 * and fields, and state is saved as a MessageState ordinal. Syncing and cleaning are passed on to
 * ChatDBServices with the stored context.
 */
package com.obvobex.info.androidtracker.db.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvobex.info.androidtracker.models.ChatMessage;
import com.obvobex.info.androidtracker.services.ChatDBServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class ChatDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "chat.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Filled lazily by getInstance; the private constructor leaves that as the only way in.
     */
    private static ChatDBHelper mInstance = null;

    public static final String TABLE_CHATS = "messages";
    public static final String KEY_ID = "id";
    public static final String KEY_SERVER_ID = "server_id";
    public static final String KEY_USER = "user";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_STATE = "state";

    /**
     * Held across the open, insert and close in addChat, so two addChat calls never interleave.
     */
    public static final Object lock = new Object();

    /**
     * Uses the application context, so a short-lived Activity passed in is not kept alive by the
     * shared instance.
     */
    public static ChatDBHelper getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new ChatDBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private final Context context;

    private ChatDBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is an INTEGER PRIMARY KEY, which SQLite fills on insert when no id is given.
        String CREATE_CHATS_TABLE = "CREATE TABLE " + TABLE_CHATS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SERVER_ID + " INTEGER,"
                + KEY_USER + " TEXT,"
                + KEY_CONTENT + " TEXT,"
                + KEY_TIMESTAMP + " INTEGER,"
                + KEY_STATE + " INTEGER"
                + ")";
        db.execSQL(CREATE_CHATS_TABLE);
    }

    /**
     * Any version change drops every stored message and recreates the table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);

        // Create tables again
        onCreate(db);
    }


    /**
     * Add chat to db
     **/
    public long addChat(ChatMessage user) {
        // Returns the new row id, or -1 when the insert fails; the message's own id field is left
        // unchanged.
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            long ret = db.insert(TABLE_CHATS, null, getValuesFromMessage(user));
            db.close();
            return ret;
        }
    }

    public long addOtherChat(ChatMessage chat) {
        // Incoming messages are stored as RECEIVED, the state getAllUnreadChats selects.
        chat.state = ChatDBHelper.MessageState.RECEIVED;
        return addChat(chat);
    }

    public long addSelfChat(ChatMessage chat) {
        // -1 marks an own message with no server id yet, which updateState and ChatMessage.equals
        // treat as unset.
        chat.serverId = -1;
        chat.state = MessageState.STORED;
        return addChat(chat);
    }

    /**
     * update state of chat
     **/
    public boolean updateState(ChatMessage chat, MessageState state) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues(1);
        // Only the ordinal is written, e.g. READ is saved as 3.
        values.put(KEY_STATE, state.ordinal());

        // Matches a row by either the local id or an assigned server id (not -1).
        int count = db.update(TABLE_CHATS,
                values,
                KEY_ID + " = ? or (" + KEY_SERVER_ID + " = ? and " + KEY_SERVER_ID + " <> -1)",
                new String[]{String.valueOf(chat.id), String.valueOf(chat.serverId)});
        db.close();
        // Example: id 5 with serverId -1 updates only row 5, while id 9 with serverId 42 updates
        // row 9 and any row whose server_id is 42; true means at least one row changed.
        return count > 0;
    }


    public boolean updateByID(ChatMessage chat) {

        SQLiteDatabase db = this.getReadableDatabase();

        // Overwrites every column but id from the message, so all fields must be filled, not only
        // the changed ones.
        int count = db.update(TABLE_CHATS,
                getValuesFromMessage(chat),
                KEY_ID + " = ?",
                new String[]{String.valueOf(chat.id)});
        db.close();
        return count > 0;
    }

    public void sync(LinkedList<ChatMessage> list) {
        // Passes ChatDBServices.sync an ArrayList copy with the same messages in the same order.
        ArrayList<ChatMessage> l = new ArrayList<ChatMessage>(list.size());
        l.addAll(list);
        ChatDBServices.sync(context, l);
    }

    public void clean() {
        ChatDBServices.clean(context);
    }

    public void addMany(LinkedList<ChatMessage> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (ChatMessage o : list) {
            long ret = db.insert(TABLE_CHATS, null, getValuesFromMessage(o));
            // Each message gets its new row id, or -1 if its insert failed; later inserts still
            // run.
            o.id = ret;
        }
        db.close();
    }

    public int deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_CHATS, null, null);
        db.close();
        return rows;
    }

    public LinkedList<ChatMessage> getAllUnreadChats() {
        LinkedList<ChatMessage> groupList = new LinkedList<>();

        // Matches the RECEIVED ordinal, so the query reads state = 2.
        String selectQuery = "SELECT  * FROM " + TABLE_CHATS + " WHERE state = " + MessageState.RECEIVED.ordinal();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                groupList.add(getMessageFromCursor(c));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return groupList;
    }

    public LinkedList<ChatMessage> getAllChats() {
        LinkedList<ChatMessage> groupList = new LinkedList<>();
        String selectQuery = "SELECT * FROM " + TABLE_CHATS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                groupList.add(getMessageFromCursor(c));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return groupList;
    }

    public LinkedList<ChatMessage> getLastChats(int limit) {
        LinkedList<ChatMessage> groupList = new LinkedList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Takes at most limit newest rows by timestamp, then re-sorts them oldest first:
        // timestamps 100, 300, 200 with limit 2 give 300, 200 from the query and 200, 300
        // returned.
        Cursor c = db.query(TABLE_CHATS, null, null, null, null, null, KEY_TIMESTAMP + " DESC", String.valueOf(limit));
        if (c.moveToFirst()) {
            do {
                groupList.add(getMessageFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();

        Collections.sort(groupList, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                return Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp));
            }
        });

        db.close();
        return groupList;
    }

    /**
     * Get chat count
     **/
    public int getChatCount() {
        String countQuery = "SELECT  * FROM " + TABLE_CHATS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int r = cursor.getCount();
        cursor.close();
        db.close();
        return r;
    }


    /**
     * Looks columns up by name, so any cursor selecting these columns works; an unknown state
     * ordinal becomes STORED.
     */
    public static ChatMessage getMessageFromCursor(Cursor c) {
        int colID = c.getColumnIndex(ChatDBHelper.KEY_ID);
        int colServerID = c.getColumnIndex(ChatDBHelper.KEY_SERVER_ID);
        int colUserID = c.getColumnIndex(ChatDBHelper.KEY_USER);
        int colMessage = c.getColumnIndex(ChatDBHelper.KEY_CONTENT);
        int colTimeStamp = c.getColumnIndex(ChatDBHelper.KEY_TIMESTAMP);
        int colState = c.getColumnIndex(ChatDBHelper.KEY_STATE);

        ChatMessage chat = new ChatMessage();
        chat.id = c.getLong(colID);
        chat.serverId = c.getLong(colServerID);
        chat.userID = c.getLong(colUserID);
        chat.message = c.getString(colMessage);
        chat.timestamp = c.getLong(colTimeStamp);
        chat.state = MessageState.fromOrdinal(c.getInt(colState));
        return chat;
    }

    public static ContentValues getValuesFromMessage(ChatMessage chat) {
        // id is left out so inserts get a new one; a null state on the message is set to STORED,
        // changing the passed object.
        ContentValues values = new ContentValues();
        values.put(ChatDBHelper.KEY_SERVER_ID, chat.serverId);
        values.put(ChatDBHelper.KEY_USER, chat.userID);
        values.put(ChatDBHelper.KEY_CONTENT, chat.message);
        values.put(ChatDBHelper.KEY_TIMESTAMP, chat.timestamp);
        if (chat.state == null) chat.state = MessageState.STORED;
        values.put(ChatDBHelper.KEY_STATE, chat.state.ordinal());
        return values;
    }

    public static ContentValues getValuesFromMessageWithId(ChatMessage chat) {
        ContentValues values = getValuesFromMessage(chat);
        values.put(ChatDBHelper.KEY_ID, chat.id);
        return values;
    }

    /**
     * Stored by ordinal 0 to 3, so constants may only be added at the end; reordering or removing
     * one changes what stored rows mean.
     */
    public enum MessageState {
        STORED,
        DELIVERED,
        RECEIVED,
        READ;

        /**
         * Any value outside 0 to 3, such as 7 or -1, falls back to STORED instead of throwing.
         */
        public static MessageState fromOrdinal(int n) {
            for (MessageState x : MessageState.values()) {
                if (x.ordinal() == n) {
                    return x;
                }
            }
            return STORED;
        }
    }

}
