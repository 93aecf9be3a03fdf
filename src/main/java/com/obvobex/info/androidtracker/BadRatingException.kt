/*
 * Exception whose message prefixes the feedback text; null feedback reads "Feedback: null".
 */
package com.obvobex.info.androidtracker

class BadRatingException(feedback: String?)
    : Exception("Feedback: $feedback")
