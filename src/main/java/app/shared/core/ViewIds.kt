/*
 * Collects app view resource IDs under short names for shared core code to refer to.
 */
package app.shared.core

import com.spark.debla.R

object ViewIds {
    val navigationView = R.id.navigationView
    val toolbar = R.id.toolbar
    val webView = R.id.webView
    val llError = R.id.llError
    val tvError = R.id.tvError
    val ivError = R.id.ivError
    val btnRetry = R.id.btnRetry
}
