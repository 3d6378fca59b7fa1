/*
 * Describes one tab page: its title, its fragment, a fixed position and a mutable
 * selectedPosition. equals, hashCode and toString use only the three constructor values, so
 * changing selectedPosition never changes how pages compare or hash in sets and maps.
 */
package app.ui.tabs

import androidx.fragment.app.Fragment

class ScreenPage internal constructor(
    val title: String,
    val fragment: Fragment,
    val position: Int
) {

    @JvmField
    var selectedPosition = position

    override fun equals(other: Any?): Boolean {
        return this === other || other is ScreenPage &&
                title == other.title &&
                fragment == other.fragment &&
                position == other.position

        // ignore selectedPosition
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + fragment.hashCode()
        result = 31 * result + position

        // ignore selectedPosition
        return result
    }

    override fun toString(): String {
        return "ScreenPage(title=$title, fragment=$fragment, position=$position)"

        // ignore selectedPosition
    }

}
