// Stand-in for androidx.activity's ActivityResultContracts.PickVisualMedia.ImageOnly, under the name its
// callers use.
package m;

public final class d_2 implements f_2 {
    public static final d_2 INSTANCE = new d_2();
}
