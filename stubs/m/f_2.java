// Stand-in for androidx.activity's ActivityResultContracts.PickVisualMedia.VisualMediaType, under the name its
// callers use.
package m;

public interface f_2 {
}
