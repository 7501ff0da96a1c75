// Stand-in for media3's SubtitleParser.OutputOptions, under the name its callers use (no member is read).
package t3;

public class l_2 {
}
