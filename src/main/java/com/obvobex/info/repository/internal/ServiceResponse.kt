package com.obvobex.info.repository.internal

open class ServiceResponse(val success: Boolean = false, val errorMsg: String = "") {
  var code: Int = 200

  // Fluent variant of the code setter
  fun setCode(code: Int): ServiceResponse {
    // Returns the base type, so chained calls lose the subclass type.
    this.code = code
    return this
  }
}
