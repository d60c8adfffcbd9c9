/*
 * Tests RealBufferedSink against a sink that records bytes, flushes and closes, checking that only
 * full segments are forwarded before a flush and that close drains, closes once and blocks further
 * use.
 */
package app.io.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import okio.Timeout;

import org.junit.Test;

public class RealBufferedSinkTest {

    /** Records what reaches the wrapped sink. */
    static class RecordingSink implements Sink {
        /**
         * Collects every forwarded byte so tests can count what passed through.
         */
        final Buffer received = new Buffer();
        /**
         * Counts calls that reach the wrapped sink, showing flush and close are passed on once
         * each.
         */
        int flushes;
        int closes;

        @Override
        public void writeFromBuffer(Buffer source, long byteCount) {
            received.writeFromBuffer(source, byteCount);
        }

        @Override
        public void flush() {
            flushes++;
        }

        @Override
        public void close() {
            closes++;
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }

    @Test
    public void forwardsOnlyCompleteSegmentsUntilFlush() {
        RecordingSink sink = new RecordingSink();
        RealBufferedSink buffered = new RealBufferedSink(sink);

        buffered.writeUtf8("abc");
        // Three bytes fill no segment, so nothing is forwarded yet.
        assertEquals(0, sink.received.size());

        // Together with "abc" the buffer holds 10003 bytes; one full 8192-byte segment leaves and
        // 1811 stay behind.
        buffered.writeBytes(new byte[10000]);
        // One whole segment goes on, the tail stays buffered.
        assertEquals(8192, sink.received.size());
        assertEquals(10003 - 8192, buffered.buffer().size());

        buffered.flush();
        assertEquals(10003, sink.received.size());
        // One flush on the buffered sink must give exactly one flush on the wrapped sink.
        assertEquals(1, sink.flushes);
    }

    @Test
    public void closeWritesTheRestClosesOnceAndRefusesWrites() {
        RecordingSink sink = new RecordingSink();
        RealBufferedSink buffered = new RealBufferedSink(sink);
        // An int, a short and a byte give 4 + 2 + 1 = 7 bytes, all still buffered when close is
        // called.
        buffered.writeInt(7).writeShort(1).writeByte(2);

        buffered.close();
        // The second close must not reach the wrapped sink again, which keeps closes at 1.
        buffered.close();

        assertEquals(7, sink.received.size());
        assertEquals(1, sink.closes);
        assertFalse(buffered.isOpen());
        // Writing and flushing after close both throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> buffered.writeUtf8("x"));
        assertThrows(IllegalStateException.class, buffered::flush);
    }
}
