/*
 * Shows a sheet that stacks a scrolling box above a bar and, unless in card mode, draws a grab
 * handle, rounds only its top corners and, once onDragDismiss is set, lets the user drag it down
 * to dismiss. Each down event goes through startDrag, which records the start position and whether
 * the touch began near the top. Moves past the touch slop set dragging and shift the view with
 * translationY. Up or cancel either calls onDragDismiss or animates back. setCard switches modes
 * through updateCorners, which also changes the content's top padding, while layout, drawing and
 * touch code read the same card flag.
 */
package app.zenbenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import app.audio2.ColorSet;
import app.zenbenex.media.DownloadCoordinator;

public final class DismissableSheet extends ViewGroup {
   public final InsetLayout bar;
   public final ScrollFadeLayout box;
   /**
    * Card mode rounds all corners, hides the handle, drops the 21 dp top offset and turns off drag
    * handling; change it through setCard so the corners and padding follow.
    */
   public boolean card = false;
   public final GradientDrawable cornerBackground;
   public final float cornerRadius;
   public boolean dragAllowed;
   public boolean dragging;
   public final Paint handlePaint;
   public final DownloadCoordinator metrics;
   /**
    * Drag handling runs only while this is non-null; otherwise interception returns false and
    * onTouchEvent defers to the superclass.
    */
   public kotlin.jvm.functions.Function0 onDragDismiss;
   public float startRawY;
   public final int touchSlop;
   public VelocityTracker velocityTracker;

   public DismissableSheet(Context ctx, DownloadCoordinator metrics, ScrollFadeLayout box, InsetLayout bar) {
      super(ctx);
      this.metrics = metrics;
      this.box = box;
      this.bar = bar;
      GradientDrawable drawable = new GradientDrawable();
      TypefaceConfig config = (TypefaceConfig) metrics.state;
      ColorSet palette = config.source;
      drawable.setColor(palette.backgroundColor);
      this.cornerBackground = drawable;
      Paint paint = new Paint(1);
      paint.setColor(palette.handleColor);
      this.handlePaint = paint;
      // The corner radius scales with the configured font size as 28 dp times fontSize, so a
      // fontSize of 1.5 gives 42 dp.
      this.cornerRadius = metrics.dpToPixelsFloat(config.fontSize * 28.0F);
      this.setWillNotDraw(false);
      this.setBackground(this.cornerBackground);
      this.addView(box);
      this.addView(bar);
      this.setClipToOutline(true);
      this.setOutlineProvider(new CardOutlineProvider(this));
      this.updateCorners();
      this.touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
   }

   public final void startDrag(MotionEvent event) {
      // Raw screen coordinates are used because translationY moves the view during the drag, and
      // view-relative y would shift with it.
      this.startRawY = event.getRawY();
      this.dragging = false;
      // Dragging only starts from the top handle area.
      this.dragAllowed = event.getY() < this.metrics.dpToPx(44.0F);
      VelocityTracker tracker = this.velocityTracker;
      if (tracker != null) {
         tracker.recycle();
      }

      VelocityTracker newTracker = VelocityTracker.obtain();
      newTracker.addMovement(event);
      this.velocityTracker = newTracker;
   }

   public final void updateCorners() {
      float radius = this.cornerRadius;
      float[] radii;
      if (this.card) {
         // GradientDrawable takes x and y radii for top-left, top-right, bottom-right and
         // bottom-left in that order; the card rounds all eight values, while the sheet rounds
         // only the first four, the top pair.
         radii = new float[8];

         for (int i = 0; i < 8; ++i) {
            radii[i] = radius;
         }
      } else {
         radii = new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F};
      }

