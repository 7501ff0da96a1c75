package app.zenbenex;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ViewRemover {
   /**
    * Posts work to the main thread's looper.
    */
   public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

   /**
    * The flag is set before removeView, so repeated calls remove view.s at most once.
    */
   public static final void removeOnce(gd.q_2 removed, FrameLayout layout, gd.t_2 view) {
      if (removed.s) {
         return;
      }

      removed.s = true;
      layout.removeView((View) view.s);
   }
}
