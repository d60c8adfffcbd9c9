/*
 * Buffers writes in memory and passes them to a wrapped sink in complete segments, so small writes
 * reach the sink in batches. Each write method checks the closed flag, appends to the shared
 * buffer, and then calls emitCompleteSegments, which forwards only the byte count the buffer
 * reports as complete. flush forwards everything left, including a partial tail, and then flushes
 * the sink. close drains the buffer, closes the sink, marks itself closed and rethrows the first
 * failure. After that, every write, emit and flush throws IllegalStateException.
 */
package app.io.buffer;

import app.util.NullChecks;

import java.nio.ByteBuffer;

import okio.ByteString;
import okio.Timeout;

public final class RealBufferedSink implements BufferedSink {
    /**
     * Holds bytes not yet forwarded; a tail that does not fill a complete segment stays here until
     * flush or close sends it.
     */
    public final Buffer buffer;
    /**
     * Set only by close(); once true, every write method, emitCompleteSegments and flush throw
     * IllegalStateException("closed").
     */
    public boolean closed;
    public final Sink sink;
    
    public RealBufferedSink(Sink sink) {
        NullChecks.checkParameter(sink, "sink");
        this.sink = sink;
        this.buffer = new Buffer();
    }
    
    @Override
    public BufferedSink writeByte(int b) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeByte(b);
        return emitCompleteSegments();
    }
    
    @Override
    public BufferedSink writeBytes(byte[] source) {
        NullChecks.checkParameter(source, "source");
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeBytes(source);
        return emitCompleteSegments();
    }
    
    @Override
    public void writeFromBuffer(Buffer source, long byteCount) {
        NullChecks.checkParameter(source, "source");
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // Unlike the other write methods this one returns nothing, but it still forwards complete
        // segments straight away.
        buffer.writeFromBuffer(source, byteCount);
        emitCompleteSegments();
    }
    
    @Override
    public BufferedSink emitCompleteSegments() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        long byteCount = buffer.completeSegmentByteCount();
        // When the buffer reports zero complete bytes nothing is forwarded, so small writes build
        // up here until a segment fills.
        if (byteCount > 0) sink.writeFromBuffer(buffer, byteCount);
        return this;
    }
    
    @Override
    public BufferedSink writeUtf8(String string) {
        NullChecks.checkParameter(string, "string");
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeUtf8(string);
        return emitCompleteSegments();
    }
    
    @Override
    public BufferedSink writeDecimalLong(long v) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeDecimalLong(v);
        return emitCompleteSegments();
    }
    
    @Override
    public Buffer buffer() {
        return buffer;
    }
    
    @Override
    public Timeout timeout() {
        return sink.timeout();
    }
    
    @Override
    public void close() {
        try {
            // A second close finds closed already true and does nothing, even if the first close
            // threw.
            if (!closed) {
                Throwable failure = null;
                try {
                    if (buffer.size() > 0) sink.writeFromBuffer(buffer, buffer.size());
                } catch (Throwable e) {
                    failure = e;
                }
                try {
                    // The sink is closed even if draining the buffer failed, so its resources are
                    // released; a draining failure takes priority over a close failure.
                    sink.close();
                } catch (Throwable e) {
                    if (failure == null) failure = e;
                }
                // Set before rethrowing, so a failed close still leaves this sink closed to
                // further writes.
                closed = true;
                if (failure != null) throw failure;
            }
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked ones included, leave close() without a throws
            // clause; it never returns, and the throw keeps the compiler satisfied.
            throw rethrow(undeclared);
        }
    }
    
    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) {
        NullChecks.checkParameter(source, "source");
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.write(source, offset, byteCount);
        return emitCompleteSegments();
    }
    
    @Override
    public void flush() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // Unlike emitCompleteSegments, this forwards the whole buffer, partial segment included,
        // before the sink is flushed.
        if (buffer.size() > 0) {
            sink.writeFromBuffer(buffer, buffer.size());
        }
        sink.flush();
    }
    
    @Override
    public BufferedSink writeHexadecimalLong(long v) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeHexadecimalLong(v);
        return emitCompleteSegments();
    }
    
    @Override
    public boolean isOpen() {
        return !closed;
    }
    
    @Override
    public BufferedSink writeByteString(ByteString byteString) {
        NullChecks.checkParameter(byteString, "byteString");
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeByteString(byteString);
        return emitCompleteSegments();
    }
    
    @Override
    public BufferedSink writeShort(int i) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeShort(i);
        return emitCompleteSegments();
    }
    
    @Override
    public String toString() {
        return "buffer(" + sink + ")";
    }
    
    @Override
    public BufferedSink writeInt(int i) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        buffer.writeInt(i);
        return emitCompleteSegments();
    }
    
    @Override
    public int write(ByteBuffer source) {
        NullChecks.checkParameter(source, "source");
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // Returns the count taken from source, not the number of bytes forwarded downstream.
        int count = buffer.write(source);
        emitCompleteSegments();
        return count;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged with
        // its own type and stack trace.
        throw (T) thrown;
    }
}
