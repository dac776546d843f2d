/*
 * Generic holder pairing a string key with a typed value.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class KeyValuePair<T>(val key: String, val value: T)
