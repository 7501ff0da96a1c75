package app.util;

import com.google.android.gms.tasks.OnSuccessListener;
import kotlin.jvm.functions.Function1;

/**
 * A Kotlin function passed where a Play services success listener is expected (the compiled SAM wrapper; kind is
 * the id of the merged lambda group): each result goes to the function.
 */
public final class CallbackAdapter implements OnSuccessListener {
    public final int kind;
    public final Function1 function;

    public CallbackAdapter(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public void onSuccess(Object result) {
        function.invoke(result);
    }
}
