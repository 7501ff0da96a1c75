/*
 * Adapts a download manager's resolver into a one-argument function over file entries, so one
 * class serves as either a completeness test or a file lookup, depending on kind. The resolver is
 * fetched from the receiver on each call rather than kept in a field.
 */
package app.zenbenex;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import b.DownloadManager;

// Merged mapping lambdas; kind selects which resolver call runs.
public final class RecordMapper extends Lambda implements Function1 {
   /**
    * Fixed at construction, and any value is accepted: a negative kind, or one of 7 or more,
    * behaves like an odd kind.
    */
   public final int kind;
   public final DownloadManager receiver;

   public RecordMapper(DownloadManager receiver, int kind) {
      super(1);
      this.kind = kind;
      this.receiver = receiver;
   }

   /**
    * Every kind checks the entry first and then resolves it. Even kinds 0, 2, 4 and 6 use isComplete.
    * Odd kinds use fileFor, and so does any kind of 7 or higher through default.
    */
   @Override
   public final Object invoke(Object value) {
      // Example: kind 4 returns the resolver's isComplete result, while kind 9 or -1 falls to
      // default and returns fileFor.
      switch (this.kind) {
         case 0: {
            FileEntry entry = (FileEntry) value;
            // A null entry fails here before the resolver is reached, and a value that is not a
            // FileEntry fails at the cast above.
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().isComplete(entry);
         }
         case 1: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().fileFor(entry);
         }
         case 2: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().isComplete(entry);
         }
         case 3: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().fileFor(entry);
         }
         case 4: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().isComplete(entry);
         }
         case 5: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().fileFor(entry);
         }
         case 6: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().isComplete(entry);
         }
         default: {
            FileEntry entry = (FileEntry) value;
            Intrinsics.checkNotNullParameter(entry, "it");
            return this.receiver.getResolver().fileFor(entry);
         }
      }
   }
}
