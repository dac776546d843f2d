package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import com.drabenex.xmediator.core.di.XMediatorDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * An ImageView showing an image downloaded from a URL; a newer request replaces a pending one.
 */
internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var request: Job? = null

    fun setImageUrl(url: String) {
        request?.cancel()
        setImageDrawable(null)
        request = scope.launch {
            val bytes = XMediatorDependencies.imageDownloader.value.download(url) ?: return@launch
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { setImageBitmap(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        request?.cancel()
    }
}

/**
 * Shows the logo of the network with this name, as the suite's network list gives it; nothing
 * when the name is unknown.
 */
internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    val network = XMediatorDependencies.networkRepository.value.list().firstOrNull { it.name == name }
    if (network == null || network.imageUrl.isEmpty()) {
        setImageDrawable(null)
        return
    }
    setImageUrl(network.imageUrl)
}
