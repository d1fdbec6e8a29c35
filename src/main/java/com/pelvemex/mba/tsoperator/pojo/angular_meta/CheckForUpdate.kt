/*
 * Update check data: version string, whether it is critical, and store URL.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class CheckForUpdate {
    var version: String? = null
    var isCritical: Boolean? = null
    var appStoreUrl: String? = null
}
