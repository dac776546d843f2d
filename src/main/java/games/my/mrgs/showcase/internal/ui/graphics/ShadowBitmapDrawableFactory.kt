/*
 * Draws a banner as a rounded rectangle inset by the shadow radius. A white rounded shape casts
 * the shadow first. The bitmap is then stretched into the same rectangle through a shader, or the
 * placeholder is drawn there when there is no bitmap. The factory reads the shadow radius from a
 * dimension resource and loads the placeholder.
 */
package games.my.mrgs.showcase.internal.ui.graphics

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.RestrictTo
import androidx.core.content.res.ResourcesCompat
import games.my.mrgs.showcase.R

/**
 * Makes banner drawables: the bitmap (or, while there is none, the placeholder) with rounded
 * corners over a drawn shadow.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object ShadowBitmapDrawableFactory {

    fun create(resources: Resources, bitmap: Bitmap?, @DrawableRes placeholder: Int): ShadowBitmapDrawable {
        val shadowRadius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius).toFloat()
        return ShadowBitmapDrawable(bitmap, ResourcesCompat.getDrawable(resources, placeholder, null), shadowRadius)
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ShadowBitmapDrawable(
    val bitmap: Bitmap?,
    val placeholder: Drawable?,
    private val shadowRadius: Float,
) : Drawable() {

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // The shadow is offset downward by half its radius; the inset in draw leaves room for it
        // inside the bounds.
        setShadowLayer(shadowRadius, 0f, shadowRadius / 2, 0x66000000)
    }
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // With no bitmap the paint gets no shader, and draw uses the placeholder instead.
        bitmap?.let { shader = BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
    }
    private val rect = RectF()

    private var cornerRadius: Float = 0f

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // For example, bounds 0,0,200,100 with a shadow radius of 8 give a rectangle of
        // 8,8,192,92.
        rect.set(b.left + shadowRadius, b.top + shadowRadius, b.right - shadowRadius, b.bottom - shadowRadius)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint)
        if (bitmap != null) {
            val matrix = android.graphics.Matrix().apply {
                // FILL stretches the bitmap to the rectangle without keeping its aspect ratio;
                // building the matrix on every draw keeps it in step with the bounds.
                setRectToRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), rect, android.graphics.Matrix.ScaleToFit.FILL)
            }
            bitmapPaint.shader?.setLocalMatrix(matrix)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint)
        } else {
            placeholder?.let {
                // The placeholder gets the inset rectangle with its edges truncated to ints, and
                // no corner rounding.
                it.setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
                it.draw(canvas)
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        bitmapPaint.alpha = alpha
        shadowPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the bitmap is filtered; the shadow and the placeholder are drawn without the
        // filter.
        bitmapPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
