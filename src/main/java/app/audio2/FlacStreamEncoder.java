/*
 * Encodes mono float audio as Ogg FLAC spread over a series of files. readInto turns samples into
 * 16-bit integers in a 4096-sample buffer, and each full buffer goes through encodeFrame.
 * writeBytes then wraps each frame as an Ogg page and appends it to the current file. The
 * constructor writes the stream headers, so it must run before any audio, and sampleCount finishes
 * the stream. Once a file holds enough pages, flushSegment closes it and reports it to blockSink,
 * and the next write opens a new file from fileProvider.
 */
package app.audio2;

import bits.BitWriter;

import errors.EncodeException;

import ogg.OggStream;

import zenbenex.RangeState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FlacStreamEncoder implements AudioSource {
   /**
    * Sample count of the frame held in pendingFrame, added to granulePosition when that frame is
    * written.
    */
   public int pendingSamples;
   /**
    * Running total of samples in frames already written; each audio page carries it as its granule
    * position.
    */
   public long granulePosition;
   /**
    * Ogg page sequence number; it keeps counting across files rather than restarting per file.
    */
   public int pageSequence;
   /**
    * Index of the current output file; it is 0 until the first write, so the first file gets index
    * 1.
    */
   public int segmentIndex;
   /**
    * Audio pages written to the current file, checked against the per-file page limit in
    * writeBytes.
    */
   public int segmentPages;
   public FileOutputStream output;
   public boolean closed;
   public long totalSamples;
   /**
    * Number of valid samples in sampleBuffer, from 0 to 4096.
    */
   public int bufferedCount;
   /**
    * Number written into each frame header, incremented once per encodeFrame call.
    */
   public long frameNumber;
   public byte[] pendingFrame;
   public final kotlin.jvm.functions.Function1 fileProvider;
   public final int sampleRate;
   public final int serial;
   public final kotlin.jvm.functions.Function1 blockSink;
   /**
    * Holds 4096 entries, matching the fixed block size written into STREAMINFO.
    */
   public final int[] sampleBuffer;

   public FlacStreamEncoder(kotlin.jvm.functions.Function1 fileProvider, int sampleRate, int serial, kotlin.jvm.functions.Function1 blockSink) throws EncodeException {
      this.fileProvider = fileProvider;
      this.sampleRate = sampleRate;
      this.serial = serial;
      this.blockSink = blockSink;
      this.sampleBuffer = new int[4096];
      // Rates below 8000 or above 192000 are rejected with an EncodeException.
      if (sampleRate < 8000 || sampleRate > 192000 || sampleRate == 48000) {
         throw new EncodeException(sampleRate + " Hz");
      }

      // Ogg FLAC mapping header, "fLaC" marker and the STREAMINFO block
      byte[] header = new byte[51];
      // The 51 bytes are a 9-byte prefix, a 4-byte marker, a 4-byte block header and a 34-byte
      // STREAMINFO body; bytes not set below stay zero, leaving the frame sizes and the 16-byte
      // MD5 field unset.
      byte[] streamInfo = new byte[]{127, 70, 76, 65, 67, 1, 0, 0, 1};
      kotlin.collections.ArraysKt.copyInto(streamInfo, header, 0, 0, streamInfo.length);
      byte[] flacSig = "fLaC".getBytes(kotlin.text.Charsets.UTF_8);
      kotlin.collections.ArraysKt.copyInto(flacSig, header, 9, 0, flacSig.length);
      // Metadata block header: type 0 without the last-block flag, then a 24-bit length of 34.
      byte[] lastFlagAndLen = new byte[]{0, 0, 0, 34};
      kotlin.collections.ArraysKt.copyInto(lastFlagAndLen, header, 13, 0, lastFlagAndLen.length);
      // minimum and maximum block size: 4096
      header[17] = 16;
      header[18] = 0;
      header[19] = 16;
      header[20] = 0;
      // sample rate, mono, 16 bits per sample, unknown total samples
      long word = (long)sampleRate << 44 | 0xf000000000L;

      // The word holds the 20-bit rate in bits 63..44, channels-minus-one as 0,
      // bits-per-sample-minus-one as 15 in bits 40..36, and a 36-bit total of 0; the loop stores
      // it big-endian in bytes 27..34. At 44100 Hz the first byte is 44100 >>> 12 = 10.
      for(int k = 0; k < 8; ++k) {
         header[27 + k] = (byte)(int)(word >>> 56 - k * 8);
      }

      // Header type 2 sets the Ogg beginning-of-stream flag, and flushPage false keeps header
      // pages out of the per-file count; this first write also opens file index 1.
      this.writeBytes(header, 0L, 2, false);
      byte[] vendor = "Example Encoder 4.0.3".getBytes(kotlin.text.Charsets.UTF_8);
      int vendorLength = vendor.length;
      // The block body is a 4-byte vendor length, the vendor bytes and a 4-byte comment count left
      // at 0; the array adds the 4-byte block header.
      int blockLength = vendorLength + 8;
      // last metadata block: VORBIS_COMMENT with vendor string and no comments
      byte[] comment = new byte[vendorLength + 12];
      comment[0] = (byte)-124;
      // The block length is 24 bits big-endian, while the vendor length below is little-endian.
      comment[1] = (byte)(blockLength >>> 16);
      comment[2] = (byte)(blockLength >>> 8);
      comment[3] = (byte)blockLength;

      for(int k = 0; k < 4; ++k) {
         comment[k + 4] = (byte)(vendor.length >>> k * 8);
      }

      kotlin.collections.ArraysKt.copyInto(vendor, comment, 8, 0, vendor.length);
      // Second header page, with granule 0 and no flags.
      this.writeBytes(comment, 0L, 0, false);
   }

   @Override
   public final void reset() {
      // Marks the encoder closed and drops the open file without encoding buffered samples,
      // writing pendingFrame or reporting the file to blockSink; after this, readInto ignores
      // input and sampleCount only returns the duration.
      this.closed = true;

      try {
         FileOutputStream stream = this.output;
         if (stream != null) {
            stream.close();
         }
      } catch (IOException e) {
         // ignored
      }

      this.output = null;
   }

   /**
    * Does nothing when no file is open; otherwise closes it, clears output so the next writeBytes
    * opens the next index, and reports the index, file, current granule position and end flag to
    * blockSink.
    */
   public final void flushSegment(boolean markAsEos) {
      FileOutputStream stream = this.output;
      if (stream == null) {
         return;
      }

      try {
         stream.close();
      } catch (IOException e) {
         // ignored
      }

      this.output = null;
      int index = this.segmentIndex;
      OggSegment segment = new OggSegment(index, (File)this.fileProvider.invoke(index), this.granulePosition, markAsEos, 0);
      this.blockSink.invoke(segment);
   }

   @Override
   public final void close() {
      // Once sampleCount or reset has set closed, close does nothing.
      if (!this.closed) {
         this.reset();
      }
   }

   @Override
   public final int sampleCount() throws EncodeException {
      // The end-of-stream steps run once: encode any partial block, write the held frame as the
      // last page, then close and report the file with the end flag; repeated calls only return
      // the duration.
      if (!this.closed) {
         this.closed = true;
         if (this.bufferedCount > 0) {
            this.encodeFrame();
         }

         byte[] frame = this.pendingFrame;
         if (frame != null) {
            int count = this.pendingSamples;
            // Header type 4 is the Ogg end-of-stream flag; writeBytes skips the page-limit check
            // for it, so flushSegment(true) below closes the file.
            this.writeBytes(frame, this.granulePosition += (long)count, 4, true);
         }

         this.pendingFrame = null;
         this.flushSegment(true);
      }

      // Milliseconds from every sample passed to readInto; 22050 samples at 44100 Hz give 500.
      return (int)Math.round(this.getDuration() * 1000);
   }

   /**
    * Encodes the bufferedCount samples as one FLAC frame, picking the cheapest of a verbatim,
    * constant or fixed-prediction subframe, then writes the previously held frame and holds this
    * one. readInto calls it on each full block and sampleCount on the remainder, so n is 1..4096.
    */
   public final void encodeFrame() throws EncodeException {
      int n = this.bufferedCount;
      long frame = this.frameNumber;
      // The number is read before the increment, so the first frame is numbered 0.
      this.frameNumber = frame + 1L;
      int[] samples = this.sampleBuffer;
      if (1 > n || n >= 4097) {
         throw new IllegalArgumentException("Failed requirement.");
      }

      int orAll = 0;

      // ORing the samples finds the low bits that are zero in all of them; the loop stops at the
      // first odd result because the shift is then 0 anyway.
      for(int k = 0; k < n; ++k) {
         orAll |= samples[k];
         if ((orAll & 1) != 0) {
            break;
         }
      }

      // wasted low bits shared by every sample
      int shift = orAll == 0 ? 0 : Math.min(Integer.numberOfTrailingZeros(orAll), 16);
      int[] shifted = new int[n];

      for(int k = 0; k < n; ++k) {
         shifted[k] = samples[k] >> shift;
      }

      // Samples 4, 8 and -12 OR to a value with 2 trailing zeros, so shift is 2, the stored values
      // are 1, 2 and -3, and precBits is 14.
      int precBits = 16 - shift;
      // Starts the partition order at no more than 4 and no more than n's trailing zeros, so n >>
      // order is exact; 4096 gives 4 and 100 gives 2.
      int candidatePo = Math.min(Math.min(Integer.numberOfTrailingZeros(n), 15), 4);
      // The subframe header is 8 bits plus shift bits for the unary wasted-bits count; verbatim
      // adds precBits per sample.
      long fixedBits = shift + 8L;
      long precBitsLong = precBits;
      long verbatimBits = n * precBitsLong + fixedBits;
      int bestOrder;
      // 0 = verbatim, 1 = constant, 2 = fixed prediction
      int mode;
      long[] residuals;
      RangeState bestRice;
      choose:
      {
         // Blocks of 4 or fewer samples skip the analysis and are stored verbatim.
         if (n > 4) {
            long sumO0 = 0L;
            long sumO1 = 0L;
            long sumO2 = 0L;
            long sumO3 = 0L;
            long sumO4 = 0L;

            // Sums the absolute fixed-predictor residuals of orders 0 to 4 over the same samples
            // from index 4, so the totals compare fairly.
            for(int k = 4; k < n; ++k) {
               long sampleVal = (long)shifted[k];
               long prev1 = (long)shifted[k - 1];
               long prev2 = (long)shifted[k - 2];
               long prev3 = (long)shifted[k - 3];
               long prev4 = (long)shifted[k - 4];
               sumO0 += Math.abs(sampleVal);
               sumO1 += Math.abs(sampleVal - prev1);
               sumO2 += Math.abs(sampleVal - 2 * prev1 + prev2);
               sumO3 += Math.abs(sampleVal - 3 * prev1 + 3 * prev2 - prev3);
               sumO4 += Math.abs(sampleVal - 4 * prev1 + 6 * prev2 - 4 * prev3 + prev4);
            }

            // The smallest sum wins, and ties go to the lower order.
            if (sumO0 <= Math.min(Math.min(sumO1, sumO2), Math.min(sumO3, sumO4))) {
               bestOrder = 0;
            } else if (sumO1 <= Math.min(sumO2, Math.min(sumO3, sumO4))) {
               bestOrder = 1;
            } else if (sumO2 <= Math.min(sumO3, sumO4)) {
               bestOrder = 2;
            } else if (sumO3 <= sumO4) {
               bestOrder = 3;
            } else {
               bestOrder = 4;
            }

            constant:
            {
               // A zero order-1 sum only shows that samples 3 onward are equal, so the loop still
               // compares every sample with the first.
               if (sumO1 == 0L) {
                  Iterable range = kotlin.ranges.RangesKt.until(0, n);
                  if (!(range instanceof Collection) || !((Collection)range).isEmpty()) {
                     Iterator iterator = range.iterator();

                     while(iterator.hasNext()) {
                        if (shifted[((kotlin.collections.IntIterator)iterator).nextInt()] != shifted[0]) {
                           break constant;
                        }
                     }
                  }

                  // A constant subframe costs the header plus one value, and it is used only when
                  // that beats verbatim.
                  if (fixedBits + precBitsLong < verbatimBits) {
                     mode = 1;
                     residuals = null;
                     bestRice = null;
                     break choose;
                  }

                  mode = 0;
                  residuals = null;
                  bestRice = null;
                  break choose;
               }
            }

            // The first bestOrder samples are warm-up values written as they are, so only the rest
            // get residuals.
            int residualCount = n - bestOrder;
            residuals = new long[residualCount];

            for(int k = 0; k < residualCount; ++k) {
               int i = k + bestOrder;
               switch (bestOrder) {
                  case 0 -> {
                     residuals[k] = (long)shifted[i];
                  }
                  case 1 -> {
                     residuals[k] = (long)shifted[i] - (long)shifted[i - 1];
                  }
                  case 2 -> {
                     residuals[k] = (long)shifted[i] - 2 * (long)shifted[i - 1] + (long)shifted[i - 2];
                  }
                  case 3 -> {
                     residuals[k] = (long)shifted[i] - 3 * (long)shifted[i - 1] + 3 * (long)shifted[i - 2] - (long)shifted[i - 3];
                  }
                  default -> {
                     residuals[k] = (long)shifted[i] - 4 * (long)shifted[i - 1] + 6 * (long)shifted[i - 2] - 4 * (long)shifted[i - 3] + (long)shifted[i - 4];
                  }
               }
            }

            int recPo = candidatePo;

            // Lowers the order while a partition would be no longer than the predictor order, so
            // the first partition keeps at least one residual; n = 8 with order 4 ends at order 0.
            while(recPo > 0 && (n >> recPo) <= bestOrder) {
               --recPo;
            }

            int numPart = 1 << recPo;
            int partSize = n >> recPo;
            long[] leafSums = new long[numPart];
            int pos = 0;

            int end;
            for(int part = 0; part < numPart; pos = end) {
               // The first partition is shorter by bestOrder because residuals start after the
               // warm-up samples.
               end = pos + (part == 0 ? partSize - bestOrder : partSize);

               long s;
               for(s = 0L; pos < end; ++pos) {
                  s += Math.abs(residuals[pos]);
               }

               leafSums[part] = s;
               ++part;
            }

            // absolute residual sums for every partition order up to recPo
            long[][] sumsByOrder = new long[recPo + 1][];
            sumsByOrder[recPo] = leafSums;

            // Each lower order adds adjacent pairs from the order above, so a single pass over the
            // residuals serves every order.
            for(int order = recPo - 1; -1 < order; --order) {
               long[] parentSums = sumsByOrder[order + 1];
               int leaves = 1 << order;
               long[] partSums = new long[leaves];

               for(int j = 0; j < leaves; ++j) {
                  partSums[j] = parentSums[j * 2] + parentSums[j * 2 + 1];
               }

               sumsByOrder[order] = partSums;
            }

            bestRice = null;

            for(int order = recPo; -1 < order; --order) {
               long[] sums = sumsByOrder[order];
               int po = n >> order;
               long fullSize = (long)po;
               // An 18-bit fixed-point reciprocal stands in for a division in each partition.
               long recipFull = 262144L / fullSize;
               int[] params = new int[sums.length];
               long weight = 6L;

               for(int j = 0; j < sums.length; ++j) {
                  long sum = sums[j];
                  long pSize;
                  long recip;
                  if (j == 0) {
                     pSize = po - bestOrder;
                     recip = 262144L / pSize;
                  } else {
                     pSize = fullSize;
                     recip = recipFull;
                  }

                  // Estimates the mean absolute residual as (sum - 1) / pSize and takes its bit
                  // length, capped at 14 for the 4-bit field. For pSize 256 and sum 2560: recip is
                  // 1024, mean is 2559 * 1024 >> 18 = 9, and p is 4.
                  long mean = sum >= 2L ? (sum - 1L) * recip >> 18 : 0L;
                  int p = mean == 0L ? 0 : 64 - Long.numberOfLeadingZeros(mean);
                  if (p >= 15) {
                     p = 14;
                  }

                  // Estimates the partition's bits; in that example 5 * 256 + 4 + (2560 >> 3) -
                  // 128 = 1476. Totals saturate at 2^32 - 1, and weight starts at 6 for the 2-bit
                  // method and 4-bit order fields.
                  long bits = Math.min((p + 1) * pSize + 4 + (p > 0 ? sum >> p - 1 : sum << 1) - (pSize >> 1), 4294967295L);
                  if (bits < 4294967295L - weight) {
                     weight += bits;
                  } else {
                     weight = 4294967295L;
                  }

                  params[j] = p;
               }

               RangeState candidate = new RangeState();
               candidate.cost = weight;
               candidate.order = order;
               candidate.params = params;
               // Orders are tried from highest down and the comparison is strict, so a tie keeps
               // the higher order.
               if (bestRice == null || weight < bestRice.cost) {
                  bestRice = candidate;
               }
            }

            // The fixed subframe is used only when warm-up, header and estimated Rice bits
            // together cost less than verbatim.
            long headerBits = bestOrder * precBitsLong + fixedBits;
            long riceCost = bestRice.cost;
            if ((riceCost < 4294967295L - headerBits ? riceCost + headerBits : 4294967295L) < verbatimBits) {
               mode = 2;
            } else {
               mode = 0;
               residuals = null;
               bestRice = null;
            }
         } else {
            mode = 0;
            bestOrder = 0;
            residuals = null;
            bestRice = null;
         }
      }

      BitWriter bw = new BitWriter(Math.max(64, n * 3));
      // The low bit of the subframe header byte flags wasted bits, and the type sits in the 6 bits
      // above it.
      int bps = shift > 0 ? 1 : 0;
      switch (mode) {
         case 0 -> {
            // Type 1 shifted left gives 2 for verbatim; constant is type 0, and fixed order k is
            // type 8 + k, written as 16 | k << 1.
            bw.writeBits(8, bps | 2);
            if (shift > 0) {
               // The wasted-bits count is sent as shift - 1 in unary.
               bw.writeUnary(shift - 1);
            }

            for(int k = 0; k < n; ++k) {
               bw.writeBits(precBits, (long)shifted[k]);
            }
         }
         case 1 -> {
            bw.writeBits(8, bps);
            if (shift > 0) {
               bw.writeUnary(shift - 1);
            }

            bw.writeBits(precBits, (long)shifted[0]);
         }
         default -> {
            int partitionOrder = bestRice.order;
            bw.writeBits(8, bps | (bestOrder << 1 | 16));
            if (shift > 0) {
               bw.writeUnary(shift - 1);
            }

            for(int k = 0; k < bestOrder; ++k) {
               bw.writeBits(precBits, (long)shifted[k]);
            }

            // Rice coding, 4-bit parameters
            bw.writeBits(2, 0L);
            bw.writeBits(4, (long)partitionOrder);
            // This is the partition size at the chosen order; the first partition again holds
            // bestOrder fewer residuals.
            int quotient = n >> partitionOrder;
            int[] riceParams = (int[])bestRice.params;
            int length = riceParams.length;
            int off = 0;

            for(int pi = 0; pi < length; ++pi) {
               int part = riceParams[pi];
               int okSize = pi == 0 ? quotient - bestOrder : quotient;
               bw.writeBits(4, (long)part);
               int end = off + okSize;

               for(; off < end; ++off) {
                  long r = residuals[off];
                  long v;
                  // Zigzag mapping turns 3 into 6 and -3 into 5, so small values of either sign
                  // stay small.
                  if (r >= 0L) {
                     v = r << 1;
                  } else {
                     v = (-r << 1) - 1L;
                  }

                  // Sends the quotient in unary, then the low part bits; v = 13 with part 2 gives
                  // quotient 3 and low bits 01.
                  bw.writeUnary(v >>> part);
                  bw.writeBits(part, (1L << part) - 1L & v);
               }

               off = end;
            }
         }
      }

      int pre = bw.pendingBits;
      // Pads the subframe to a byte boundary so the CRC-16 footer starts on a whole byte.
      if (pre != 0) {
         bw.writeBits(8 - pre, 0L);
      }

      // frame header
      BitWriter header = new BitWriter(16);
      // Sync code 0x3FFE, then a reserved bit and 0 for fixed block size, which makes the header
      // carry a frame number.
      header.writeBits(14, 16382);
      header.writeBits(1, 0L);
      header.writeBits(1, 0L);
      Integer blockSizeCode = (Integer)((Map)CodecTables.frameSizes).get(n);
      kotlin.Pair blockSizeTail;
      // When the table has no code for n, code 6 or 7 sends n - 1 after the frame number in 8 or
      // 16 bits; n = 100 gives code 6 with 99.
      if (blockSizeCode == null) {
         if (n <= 256) {
            blockSizeTail = new kotlin.Pair(n - 1, 8);
            blockSizeCode = 6;
         } else {
            blockSizeCode = 7;
            blockSizeTail = new kotlin.Pair(n - 1, 16);
         }
      } else {
         blockSizeTail = null;
      }

      header.writeBits(4, blockSizeCode.intValue());
      int sampleRate = this.sampleRate;
      Number rateCode = (Integer)((Map)CodecTables.sampleRates).get(sampleRate);
      kotlin.Pair rateEntry;
      if (rateCode != null) {
         rateEntry = new kotlin.Pair(rateCode.intValue(), null);
      } else if (sampleRate <= 255000 && sampleRate % 1000 == 0) {
         rateEntry = new kotlin.Pair(12, new kotlin.Pair(sampleRate / 1000, 8));
      } else if (sampleRate <= 655350 && sampleRate % 10 == 0) {
         rateEntry = new kotlin.Pair(14, new kotlin.Pair(sampleRate / 10, 16));
      } else {
         if (sampleRate > 65535) {
            throw new IllegalArgumentException("sample rate out of range");
         }

         rateEntry = new kotlin.Pair(13, new kotlin.Pair(sampleRate, 16));
      }

      int rateBits = ((Number)rateEntry.getFirst()).intValue();
      kotlin.Pair rateTail = (kotlin.Pair)rateEntry.getSecond();
      header.writeBits(4, rateBits);
      // mono, 16 bits per sample
      header.writeBits(4, 0L);
      header.writeBits(3, 4);
      header.writeBits(1, 0L);
      if (frame < 128L) {
         header.writeBits(8, frame);
      } else {
         // UTF-8 style frame number: byte count, lead bits, upper limit
         kotlin.Triple[] widths = new kotlin.Triple[5];
         // The first width whose limit exceeds the frame number is used. Frame 200 takes two
         // bytes: 192 | 200 >>> 6 = 195, then 128 | (200 & 63) = 136.
         widths[0] = new kotlin.Triple(2, 192, 2048L);
         widths[1] = new kotlin.Triple(3, 224, 65536L);
         widths[2] = new kotlin.Triple(4, 240, 2097152L);
         widths[3] = new kotlin.Triple(5, 248, 67108864L);
         widths[4] = new kotlin.Triple(6, 252, 2147483648L);
         Iterator widthIterator = kotlin.collections.CollectionsKt.listOf(widths).iterator();
         kotlin.Triple width;
         int byteCount;
         int leadBits;
         do {
            if (!widthIterator.hasNext()) {
               throw new IllegalArgumentException("frame number out of range");
            }

            width = (kotlin.Triple)widthIterator.next();
            byteCount = ((Number)width.getFirst()).intValue();
            leadBits = ((Number)width.getSecond()).intValue();
         } while(frame >= ((Number)width.getThird()).longValue());

         header.writeBits(8, leadBits | frame >>> (byteCount - 1) * 6);

         for(byteCount -= 2; -1 < byteCount; --byteCount) {
            header.writeBits(8, frame >>> byteCount * 6 & 0x3fL | 0x80L);
         }
      }

      // The block-size and rate tails follow the frame number in this order, and null entries are
      // skipped.
      for(kotlin.Pair tail : (List<kotlin.Pair>)kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{blockSizeTail, rateTail})) {
         if (tail != null) {
            int value = ((Number)tail.getFirst()).intValue();
            header.writeBits(((Number)tail.getSecond()).intValue(), value);
         }
      }

      // CRC-8 placeholder
      header.writeBits(8, 0L);
      // The header is whole bytes by construction, so the CRC-8 sits alone in the final byte.
      if (header.pendingBits != 0) {
         throw new IllegalStateException("Check failed.");
      }

      byte[] headerBytes = Arrays.copyOf((byte[])header.buffer, header.size);
      int crcIndex = headerBytes.length - 1;
      int crc8 = 0;

      // CRC-8 over every header byte before the placeholder, which then takes the result.
      for(int k = 0; k < headerBytes.length - 1; ++k) {
         crc8 = CodecTables.crc8Table[crc8 ^ headerBytes[k] & 0xff];
      }

      headerBytes[crcIndex] = (byte)crc8;
      if (bw.pendingBits != 0) {
         throw new IllegalStateException("Check failed.");
      }

      byte[] body = Arrays.copyOf((byte[])bw.buffer, bw.size);
      int frameLength = headerBytes.length + body.length;
      byte[] frameBytes = new byte[frameLength + 2];
      kotlin.collections.ArraysKt.copyInto(headerBytes, frameBytes, 0, 0, headerBytes.length);
      kotlin.collections.ArraysKt.copyInto(body, frameBytes, headerBytes.length, 0, body.length);
      int crc16 = 0;

      // CRC-16 over header and body, stored big-endian in the last two bytes.
      for(int k = 0; k < frameLength; ++k) {
         crc16 = CodecTables.crc16Table[crc16 >>> 8 ^ frameBytes[k] & 0xff] ^ crc16 << 8 & 0xffff;
      }

      frameBytes[frameLength] = (byte)(crc16 >>> 8);
      frameBytes[frameLength + 1] = (byte)crc16;
      int frameSamples = this.bufferedCount;
      this.bufferedCount = 0;
      // the previous frame is written only now, so the last one can carry the end-of-stream flag
      byte[] previous = this.pendingFrame;
      if (previous != null) {
         int count = this.pendingSamples;
         // Granule position grows by the held frame's samples before its page is written, so each
         // page carries the sample total at its end.
         this.writeBytes(previous, this.granulePosition += (long)count, 0, true);
      }

      // This frame waits until the next encodeFrame or sampleCount writes it.
      this.pendingFrame = frameBytes;
      this.pendingSamples = frameSamples;
   }

   @Override
   public final double getDuration() {
      // Counts every sample passed to readInto, including samples still buffered or pending.
      return (double)this.totalSamples / this.sampleRate;
   }

   /**
    * Wraps data as one Ogg page with the current sequence number and serial and appends it to the
    * open file, first opening the next indexed file if none is open; I/O failures become
    * EncodeException.
    */
   public final void writeBytes(byte[] data, long granulePos, int headerType, boolean flushPage) throws EncodeException {
      byte[] page = OggStream.buildOggPage(kotlin.collections.CollectionsKt.listOf(data), granulePos, headerType, this.serial, this.pageSequence);
      FileOutputStream stream = this.output;
      kotlin.jvm.functions.Function1 fileProvider = this.fileProvider;
      if (stream == null) {
         // The pre-increment starts file indices at 1, and each new file resets its page count.
         int index = ++this.segmentIndex;
         this.segmentPages = 0;
         File newFile = (File)fileProvider.invoke(index);
         FileOutputStream newStream;

         try {
            newStream = new FileOutputStream(newFile);
         } catch (IOException e) {
            throw new EncodeException("cannot create " + newFile.getName() + ": " + e.getMessage());
         }

         this.output = newStream;
      }

      try {
         FileOutputStream out = this.output;
         out.write(page);
      } catch (IOException e) {
         throw new EncodeException("cannot write " + ((File)fileProvider.invoke(this.segmentIndex)).getName() + ": " + e.getMessage());
      }

      ++this.pageSequence;
      if (flushPage) {
         int pages = ++this.segmentPages;
         // Only counted pages without the end-of-stream flag can trigger a file change.
         if ((headerType & 4) == 0) {
            int index = this.segmentIndex;
            List plan = ReaskIntervals.MINUTES;
            // Reads this file's limit from the list, reusing the last entry past its end; the
            // entry times sampleRate, divided by 4096 and rounded up, gives the page limit. An
            // entry of 60 at 16000 Hz gives 960000 / 4096 rounded up, 235 pages.
            long segmentCeiling = (long)((Number)plan.get(Math.min(index, plan.size()) - 1)).intValue() * this.sampleRate;
            long frameSize = 4096;
            // start a new segment once this one holds enough frames
            if (pages >= (int)((segmentCeiling + frameSize - 1L) / frameSize)) {
               this.flushSegment(false);
            }
         }
      }
   }

   @Override
   public final void readInto(float[] samples, int count) throws EncodeException {
      // Ignores empty input and any input after close or reset.
      if (count > 0 && !this.closed) {
         this.totalSamples += (long)count;

         for(int k = 0; k < count; ++k) {
            float value = samples[k];
            int s;
            if (Float.isNaN(value)) {
               s = 0;
            } else {
               // Scales to 16 bits, clamps, and rounds half to even; 0.5 gives 16384 and 1.0
               // clamps to 32767.
               double scaled = value * 32768.0;
               s = scaled >= 32767.0 ? 32767 : scaled <= -32768.0 ? -32768 : (int)Math.rint(scaled);
            }

            int index = this.bufferedCount;
            int next = this.bufferedCount = index + 1;
            this.sampleBuffer[index] = s;
            // Each full block is encoded at once, so bufferedCount goes back to 0.
            if (next == 4096) {
               this.encodeFrame();
            }
         }
      }
   }
}
