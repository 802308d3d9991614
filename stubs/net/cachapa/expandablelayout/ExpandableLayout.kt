// Stand-in for net.cachapa.expandablelayout's ExpandableLayout (not served), as a small working
// replacement: a FrameLayout that shows its content when expanded (as it starts) and hides it when
// collapsed, without the animation.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var isExpanded: Boolean = true
        private set

    fun expand() {
        isExpanded = true
        visibility = VISIBLE
    }

    fun collapse() {
        isExpanded = false
        visibility = GONE
    }
}
