// Stand-in for media3's androidx.media3.extractor.text.ttml.TtmlNode, under the name its callers use: a node with
// a time span, optional text or image id, a region id (h) and children. d = getEventTimes, g = traverseForImage,
// i = traverseForText, h(...) = traverseForStyle (the stand-in carries no styles, so it changes nothing).
package z3;

import android.text.SpannableStringBuilder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A timed node tree whose walks give each node its own region, or the parent's when its own is
 * empty.
 */
public final class c_2 {
    public static final long TIME_UNSET = -9223372036854775807L;
    public final long startUs;
    public final long endUs;
    public final String text;
    public final String imageId;
    public final String h;
    public final List<c_2> children = new ArrayList<>();

    public c_2(long startUs, long endUs, String text, String imageId, String regionId) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.text = text;
        this.imageId = imageId;
        this.h = regionId == null ? "" : regionId;
    }

    private boolean isActive(long timeUs) {
        return (startUs == TIME_UNSET || startUs <= timeUs) && (endUs == TIME_UNSET || timeUs < endUs);
    }

    private String region(String inherited) {
        return h.isEmpty() ? inherited : h;
    }

    /**
     * Adds the times of every node and ignores descendsPNode; media3 adds only those of p nodes,
     * their descendants and image divs.
     */
    public void d(TreeSet out, boolean descendsPNode) {
        if (startUs != TIME_UNSET) {
            out.add(startUs);
        }
        if (endUs != TIME_UNSET) {
            out.add(endUs);
        }
        for (c_2 child : children) {
            child.d(out, descendsPNode);
        }
    }

    public void g(long timeUs, String inheritedRegion, List out) {
        if (!isActive(timeUs)) {
            return;
        }
        if (imageId != null) {
            out.add(new Pair(region(inheritedRegion), imageId));
        }
        for (c_2 child : children) {
            child.g(timeUs, region(inheritedRegion), out);
        }
    }

    public void i(long timeUs, boolean descendsPNode, String inheritedRegion, Map out) {
        if (!isActive(timeUs)) {
            return;
        }
        String regionId = region(inheritedRegion);
        if (text != null) {
            x1.a_2 builder = (x1.a_2) out.get(regionId);
            if (builder == null) {
                builder = new x1.a_2();
                builder.a = new SpannableStringBuilder();
                out.put(regionId, builder);
            }
            ((SpannableStringBuilder) builder.a).append(text);
        }
        for (c_2 child : children) {
            child.i(timeUs, descendsPNode, regionId, out);
        }
    }

    public void h(long timeUs, Map styles, Map regions, String inheritedRegion, Map out) {
    }
}
