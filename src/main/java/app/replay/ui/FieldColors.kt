/*
 * Picks a border colour from a field's state.
 */
package app.replay.ui

class FieldColors(@JvmField val focusedBorder: Long, @JvmField val unfocusedBorder: Long, @JvmField val disabledBorder: Long, @JvmField val errorBorder: Long) {
    /**
     * Checks run in priority order, with disabled beating error and error beating focus; enabled,
     * error and focused together give errorBorder.
     */
    fun borderColor(enabled: Boolean, isError: Boolean, focused: Boolean): Long = when {
        !enabled -> disabledBorder
        isError -> errorBorder
        focused -> focusedBorder
        else -> unfocusedBorder
    }
}
