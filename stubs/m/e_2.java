// Stand-in for androidx.activity's ActivityResultContracts.PickVisualMedia.VideoOnly, under the name its
// callers use.
package m;

public final class e_2 implements f_2 {
    public static final e_2 INSTANCE = new e_2();
}
