package app.zenbenex;

import gd.j_2;
import rc.f_2;
import sc.w_2;

public final class InvalidModelError extends DetailedException {
    public InvalidModelError(String reason) {
        // The reason travels in the detail map under "detail". The null check follows super
        // because super must come first.
        super("model_invalid", w_2.J(new f_2("detail", reason)), null, 4);
        j_2.e(reason, "reason");
    }
}
