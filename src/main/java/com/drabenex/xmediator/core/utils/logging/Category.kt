package com.drabenex.xmediator.core.utils.logging

/**
 * A log tag. The companion holds the tags used without an import; other parts add their own as
 * Category.Companion extensions.
 */
@JvmInline
value class Category(val value: String) {

    override fun toString(): String = value

    companion object {
        val default = Category("DEFAULT")
        val banner = Category("BANNER")
        val waterfall = Category("WATERFALL")
        val segmentation = Category("SEGMENTATION")
        val waterfallLoader = Category("WATERFALL-LOADER")
        val sessionStats = Category("SESSION-STATS")
        val adRepositoryCache = Category("AR-CACHE")

        /**
         * For Java callers, which see a Category as its String value.
         */
        @JvmStatic
        fun constructor_impl(value: String): String = value
    }
}
