// Stand-in for androidx.recyclerview.widget.RecyclerView: only the LayoutManager type its callers name.
package androidx.recyclerview.widget;

public class RecyclerView {
    public abstract static class LayoutManager {
    }
}
