/*
 * Holds a POI group's id, name and color, and toString renders them as in id=3, name=Depot,
 * color=red.
 */
package com.obvobex.info.androidtracker.models

data class ApiPoiGroup(
        val id: Long,
        val name: String,
        val color: String
) {
    override fun toString(): String {
        return StringBuilder()
                .append("id=").append(id)
                .append(", name=").append(name)
                .append(", color=").append(color)
                .toString()
    }
}
