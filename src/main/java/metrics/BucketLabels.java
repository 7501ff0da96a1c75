package metrics;

import java.util.List;

/** Names the histogram bucket of a value, with the inclusive upper limits HistogramBuckets uses. */
public final class BucketLabels {
    private BucketLabels() {
    }

    /**
     * The label of the first bucket whose limit the value does not exceed, else the last label. A
     * group whose labels are not known (an empty list) files every value under "other".
     */
    public static String bucketLabel(double value, double[] limits, List labels) {
        if (labels.isEmpty()) {
            return "other";
        }
        for (int i = 0; i < limits.length && i < labels.size(); i++) {
            if (value <= limits[i]) {
                return (String) labels.get(i);
            }
        }
        return (String) labels.get(labels.size() - 1);
    }
}
