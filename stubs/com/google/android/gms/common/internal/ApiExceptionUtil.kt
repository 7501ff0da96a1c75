// Stand-in for com.google.android.gms.common.internal.ApiExceptionUtil.
package com.google.android.gms.common.internal

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

/**
 * Always returns a plain ApiException; Play services returns a ResolvableApiException when the
 * status has a resolution.
 */
object ApiExceptionUtil {
  @JvmStatic
  fun fromStatus(status: Status): ApiException = ApiException(status)
}
