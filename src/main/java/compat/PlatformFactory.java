/*
 * Static helpers that construct platform objects directly: RemoteViews from a map, a Font.Builder
 * seeded from an existing Font, and a MediaRecorder tied to a Context.
 */
package compat;

import android.content.Context;
import android.graphics.fonts.Font;
import android.media.MediaRecorder;
import android.widget.RemoteViews;

import java.util.Map;

/**
 * Creates platform API objects.
 */
public abstract class PlatformFactory {

    /**
     * The map is a raw type, so its key and value types go unchecked until the RemoteViews
     * constructor uses them.
     */
    public static RemoteViews createRemoteViews(Map map) {
        return new RemoteViews(map);
    }

    public static Font.Builder createFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
