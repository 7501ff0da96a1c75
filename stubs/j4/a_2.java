// Stand-in for androidx.recyclerview's OrientationHelper (the horizontal/vertical helper built for a
// LayoutManager), under the name its callers use; it extends the class that carries the helper's role here.
package j4;

import androidx.recyclerview.widget.RecyclerView;

public class a_2 extends util.Helpers {
    public a_2(RecyclerView.LayoutManager owner) {
        super(owner);
    }
}
