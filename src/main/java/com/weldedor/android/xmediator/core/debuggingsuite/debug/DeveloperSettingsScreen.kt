/*
 * Builds the rows of a debug settings list inside a LinearLayout and provides helpers for reading
 * the app's ads application id and copying text to the clipboard. addActionRow passes its click
 * through addRow, which inflates a two-line platform list item, and addTitle adds a colored
 * header. Failures while reading the manifest are logged under the debugging suite category rather
 * than thrown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal fun LinearLayout.addActionRow(
    title: String,
    subtitle: String,
    action: () -> Unit
) {
    // The clicked view is ignored, so action runs with no arguments on each click.
    addRow(title = title, subtitle = subtitle) { v ->
        v.run { action() }
    }
}

private fun LinearLayout.addTitle(title: String) {
    TextView(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background_custom))
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        // Padding is given in dp-style values and converted with toPx, so it scales with screen
        // density.
        setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
        text = title
    }.also { addView(it) }
}

// Opens the Yandex adapter's debug panel through reflection.
private fun openYandexDebugPanel(activity: Activity) {
    // Class.forName throws if the Yandex adapter class is not on the classpath; invoke uses a null
    // receiver because a Kotlin top-level function is static on its UtilsKt class.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, activity)
}

internal fun LinearLayout.addRow(
    title: String,
    subtitle: String,
    action: (View) -> Unit,
) {
    // Inflated with a null root and then added through addView, so the row gets this
    // LinearLayout's default layout params.
    View.inflate(context, android.R.layout.simple_list_item_2, null).apply {
        with(findViewById<TextView>(android.R.id.text1)) {
            text = title
            setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        }
        with(findViewById<TextView>(android.R.id.text2)) {
            text = subtitle
            setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        }
        val outValue = TypedValue()
        // Resolving with resolveRefs true yields a resource id for the theme's selectable
        // background, which gives the row touch feedback.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
        setOnClickListener(action)
    }.also { addView(it) }
}

/**
 * Returns the AdMob application id from manifest meta-data, or null; a missing metaData bundle or
 * key yields null without logging, while any thrown error is logged and also yields null.
 */
internal fun readApplicationId(context: Context): String? = try {
    val app = context.packageManager.getApplicationInfo(
        context.packageName,
        PackageManager.GET_META_DATA
    )
    app.metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")
} catch (e: PackageManager.NameNotFoundException) {
    XMediatorLogger.error(Category.debuggingSuite) {
        "Failed to load meta-data, NameNotFound: ${e.message}"
    }
    null
} catch (e: NullPointerException) {
    XMediatorLogger.error(Category.debuggingSuite) {
        "Failed to load meta-data, NullPointer: ${e.message}"
    }
    null
} catch (e: Throwable) {
    XMediatorLogger.error(Category.debuggingSuite) {
        "Failed to load meta-data, Throwable: ${e.message}"
    }
    null
}

fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Copied Text", text)
    clipboard.setPrimaryClip(clip)
    // The toast shows only up to Android 12L, because Android 13 and later display their own
    // clipboard confirmation.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(context, "'Copied Text' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
