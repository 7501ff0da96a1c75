// Stand-in for media3's MediaCodecAudioRenderer as its audio-sink listener reads it, under the name its callers
// use: h1 = the "sink buffer has been underrunning" flag.
package e2;

public class m0_2 {
    public boolean h1;
}
