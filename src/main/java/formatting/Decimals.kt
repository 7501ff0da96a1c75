package formatting

import java.math.BigDecimal

/** Decimal text of the numbers in a manifest's signed golden_raw lines. */
object Decimals {
    /** The shortest plain decimal that reads back as [value], without exponent or trailing zeros: 1.0 gives "1", 0.25 gives "0.25". */
    @JvmStatic
    fun format(value: Double): String = BigDecimal(value.toString()).stripTrailingZeros().toPlainString()
}
