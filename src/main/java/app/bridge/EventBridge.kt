package app.bridge

import ai.quaroren.tajweedformer.core.SignalUtils
import app.zenbenex.Frame
import app.zenbenex.Head
import app.zenbenex.HeadWeights

/** Summaries of a take's recognition output for its end-of-take statistics. */
object EventBridge {
    /**
     * Speech and silence frames of the take (the best class of head A is a token or the blank 0)
     * and how often each token id was recognized (runs collapsed, blanks skipped). A take whose
     * heads leave out head A gives the empty frame.
     */
    @JvmStatic
    fun buildFrame(weights: HeadWeights, tags: Set<Head>): Frame {
        val values = weights.getValues(Head.A)
        if (!tags.contains(Head.A) || values == null) return Frame.EMPTY
        val classes = Head.A.classes
        val frames = values.size / classes
        var speech = 0
        for (f in 0 until frames) {
            var best = 0
            for (k in 1 until classes) if (values[f * classes + k] > values[f * classes + best]) best = k
            if (best != 0) speech++
        }
        val tokens = LinkedHashMap<String, Int>()
        for (id in SignalUtils.collapseArgmax(values, classes)) tokens[id.toString()] = (tokens[id.toString()] ?: 0) + 1
        return Frame(speech, frames - speech, tokens)
    }
}
