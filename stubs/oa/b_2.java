// Stand-in for the otaliastudios Transcoder's TrackStatus, under the name its callers use.
package oa;

public enum b_2 {
    ABSENT,
    REMOVING,
    PASS_THROUGH,
    COMPRESSING
}
