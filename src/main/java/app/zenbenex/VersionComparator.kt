/*
 * Orders two maps by their "version" strings, comparing the first three numeric parts in turn. It
 * falls back to a lexical comparison of "build" strings when either version fails validation or
 * all three parts are equal.
 */
package app.zenbenex

import app.support2.SupportUtils

class VersionComparator : (Map<*, *>, Map<*, *>) -> Int {
    override fun invoke(a: Map<*, *>, b: Map<*, *>): Int {
        val va = a["version"] as String
        val vb = b["version"] as String

        val versionComparison = if (SupportUtils.isValidVersion(va) && SupportUtils.isValidVersion(vb)) {
            val pa = va.split(*charArrayOf('.')).map(String::toInt)
            val pb = vb.split(*charArrayOf('.')).map(String::toInt)
            // the first three version parts decide, in order
            (0 until 3).firstNotNullOfOrNull { i ->
                val comparison = pa[i].compareTo(pb[i])
                if (comparison != 0) comparison else null
            }
        } else {
            null
        }

        // For example, "1.2.3" against "1.10.0" compares 2 with 10 numerically and returns a
        // negative value. Equal versions are decided by build.
        return versionComparison ?: run {
            val ba = a["build"] as String
            val bb = b["build"] as String
            ba.compareTo(bb)
        }
    }

    companion object {
        @JvmField
        val VERSION_COMPARATOR = VersionComparator()
    }
}
