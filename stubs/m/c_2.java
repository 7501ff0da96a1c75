// Stand-in for androidx.activity's ActivityResultContracts.PickVisualMedia.ImageAndVideo, under the name its
// callers use.
package m;

public final class c_2 implements f_2 {
    public static final c_2 INSTANCE = new c_2();
}
