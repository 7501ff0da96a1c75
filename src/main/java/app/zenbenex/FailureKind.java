package app.zenbenex;

/** How a failed range is charged; RangePartDownloader starts every failure at DEFAULT. */
public enum FailureKind {
    DEFAULT
}
