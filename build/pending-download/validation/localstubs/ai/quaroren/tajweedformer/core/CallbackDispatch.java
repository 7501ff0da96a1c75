// PRIVATE local stand-in (validation tree only)
package ai.quaroren.tajweedformer.core;
public final class CallbackDispatch extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public CallbackDispatch(int kind, Object owner) { super(1); }
    public Object invoke(Object o) { return kotlin.Unit.INSTANCE; }
    public void dispatch(Object progress) { }
}
