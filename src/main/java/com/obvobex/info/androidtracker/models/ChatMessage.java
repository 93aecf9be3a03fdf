/*
 * Holds one chat message as parsed from server JSON, stored by ChatDBHelper and passed between
 * components as a Parcelable. Parsing fills the server-side fields, the database helper supplies
 * the local id and state, and equality treats the local and server ids as alternative keys while
 * ordering goes by timestamp.
 */
package com.obvobex.info.androidtracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvobex.info.androidtracker.db.chat.ChatDBHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Parcelable, Comparable {
    public String message;
    public long userID;
    /**
     * Milliseconds; fromJson converts the server's seconds.
     */
    public long timestamp;
    public long serverTime;
    public long id;
    public long serverId;
    public String fullName;
    /**
     * May be null; ChatDBHelper.getValuesFromMessage sets it to STORED on first save.
     */
    public ChatDBHelper.MessageState state;

    public ChatMessage(String message, long userID, long timestamp) {
        this.message = message;
        this.userID = userID;
        this.timestamp = timestamp;
    }

    public ChatMessage() {
    }

    private ChatMessage(Parcel in) {
        message = in.readString();
        userID = in.readLong();
        timestamp = in.readLong();
        serverTime = in.readLong();
        id = in.readLong();
        serverId = in.readLong();
        // Reads the flag written by writeToParcel: 1 means a state ordinal follows, any other
        // value leaves state null. Fields must be read in the order they are written.
        int hasState = in.readInt();
        if (hasState == 1) {
            state = ChatDBHelper.MessageState.fromOrdinal(in.readInt());
        }
    }

    /**
     * An entry that is not a JSON object is logged and skipped, so the result can be shorter than
     * the array.
     */
    public static LinkedList<ChatMessage> fromJsonArray(JSONArray response) {
        LinkedList<ChatMessage> list = new LinkedList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                list.add(fromJson(response.getJSONObject(i), false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Each key is read only when present and not JSON null, leaving the field at 0 or null
     * otherwise; a null obj gives an empty message, and id and state are never set here.
     */
    public static ChatMessage fromJson(JSONObject obj, boolean hasTime) {
        ChatMessage chat = new ChatMessage();
        if (obj != null) {
            if (!obj.isNull("message_id")) {
                try {
                    chat.serverId = obj.getLong("message_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull("user_id")) {
                try {
                    chat.userID = obj.getLong("user_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull("message_text")) {
                try {
                    chat.message = obj.getString("message_text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull("timestamp")) {
                try {
                    // Example: a server timestamp of 1500 seconds becomes 1500000 ms, copied into
                    // both timestamp and serverTime.
                    chat.timestamp = obj.getLong("timestamp") * 1000L;
                    chat.serverTime = chat.timestamp;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull("user_full_name")) {
                try {
                    chat.fullName = obj.getString("user_full_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return chat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) o;
            // Two messages count as equal when either a set local id or a set server id matches;
            // 0 and -1 (own messages not yet on the server, failed inserts) mean "no id".
            return (id > 0 && id == msg.id) || (serverId > 0 && serverId == msg.serverId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equality can rest on either id, so all messages share one hash.
        return 0;
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeLong(userID);
        dest.writeLong(timestamp);
        dest.writeLong(serverTime);
        dest.writeLong(id);
        dest.writeLong(serverId);
        // A flag precedes the ordinal so a null state survives the round trip.
        if (state != null) {
            dest.writeInt(1);
            dest.writeInt(state.ordinal());
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof ChatMessage) {
            return ((Long) this.timestamp).compareTo(((ChatMessage) o).timestamp);
        }
        return 0;
    }
}
