/*
 * Adapts an OggOpusEncoder into a three-argument callback that takes float samples, an offset and
 * a count, and passes them on to the target's encoder together with the target's sink.
 */
package app.audio2;

import buffer.WindowBuffer;

public final class SampleWriteFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
   public final int kind;
   public final OggOpusEncoder target;

   public SampleWriteFunction(OggOpusEncoder target, int kind) {
      super(3);
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object samplesArg, Object offsetArg, Object countArg) {
      // Both kind values run the same steps: encoder and sink are read from the target on each
      // call, the handle is cast to OpusEncoder, and Unit is returned.
      switch (this.kind) {
         case 0: {
            float[] samples = (float[])samplesArg;
            int offset = ((Number)offsetArg).intValue();
            int count = ((Number)countArg).intValue();
            OggOpusEncoder owner = this.target;
            EncoderHandle handle = owner.encoder;
            WindowBuffer sink = owner.sink;
            ((OpusEncoder)handle).encode(samples, offset, count, sink);
            return kotlin.Unit.INSTANCE;
         }
         default: {
            float[] samples = (float[])samplesArg;
            int offset = ((Number)offsetArg).intValue();
            int count = ((Number)countArg).intValue();
            OggOpusEncoder owner = this.target;
            EncoderHandle handle = owner.encoder;
            WindowBuffer sink = owner.sink;
            ((OpusEncoder)handle).encode(samples, offset, count, sink);
            return kotlin.Unit.INSTANCE;
         }
      }
   }
}
