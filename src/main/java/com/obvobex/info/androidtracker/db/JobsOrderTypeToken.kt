/*
 * Keeps the Map<Long, Int> generic type, which erasure would otherwise hide from Gson.
 */
package com.obvobex.info.androidtracker.db

import com.google.gson.reflect.TypeToken

class JobsOrderTypeToken : TypeToken<Map<Long, Int>>()
