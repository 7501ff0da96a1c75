package app.zenbenex;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The client's built-in folder functions: PRIMARY removes a folder and everything under it (true
 * when it is gone), SECONDARY answers the bytes the folder's volume can still take.
 */
public final class BuiltinFunction extends Lambda implements Function1 {
    public static final BuiltinFunction PRIMARY = new BuiltinFunction(0);
    public static final BuiltinFunction SECONDARY = new BuiltinFunction(1);

    public final int kind;

    public BuiltinFunction(int kind) {
        super(1);
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        File dir = (File) obj;
        if (kind == 0) {
            return FilesKt.deleteRecursively(dir);
        }
        return dir.getUsableSpace();
    }
}
