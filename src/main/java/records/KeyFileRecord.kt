package records

import app.zenbenex.HeadWeights

/** One golden clip: its name and the head outputs the accelerator and the CPU engine gave for it. */
data class KeyFileRecord(val name: String, val accelerator: HeadWeights, val cpu: HeadWeights)
