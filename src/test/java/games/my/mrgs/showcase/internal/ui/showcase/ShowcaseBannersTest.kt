package games.my.mrgs.showcase.internal.ui.showcase

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import games.my.mrgs.showcase.R
import games.my.mrgs.showcase.internal.common.ItemViewHolder
import games.my.mrgs.showcase.internal.data.Image
import games.my.mrgs.showcase.internal.data.OnBannerPositionChangedListener
import games.my.mrgs.showcase.internal.data.RollerAds
import games.my.mrgs.showcase.internal.data.storage.CampaignEntity
import games.my.mrgs.showcase.internal.data.storage.RollerAdsEntity
import games.my.mrgs.showcase.internal.ui.graphics.ShadowBitmapDrawable
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShowcaseBannersTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun rollerCampaignsAreBoundToBannerCellsAndSettledPositionsReported() {
        val roller = RollerAds(JSONObject("""{"id":"roller-1","campaigns":[
            {"id":"c1","image":"https://cdn.example/c1.png","url":"https://store.example/c1"},
            {"id":"c2","image":"https://cdn.example/c2.png"},
            {"id":"c3","image":"https://cdn.example/c3.png","video":"https://cdn.example/c3.mp4"}]}"""))
        assertEquals(listOf("c1", "c2", "c3"), roller.campaigns.map { it.id })

        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = object : RecyclerView.Adapter<ItemViewHolder>() {
            override fun getItemCount() = roller.campaignsSize
            override fun getItemViewType(position: Int) = if (roller.campaigns[position].video != null) 1 else 0
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
                if (viewType == 1) VideoViewHolder(parent) else ImageViewHolder(parent)

            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                holder.itemView.layoutParams = RecyclerView.LayoutParams(100, 100)
                (holder as ImageViewHolder).setImage(Image(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)))
                holder.setResolution("8x4")
            }
        }
        val positions = mutableListOf<Int>()
        val listener = OnBannerPositionChangedListener { positions += it }
        list.addOnScrollListener(listener)
        layout(list)

        val first = list.findViewHolderForAdapterPosition(0) as ImageViewHolder
        val drawable = first.imageView.drawable as ShadowBitmapDrawable
        assertTrue(drawable.bitmap != null)
        assertEquals("8x4", first.itemView.findViewById<TextView>(R.id.resolution_text).text)

        list.scrollToPosition(2)
        layout(list)
        assertTrue(list.findViewHolderForAdapterPosition(2) is VideoViewHolder)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        list.scrollToPosition(0)
        layout(list)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        assertEquals(listOf(2), positions)
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(listOf(2, 0), positions)
    }

    @Test
    fun badCampaignsAreSkippedAndARollerWithoutIdIsRefused() {
        val roller = RollerAds(JSONObject("""{"id":"r","campaigns":[{"id":"ok","image":"i"},{"id":"","image":"i"},
            {"id":"no-image"},"not an object"]}"""))
        assertEquals(listOf("ok"), roller.campaigns.map { it.id })
        assertEquals("ok", roller.removeCampaign(0).id)
        assertEquals(0, roller.campaignsSize)

        try {
            RollerAds(JSONObject("""{"id":"","campaigns":[]}"""))
            fail("an empty roller id must be refused")
        } catch (e: IllegalArgumentException) {
            // expected
        }

        val stored = RollerAds(RollerAdsEntity("r2", listOf(CampaignEntity("s1", "i", null, null))))
        assertEquals("s1", stored.campaigns.single().id)
        assertEquals(0, stored.toJson().length())
    }

    @Test
    fun imageCellShowsPlaceholderAndVideoCellIgnoresMissingFile() {
        val parent = FrameLayout(context)
        val image = ImageViewHolder(parent)
        image.setImage(Image(null))
        val drawable = image.imageView.drawable as ShadowBitmapDrawable
        assertNull(drawable.bitmap)
        assertTrue(drawable.placeholder != null)

        val video = VideoViewHolder(parent)
        val videoView = video.itemView.findViewById<VideoView>(R.id.video_banner)
        video.setVideoFile(File(context.cacheDir, "missing.mp4"))
        video.playVideo()
        assertEquals(View.GONE, videoView.visibility)
        video.stopVideo()
        assertSame(video.imageView, (video.itemView as ViewGroup).getChildAt(1))
    }

    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 100)
    }
}
