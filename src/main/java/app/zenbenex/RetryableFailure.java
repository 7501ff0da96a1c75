/*
 * Subclass of HttpStatusException that passes its status straight to the parent constructor.
 */
package app.zenbenex;

public final class RetryableFailure extends HttpStatusException {
   public RetryableFailure(int status) {
      super(status);
   }
}