      this.cornerBackground.setCornerRadii(radii);
      this.invalidateOutline();
      View content = this.box.getScroll().getChildAt(0);
      if (content != null) {
         float paddingDp;
         if (this.card) {
            paddingDp = 20.0F;
         } else {
            paddingDp = 12.0F;
         }

         int paddingTop = this.metrics.dpToPx(paddingDp);
         if (content.getPaddingTop() != paddingTop) {
            content.setPadding(content.getPaddingLeft(), paddingTop, content.getPaddingRight(), content.getPaddingBottom());
         }
      }
   }

   public final InsetLayout getBar() {
      return this.bar;
   }

   public final ScrollFadeLayout getBox() {
      return this.box;
   }

   public final boolean getCard() {
      return this.card;
   }

   public final kotlin.jvm.functions.Function0 getOnDragDismiss() {
      return this.onDragDismiss;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      if (!this.card) {
         // The handle is 36 by 5 dp, 8 dp from the top and centered; at density 3 on a 1080 px
         // wide sheet it spans x 486 to 594 and y 24 to 39.
         float handleWidth = this.metrics.dpToPixelsFloat(36.0F);
         float handleHeight = this.metrics.dpToPixelsFloat(5.0F);
         float handleTop = this.metrics.dpToPixelsFloat(8.0F);
         float left = ((float) this.getWidth() - handleWidth) / 2.0F;
         float right = left + handleWidth;
         float bottom = handleTop + handleHeight;
         float cornerRadius = handleHeight / 2.0F;
         canvas.drawRoundRect(left, handleTop, right, bottom, cornerRadius, cornerRadius, this.handlePaint);
      }
   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent e) {
      if (!this.card && this.onDragDismiss != null) {
         int action = e.getActionMasked();
         // Any non-down action is checked for a takeover; ACTION_DOWN (0) only calls startDrag and
         // returns false, so children still receive the touch.
         if (action != 0) {
            // On ACTION_MOVE (2), a downward move beyond the slop inside the allowed area takes
            // over the gesture; upward moves give a negative distance and never qualify.
            if (action == 2 && this.dragAllowed && e.getRawY() - this.startRawY > (float) this.touchSlop) {
               this.dragging = true;
               ViewParent parent = this.getParent();
               if (parent != null) {
                  parent.requestDisallowInterceptTouchEvent(true);
               }

               return true;
            }
         } else {
            this.startDrag(e);
         }
      }

      return false;
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int offset;
      if (this.card) {
         offset = 0;
      } else {
         // Sheet mode leaves 21 dp above the box for the handle, which ends at 13 dp.
         offset = this.metrics.dpToPx(21.0F);
      }

      View box = this.box;
      box.layout(0, offset, box.getMeasuredWidth(), box.getMeasuredHeight() + offset);
      int barTop = box.getMeasuredHeight() + offset;
      View bar = this.bar;
      int barWidth = bar.getMeasuredWidth();
      int barBase = box.getMeasuredHeight() + offset;
      bar.layout(0, barTop, barWidth, bar.getMeasuredHeight() + barBase);
   }

   @Override
   public final void onMeasure(int widthSpec, int heightSpec) {
      int width = View.MeasureSpec.getSize(widthSpec);
      // 1073741824 is MeasureSpec.EXACTLY and mode 0 is UNSPECIFIED; the bar is measured first at
      // full width and its natural height because the box gets what is left.
      int exactWidth = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
      int unspecified = View.MeasureSpec.makeMeasureSpec(0, 0);
      View bar = this.bar;
      bar.measure(exactWidth, unspecified);
      int offset;
      if (this.card) {
         offset = 0;
      } else {
         offset = this.metrics.dpToPx(21.0F);
      }

      int mode = View.MeasureSpec.getMode(heightSpec);
      int height = View.MeasureSpec.getSize(heightSpec);
      // Remaining height for the box, floored at 0; for example 2000 px available, a 63 px offset
      // and a 150 px bar leave 1787 px.
      int maxBoxHeight = Math.max(0, height - offset - bar.getMeasuredHeight());
      View box = this.box;
      if (mode == 1073741824) {
         box.measure(exactWidth, View.MeasureSpec.makeMeasureSpec(maxBoxHeight, 1073741824));
         this.setMeasuredDimension(width, height);
      } else {
         // Under AT_MOST (Integer.MIN_VALUE) the box is capped at the remainder and the sheet
         // wraps it, so a box measuring 900 px gives 900 + 63 + 150 = 1113 px; otherwise the box
         // is unbounded.
         box.measure(exactWidth,
               mode == Integer.MIN_VALUE ? View.MeasureSpec.makeMeasureSpec(maxBoxHeight, Integer.MIN_VALUE)
               : View.MeasureSpec.makeMeasureSpec(0, 0));
         int contentHeight = box.getMeasuredHeight() + offset;
         this.setMeasuredDimension(width, bar.getMeasuredHeight() + contentHeight);
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent e) {
      if (!this.card && this.onDragDismiss != null) {
         VelocityTracker tracker = this.velocityTracker;
         if (tracker != null) {
            tracker.addMovement(e);
         }

         int action = e.getActionMasked();
         if (action != 0) {
            if (action != 1) {
               if (action == 2) {
                  // Repeats the slop check for gestures that reach this method without an
                  // interception takeover, as when no child handled the down event.
                  if (!this.dragging && this.dragAllowed && e.getRawY() - this.startRawY > (float) this.touchSlop) {
                     this.dragging = true;
                  }

                  if (this.dragging) {
                     // Clamped at 0 so the sheet follows the finger down but never rises above its
                     // resting place.
                     this.setTranslationY(Math.max(0.0F, e.getRawY() - this.startRawY));
                  }

                  return this.dragAllowed;
               }

               // ACTION_CANCEL (3) joins ACTION_UP (1) in the release handling below; other
               // actions, such as extra pointers, just report dragAllowed.
               if (action != 3) {
                  return this.dragAllowed;
               }
            }

            if (this.dragging) {
               VelocityTracker velocityTracker = this.velocityTracker;
               if (velocityTracker != null) {
                  velocityTracker.computeCurrentVelocity(1000);
               }

               VelocityTracker currentTracker = this.velocityTracker;
               float velocityY = currentTracker != null ? currentTracker.getYVelocity() : 0.0F;
               if (e.getActionMasked() == 1) {
                  // For example, at density 3 on a 1200 px tall sheet the distance threshold is
                  // max(288, 300) = 300 px and the speed threshold 3000 px per second, since
                  // velocity was computed per 1000 ms.
                  float translationY = this.getTranslationY();
                  // Dismiss when dragged far enough or flung down fast enough.
                  if (translationY > Math.max(this.metrics.dpToPixelsFloat(96.0F), (float) this.getHeight() * 0.25F)
                        || velocityY > this.metrics.dpToPixelsFloat(1000.0F)) {
                     kotlin.jvm.functions.Function0 dismiss = this.onDragDismiss;
                     if (dismiss != null) {
                        dismiss.invoke();
                     }
                  } else {
                     this.animate().translationY(0.0F).setDuration(160L).start();
                  }
               } else {
                  // A cancelled drag always springs back, whatever its distance or speed.
                  this.animate().translationY(0.0F).setDuration(160L).start();
               }
            }

            // Runs for every up or cancel, dragging or not, so the next gesture starts from fresh
            // state.
            this.dragging = false;
            this.dragAllowed = false;
            VelocityTracker oldTracker = this.velocityTracker;
            if (oldTracker != null) {
               oldTracker.recycle();
            }

            this.velocityTracker = null;
            return true;
         }

         this.startDrag(e);
         return this.dragAllowed;
      }

      return super.onTouchEvent(e);
   }

   public final void setCard(boolean card) {
      if (this.card != card) {
         this.card = card;
         this.updateCorners();
      }
   }

   public final void setOnDragDismiss(kotlin.jvm.functions.Function0 onDragDismiss) {
      this.onDragDismiss = onDragDismiss;
   }
}
