package app.zenbenex;

public final class IllegalInputException extends IllegalArgumentException {
   public IllegalInputException(String message) {
      super(message);
      gd.j_2.e(message, "message");
   }

   /**
    * marker is ignored, and unlike the other constructor this one does not check message.
    */
   public IllegalInputException(String message, int marker) {
      super(message);
   }
}
