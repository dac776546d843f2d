/*
 * Plays a muted video from a local file over the banner image and falls back to the image when
 * playback stops or fails. Callers set the file with setVideoFile, then call playVideo and
 * stopVideo. wasStopped tells the prepared and error listeners whether a stop has happened since
 * playback began. Below API 31 the views are flattened into root, and the video surface is ordered
 * above the window. From API 31 the video sits in a clipped group, the image moves behind it once
 * playback is prepared, and hideVideo puts the image back on top.
 */
package games.my.mrgs.showcase.internal.ui.showcase

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.showcase.R
import java.io.File

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class VideoViewHolder(parent: ViewGroup) : ImageViewHolder(parent, R.layout.mrgs_showcase_banner_video) {

    private val root: ViewGroup = itemView.findViewById<ViewGroup>(R.id.root)
    private val videoViewGroup: ViewGroup = itemView.findViewById<ViewGroup>(R.id.video_view_group)
    private val videoView: VideoView = itemView.findViewById<VideoView>(R.id.video_banner)

    private var videoFile: File? = null
    /**
     * True until playVideo starts and again after stopVideo; while true, prepared callbacks
     * neither mute nor reorder, and errors are not logged.
     */
    private var wasStopped = true

    init {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Views leave the clipping group and are re-added directly to root, image first, so
            // the video comes after it.
            videoViewGroup.removeAllViews()
            root.apply {
                removeAllViews()
                addView(imageView)
                addView(videoView)
            }
            // Puts the video surface above the window, so the image cannot cover it on this path.
            videoView.setZOrderOnTop(true)
        } else {
            // Clips the video to the outline of its group.
            videoViewGroup.clipToOutline = true
        }
        videoView.setOnPreparedListener { mediaPlayer ->
            if (!wasStopped) {
                mediaPlayer.setVolume(0f, 0f)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    root.apply {
                        removeView(imageView)
                        // Re-adding the image at index 0 draws it beneath the video group.
                        addView(imageView, 0)
                    }
                }
            }
        }
        videoView.setOnErrorListener { player, what, extra ->
            if (!wasStopped) {
                MRGSLog.error("MRGSShowcase playing video error: what -  $what, extra - $extra")
            }
            hideVideo()
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls its completion listener.
            true
        }
    }

    fun setVideoFile(file: File?) {
        videoFile = file
    }

    fun playVideo() {
        val videoFile = this.videoFile
        // Nothing happens when no file is set, the file is missing, or playback is already
        // running.
        if (videoFile != null && videoFile.exists() && !videoView.isPlaying) {
            wasStopped = false
            videoView.visibility = View.VISIBLE
            videoView.isFocusable = true
            videoView.setVideoPath(videoFile.absolutePath)
            videoView.start()
        }
    }

    fun stopVideo() {
        // Set before stopping so that a prepared callback arriving late does not mute the video or
        // move the image under it.
        wasStopped = true
        videoView.stopPlayback()
        videoView.isFocusable = false
        hideVideo()
    }

    private fun hideVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            root.apply {
                // Rebuilds root with the image added last so that it covers the video group.
                removeAllViews()
                addView(videoViewGroup)
                addView(imageView)
            }
        } else {
            videoView.apply {
                visibility = View.GONE
                visibility = View.VISIBLE
            }
        }
    }
}
