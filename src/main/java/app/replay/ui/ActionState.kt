package app.replay.ui

/** Counts the actions performed on it. */
class ActionState {
    @JvmField var actions = 0
}

/** Click callback; kind 1 performs the [state]'s action. */
class ActionCallback(@JvmField val state: ActionState, @JvmField val kind: Int) : W8.a_2 {
    override fun invoke(): Any? {
        // Other kinds do nothing; invoke always returns Unit.
        if (kind == 1) state.actions++
        return Unit
    }
}
