/*
 * Pairs a Poi with an integer distance, compared by value.
 */
package com.obvobex.info.androidtracker.models

import com.obvobex.info.androidtracker.library.Poi

data class PoiWithDistance(val poi : Poi , val distance : Int)
