/*
 * Identity, class name and eCPM of one waterfall instance.
 */
package com.drabenex.xmediator.core.api.entities

data class InstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
)
