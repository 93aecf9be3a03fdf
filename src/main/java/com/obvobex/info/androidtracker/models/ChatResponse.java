/*
 * Plain holder pairing an id with a timestamp, with no behavior.
 */
package com.obvobex.info.androidtracker.models;

public class ChatResponse {
    public long id;
    public long timestamp;
}
