// Stand-in for the otaliastudios Transcoder's TrackType, under the name its callers use.
package oa;

public enum c_2 {
    VIDEO,
    AUDIO
}
