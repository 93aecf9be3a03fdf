/*
 * Holds an image's path, rotation and URI string as a Serializable value, and counts as valid only
 * when a path is set.
 */
package com.obvobex.info.androidtracker.models

import java.io.Serializable

data class ImageProps (var path : String? = null, var rotation : Int = 0, var uriStr : String? =null) : Serializable {

  fun isValid() = path != null

  override fun toString(): String {
    return "[path:$path, uri:$uriStr, orientation:$rotation]"
  }

  class ImagePropertiesException (s: String): Throwable(s)

}
