/*
 * Callback interface with one method that receives a nullable result string on completion.
 */
package com.drabenex.android.xmediator.unityproxy.cmp

interface UnityShowPrivacyFormCallback {
    fun onComplete(result: String?)
}
