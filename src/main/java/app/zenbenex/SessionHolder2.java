package app.zenbenex;

public final class SessionHolder2 {
    public final AppendedList tokens;

    public final int topK;

    public final boolean enabled;

    public SessionHolder2(AppendedList param1AppendedList1, AppendedList param1AppendedList2, int param1Int, boolean param1Boolean) {
        this.tokens = param1AppendedList1;
        this.topK = param1Int;
        this.enabled = param1Boolean;
        // Both builders are handed to kotlin.LazyKt.lazy: mode 0 joins names, mode 1 splits at token 1.
        kotlin.LazyKt.lazy(new SegmentBuilder(this, 0));
        kotlin.LazyKt.lazy(new SegmentBuilder(this, 1));
    }
}
