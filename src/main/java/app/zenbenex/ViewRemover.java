/*
 * Offers a main-looper Handler and removeOnce, which removes a FrameLayout child only on the first
 * call sharing a given BooleanRef flag.
 */
package app.zenbenex;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ViewRemover {
   public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

   public static final void removeOnce(kotlin.jvm.internal.Ref.BooleanRef removed, FrameLayout layout, kotlin.jvm.internal.Ref.ObjectRef view) {
      if (removed.element) {
         return;
      }

      removed.element = true;
      layout.removeView((View) view.element);
   }
}
