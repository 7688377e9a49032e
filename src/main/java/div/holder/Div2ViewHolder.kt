package div.holder

import bc.j_2

/**
 * Keeps the given view for the holder's lifetime; it cannot be reassigned.
 */
internal class Div2ViewHolder(
    private val div2View: j_2
)
