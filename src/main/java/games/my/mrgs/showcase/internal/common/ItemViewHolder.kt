package games.my.mrgs.showcase.internal.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.RestrictTo
import androidx.recyclerview.widget.RecyclerView

/**
 * A list cell inflated from layoutRes for parent (not attached: the RecyclerView adds it).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class ItemViewHolder(parent: ViewGroup, @LayoutRes layoutRes: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
