/*
 * Keeps a registry of Banner objects keyed by random UUID strings, so callers holding only a
 * string handle can drive a banner. Each create builds a Banner through the factory, forwards its
 * arguments, then stores it under a fresh id that is returned. Every other call looks the id up
 * and does nothing if it is unknown or already destroyed.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object BannerProxy {

    /**
     * Replaceable factory; both create overloads obtain their Banner only through it.
     */
    private var createBanner: () -> Banner = { Banner() }
    /**
     * Handle-to-banner map; an entry lives from create until destroy.
     */
    private val banners = mutableMapOf<String, Banner>()

    /**
     * The banner's own create runs before registration, so if it throws, nothing is stored and no
     * id is returned.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        position: Int,
        useCache: Boolean,
        autoShow: Boolean,
        listener: UnityBannerListener
    ): String = createBanner()
        .apply { create(activity, placementId, size, position, useCache, autoShow, listener) }
        .let { banner -> UUID.randomUUID().toString().also { banners[it] = banner } }

    /**
     * Same flow as the position overload, but places the banner at explicit x and y coordinates.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        x: Int,
        y: Int,
        useCache: Boolean,
        autoShow: Boolean,
        listener: UnityBannerListener
    ): String = createBanner()
        .apply {
            create(
                activity,
                placementId,
                size,
                x,
                y,
                useCache,
                autoShow,
                listener
            )
        }
        .let { banner -> UUID.randomUUID().toString().also { banners[it] = banner } }

    @JvmStatic
    fun load(instanceId: String, dto: CustomPropertiesDto?) {
        banners[instanceId]?.load(dto)
    }

    @JvmStatic
    fun setPosition(instanceId: String, x: Int, y: Int) {
        banners[instanceId]?.setPosition(x, y)
    }

    @JvmStatic
    fun setAdSpace(instanceId: String, adSpace: String?) {
        banners[instanceId]?.setAdSpace(adSpace)
    }

    @JvmStatic
    fun show(instanceId: String) {
        banners[instanceId]?.show()
    }

    @JvmStatic
    fun show(instanceId: String, position: Int) {
        banners[instanceId]?.show(position)
    }

    @JvmStatic
    fun show(instanceId: String, x: Int, y: Int) {
        banners[instanceId]?.show(x, y)
    }

    @JvmStatic
    fun hide(instanceId: String) {
        banners[instanceId]?.hide()
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing first means the id is gone even if destroy throws, and repeated destroys with
        // that id are no-ops.
        banners.remove(instanceId)?.destroy()
    }
}
