/*
 * Exception whose every instance passes "session_closed" and two nulls to DetailedException.
 */
package app.zenbenex;

public final class SessionClosedEvent extends DetailedException {
   public SessionClosedEvent() {
      super("session_closed", null, null, 6);
   }
}
