/*
 * Builds a Gson Type for ArrayList<T>, keeping T through reification.
 */
package com.obvobex.info.androidtracker.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

inline fun <reified T> buildArrayListType(): Type {
    return object : TypeToken<ArrayList<T>>() {}.type
}
