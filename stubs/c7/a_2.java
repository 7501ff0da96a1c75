// Stand-in for a Play services client-side source object (library role of unknown real name), under the name
// its callers use; callers only hold a reference to it.
package c7;

public class a_2 {
}
