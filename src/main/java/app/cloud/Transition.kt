/*
 * Holds a reason string and the from string of a transition.
 */
package app.cloud

internal class Transition(
    val reason: String,
    val from: String
)
