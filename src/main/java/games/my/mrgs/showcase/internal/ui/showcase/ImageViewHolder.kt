/*
 * Shows a banner Image in a rounded ImageView and can reveal a resolution label. The rendering
 * path depends on the API level. From API 28 a ShadowBitmapDrawableFactory drawable takes both the
 * bitmap and a placeholder resource. Below that, view elevation draws the shadow, a
 * RoundedBitmapDrawable rounds the bitmap, and a background resource stands in when there is no
 * bitmap. Subclasses may pass another layout, which must contain a view with id banner.
 */
package games.my.mrgs.showcase.internal.ui.showcase

import android.os.Build
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.RestrictTo
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.ViewCompat
import games.my.mrgs.showcase.R
import games.my.mrgs.showcase.internal.common.ItemViewHolder
import games.my.mrgs.showcase.internal.data.Image
import games.my.mrgs.showcase.internal.ui.graphics.ShadowBitmapDrawableFactory

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class ImageViewHolder @JvmOverloads constructor(parent: ViewGroup, @LayoutRes layoutRes: Int = R.layout.mrgs_showcase_banner_image) : ItemViewHolder(parent, layoutRes) {

    @JvmField
    val imageView: ImageView = itemView.findViewById(R.id.banner)

    fun setImage(image: Image) {
        val resources = itemView.resources
        // The radius is read in pixels and applied as a float to whichever drawable is created.
        val cornerRadius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The bitmap is passed even when null, together with the placeholder resource id.
            val drawable = ShadowBitmapDrawableFactory.create(resources, image.bitmap, R.drawable.mrgs_banner_placeholder).apply {
                setCornerRadius(cornerRadius.toFloat())
            }
            imageView.setImageDrawable(drawable)
        } else {
            val shadowRadius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius)
            // Below P, the shadow comes from elevation taken from a dimension resource.
            ViewCompat.setElevation(imageView, shadowRadius.toFloat())
            val bitmap = image.bitmap
            if (bitmap != null) {
                val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
                    setCornerRadius(cornerRadius.toFloat())
                }
                imageView.setImageDrawable(drawable)
            } else {
                // With no bitmap, any drawable already on the view is cleared and only a background
                // is set here.
                imageView.setImageDrawable(null)
                imageView.setBackgroundResource(R.drawable.mrgs_banner_placeholder_corner)
            }
        }
    }

    fun setResolution(resolutionText: String?) {
        // Inflating replaces the stub in the hierarchy, so on later calls this lookup returns null
        // and inflation is not repeated.
        itemView.findViewById<ViewStub?>(R.id.resolution_stub)?.apply { inflate() }
        // Does nothing if the layout has no resolution text view; a null resolutionText clears the
        // label.
        itemView.findViewById<TextView?>(R.id.resolution_text)?.apply { text = resolutionText }
    }
}
