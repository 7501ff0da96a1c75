// Stand-ins for com.google.android.gms.common.api.Status (a status code; 0 or less is success) and ApiException.
package com.google.android.gms.common.api

class Status(val statusCode: Int) {
  val isSuccess: Boolean
    get() = statusCode <= 0
}

class ApiException(val status: Status) : Exception("${status.statusCode}: ")
