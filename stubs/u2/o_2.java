// Stand-in for a media3 track entry type (library role of unknown real name), under the name its callers use;
// callers only hold references to it.
package u2;

public class o_2 {
}
