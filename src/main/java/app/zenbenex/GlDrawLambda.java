/*
 * A single no-argument function type that performs one of five unrelated jobs, picked by the arity
 * field, using three untyped captured objects cast per job. Case 0 posts a TaskRunnable (its case
 * 0) to ViewRemover.MAIN_HANDLER, cases 1 and 2 hand work to ModelClient and SuspendRunner, case 3
 * disconnects an HTTP connection, and any other value draws one mesh with GLES20. Captured objects
 * that do not match a case's casts make invoke fail with ClassCastException.
 */
package app.zenbenex;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.widget.FrameLayout;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import ai.quaroren.tajweedformer.core.FailoverEvent;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import ai.quaroren.tajweedformer.core.StatusHolder;
import ai.quaroren.tajweedformer.core.SuspendRunner;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public final class GlDrawLambda extends Lambda implements Function0 {
    public final int arity;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Arguments arrive as (first, second, third, case); invoke reads them in reverse, so in each
     * case obj3 is the first argument and obj the third.
     */
    public GlDrawLambda(Object obj, Object obj2, Object obj3, int i) {
        super(0);
        this.arity = i;
        this.firstArg = obj;
        this.secondArg = obj2;
        this.thirdArg = obj3;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.thirdArg;
        Object obj2 = this.secondArg;
        Object obj3 = this.firstArg;
        switch (this.arity) {
            case 0:
                Handler handler = ViewRemover.MAIN_HANDLER;
                Ref.BooleanRef booleanRef = (Ref.BooleanRef) obj3;
                FrameLayout frameLayout = (FrameLayout) obj2;
                Ref.ObjectRef viewRef = (Ref.ObjectRef) obj;
                handler.post(new TaskRunnable(booleanRef, frameLayout, viewRef, 0));
                return unit;
            case 1:
                ((ModelClient) obj3).reportNoAccelLease((ModelInstaller) obj2, (String) obj);
                return unit;
            case 2:
                SuspendRunner suspendRunner = SuspendRunner.INSTANCE;
                return (ModelLoader) SuspendRunner.runWithContext((StatusHolder) obj3, new FailoverEvent(3, (ModelClient) obj2, (String) obj));
            case 3:
                // Proceeds only while the first AtomicBoolean is false, then sets the second to
                // true before disconnecting; any exception from disconnect is discarded so Unit is
                // still returned.
                if (!((AtomicBoolean) obj3).get()) {
                    ((AtomicBoolean) obj2).set(true);
                    try {
                        ((HttpURLConnection) obj).disconnect();
                    } catch (Exception unused) {
                    }
                }
                return unit;
            default:
                ja.b_2 renderer = (ja.b_2) obj3;
                ha.a_2 mesh = (ha.a_2) obj2;
                float[] fArr = (float[]) obj;
                RectF rectF = renderer.j;
                Intrinsics.checkNotNullParameter(mesh, "drawable");
                // w is the float count per vertex; positions take the first two floats of each
                // vertex with a byte stride of w * 4.
                int i = mesh.w;
                Intrinsics.checkNotNullParameter(fArr, "modelViewProjectionMatrix");
                // renderer.m, when set, gets b() before any GL state is touched and c() after the
                // draw.
                ja.a_2 hook = renderer.m;
                if (hook != null) {
                    hook.b();
                }
                GLES20.glUniformMatrix4fv(renderer.i.a, 1, false, fArr, 0);
                ga.a_2.b("glUniformMatrix4fv");
                d2.j_2 handle = renderer.e;
                if (handle != null) {
                    GLES20.glUniformMatrix4fv(handle.a, 1, false, renderer.d, 0);
                    ga.a_2.b("glUniformMatrix4fv");
                }
                d2.j_2 handle2 = renderer.h;
                GLES20.glEnableVertexAttribArray(handle2.b);
                ga.a_2.b("glEnableVertexAttribArray");
                GLES20.glVertexAttribPointer(handle2.b, 2, 5126, false, i * 4, mesh.x);
                ga.a_2.b("glVertexAttribPointer");
                d2.j_2 handle3 = renderer.g;
                if (handle3 != null) {
                    // Normalised coordinates in renderer.f are rebuilt only for a mesh other than
                    // the cached renderer.l or when renderer.k is non-zero; a rebuild caches the
                    // mesh and resets k.
                    if (!mesh.equals(renderer.l) || renderer.k != 0) {
                        renderer.l = mesh;
                        renderer.k = 0;
                        Intrinsics.checkNotNullParameter(rectF, "rect");
                        // Bounding box of the interleaved x/y vertex coordinates
                        float f = 3.4028235E38f;
                        float f2 = -3.4028235E38f;
                        float f3 = -3.4028235E38f;
                        float f4 = 3.4028235E38f;
                        // Slot 0 of each vertex feeds min and max x, slot 1 max and min y; other
                        // slots are skipped, and with no vertices the sentinels stay as set.
                        int i2 = 0;
                        while (mesh.x.hasRemaining()) {
                            float f5 = mesh.x.get();
                            if (i2 % i == 0) {
                                f = Math.min(f, f5);
                                f2 = Math.max(f2, f5);
                            } else if (i2 % i == 1) {
                                f3 = Math.max(f3, f5);
                                f4 = Math.min(f4, f5);
                            }
                            i2++;
                        }
                        // The relative gets above consumed the buffer, so it is rewound; the
                        // absolute gets below do not move its position.
                        mesh.x.rewind();
                        // top holds the largest y and bottom the smallest, so below y maps from
                        // bottom (0) to top (1).
                        rectF.set(f, f3, f2, f4);
                        // Two output floats per vertex: with w = 4 and 16 floats in mesh.x there
                        // are 4 vertices and a limit of 8.
                        int limit = (mesh.x.limit() / i) * 2;
                        if (renderer.f.capacity() < limit) {
                            Intrinsics.checkNotNullParameter(renderer.f, "<this>");
                            renderer.f = m7.b_2.p(limit);
                        }
                        renderer.f.clear();
                        renderer.f.limit(limit);
                        if (limit > 0) {
                            int i3 = 0;
                            while (true) {
                                int i4 = i3 + 1;
                                boolean z = i3 % 2 == 0;
                                // Output i3 reads vertex i3 / 2, component i3 % 2, and stores its
                                // fraction of the box: x = 0 in a box from -1 to 1 gives 0.5.
                                float f6 = mesh.x.get((i3 / 2) * i + i3 % 2);
                                float f7 = z ? rectF.left : rectF.bottom;
                                float f8 = z ? rectF.right : rectF.top;
                                renderer.f.put(((f6 - f7) / (f8 - f7)) + 0.0f);
                                if (i4 >= limit) {
                                    break;
                                }
                                i3 = i4;
                            }
                        }
                    }
                    renderer.f.rewind();
                    GLES20.glEnableVertexAttribArray(handle3.b);
                    ga.a_2.b("glEnableVertexAttribArray");
                    // These coordinates are packed two floats per vertex, hence the fixed 8-byte
                    // stride, unlike the w-float stride of the positions.
                    GLES20.glVertexAttribPointer(handle3.b, 2, 5126, false, 8, renderer.f);
                    ga.a_2.b("glVertexAttribPointer");
                }
                renderer.getClass();
                ga.a_2.b("glDrawArrays start");
                GLES20.glDrawArrays(5, 0, mesh.x.limit() / mesh.w);
                ga.a_2.b("glDrawArrays end");
                GLES20.glDisableVertexAttribArray(renderer.h.b);
                d2.j_2 handle4 = renderer.g;
                if (handle4 != null) {
                    GLES20.glDisableVertexAttribArray(handle4.b);
                }
                ja.a_2 hook2 = renderer.m;
                if (hook2 != null) {
                    hook2.c();
                }
                ga.a_2.b("onPostDraw end");
                return unit;
        }
    }
}
