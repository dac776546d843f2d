/*
 * Describes which My.Games hub page to open as an immutable map of parameters. The "content" key
 * names the section, and "product_id" optionally narrows it. The fixed pages and the factory
 * functions are the only ways to create an instance. Library code reads the map through
 * retrieveParams.
 */
package games.my.mrgs.authentication.mygames

private const val J_CONTENT = "content"
private const val J_PRODUCT_ID = "product_id"

@Suppress("MemberVisibilityCanBePrivate")
class MRGSMyGamesHubPage private constructor(internal val params: Map<String, Any>) {
    companion object {
        @JvmStatic
        val PAGE_EVENTS = MRGSMyGamesHubPage(mapOf(J_CONTENT to "events"))
        @JvmStatic
        val PAGE_ADVENT = MRGSMyGamesHubPage(mapOf(J_CONTENT to "advent"))
        @JvmStatic
        val PAGE_GIFTS = MRGSMyGamesHubPage(mapOf(J_CONTENT to "gifts"))
        @JvmStatic
        val PAGE_SHOP = MRGSMyGamesHubPage(mapOf(J_CONTENT to "shop"))
        @JvmStatic
        val PAGE_TOP_UP = MRGSMyGamesHubPage(mapOf(J_CONTENT to "top_up"))
        @JvmStatic
        val PAGE_NEWS = MRGSMyGamesHubPage(mapOf(J_CONTENT to "news"))

        @JvmStatic
        fun giftsPage(productId: String): MRGSMyGamesHubPage {
            return MRGSMyGamesHubPage(mapOf(J_CONTENT to "gifts", J_PRODUCT_ID to productId))
        }

        @JvmStatic
        fun shopPage(productId: String): MRGSMyGamesHubPage {
            return MRGSMyGamesHubPage(mapOf(J_CONTENT to "shop", J_PRODUCT_ID to productId))
        }

        @JvmStatic
        fun topUpPage(productId: String): MRGSMyGamesHubPage {
            return MRGSMyGamesHubPage(mapOf(J_CONTENT to "top_up", J_PRODUCT_ID to productId))
        }

        @JvmStatic
        fun newsPage(newsSlug: String): MRGSMyGamesHubPage {
            // The news slug is stored under the same product_id key that the product factories
            // use.
            return MRGSMyGamesHubPage(mapOf(J_CONTENT to "news", J_PRODUCT_ID to newsSlug))
        }

        @JvmStatic
        fun customPage(params: Map<String, Any>): MRGSMyGamesHubPage {
            // toMap() copies the caller's map, so later changes to that map do not alter this
            // page.
            return MRGSMyGamesHubPage(params.toMap())
        }
    }
}
