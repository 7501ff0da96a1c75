// PRIVATE local stand-in (validation tree only)
package android.support.v4.media.session;
public final class v_2 { public app.zenbenex.ModelSource I() { return null; } }
