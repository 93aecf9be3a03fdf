/*
 * Parses users from a JSON array into holders of id, username and full name.
 */
package com.obvobex.info.androidtracker.models;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser {
    public long id;
    public String username;
    public String fullname;

    /**
     * Absent or JSON-null keys leave the field at 0 or null; a null object yields null.
     */
    private static ChatUser fromJson(JSONObject o) throws JSONException {
        if(o != null) {
            ChatUser c = new ChatUser();
            if (!o.isNull("id")) {
                c.id = o.getLong("id");
            }
            if (!o.isNull("username")) {
                c.username = o.getString("username");
            }
            if (!o.isNull("fullname")) {
                c.fullname = o.getString("fullname");
            }
            return c;
        }
        return null;
    }

    /**
     * A null array gives an empty list, and an entry that is not a JSON object is logged and
     * skipped.
     */
    public static LinkedList<ChatUser> fromJsonArray(JSONArray response) {
        LinkedList<ChatUser> list = new LinkedList<>();
        if(response!=null) {
            for (int i = 0; i < response.length(); i++) {
                try {
                    list.add(ChatUser.fromJson(response.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
