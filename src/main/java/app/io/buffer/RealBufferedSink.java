package app.io.buffer;

import app.util.NullChecks;

import java.nio.ByteBuffer;

import okio.ByteString;
import okio.Timeout;

/**
 * Buffers writes in memory and forwards them to the wrapped sink; every write method rejects calls
 * after close().
 */
public final class RealBufferedSink implements BufferedSink {
    public final Buffer buffer;
    public boolean closed;
    public final Sink sink;
    
    public RealBufferedSink(Sink sink) {
        NullChecks.checkParameter(sink, "sink");
        this.sink = sink;
        this.buffer = new Buffer();
    }
    
    @Override
    public BufferedSink writeByte(int b) {
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeByte(b);
        return emitCompleteSegments();
    }
    
    @Override
    public BufferedSink writeBytes(byte[] bArr) {
        NullChecks.checkParameter(bArr, "source");
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeBytes(bArr);
        return emitCompleteSegments();
    }
    
    @Override
    public void writeFromBuffer(Buffer source, long byteCount) {
        NullChecks.checkParameter(source, "source");
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeFromBuffer(source, byteCount);
        emitCompleteSegments();
    }
    
    @Override
    public BufferedSink emitCompleteSegments() {
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        long s = buffer.completeSegmentByteCount();
        if (s > 0) sink.writeFromBuffer(buffer, s);
        return this;
    }
    
    @Override
    public BufferedSink writeUtf8(String str) {
        NullChecks.checkParameter(str, "string");
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeUtf8(str);
        return emitCompleteSegments();
    }
    
    @Override
    public BufferedSink writeDecimalLong(long j) {
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeDecimalLong(j);
        return emitCompleteSegments();
    }
    
    /**
     * Bytes written directly to this buffer are not forwarded until the next emit, flush or close.
     */
    @Override
    public Buffer buffer2() {
        return buffer;
    }
    
    @Override
    public Timeout timeout() {
        return sink.timeout();
    }
    
    @Override
    public void close() {
        // Still-buffered bytes are written first, and the sink is then closed even if that write
        // failed. The first failure is rethrown only after closed is set, so a second close() does
        // nothing.
        try {
            if (!closed) {
                Throwable th = null;
                try {
                    if (buffer.size() > 0) sink.writeFromBuffer(buffer, buffer.size());
                } catch (Throwable th2) {
                    th = th2;
                }
                try {
                    sink.close();
                } catch (Throwable th3) {
                    if (th == null) th = th3;
                }
                closed = true;
                if (th != null) throw th;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    @Override
    public BufferedSink write(byte[] bArr, int i, int i2) {
        NullChecks.checkParameter(bArr, "source");
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.write(bArr, i, i2);
        return emitCompleteSegments();
    }
    
    /**
     * Unlike emitCompleteSegments, this pushes the partial tail too before flushing the wrapped
     * sink.
     */
    @Override
    public void flush() {
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        if (buffer.size() > 0) {
            Sink sink = this.sink;
            Buffer buffer = this.buffer;
            sink.writeFromBuffer(buffer, buffer.size());
        }
        sink.flush();
    }
    
    @Override
    public BufferedSink writeHexadecimalLong(long j) {
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeHexadecimalLong(j);
        return emitCompleteSegments();
    }
    
    @Override
    public boolean isOpen() {
        return !closed;
    }
    
    @Override
    public BufferedSink writeByteString(ByteString byteString) {
        NullChecks.checkParameter(byteString, "byteString");
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeByteString(byteString);
        return emitCompleteSegments();
    }
    
    @Override
    public BufferedSink writeShort(int i) {
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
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
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        buffer.writeInt(i);
        return emitCompleteSegments();
    }
    
    @Override
    public int write(ByteBuffer byteBuffer) {
        NullChecks.checkParameter(byteBuffer, "source");
        if (!(!closed)) {
            throw new IllegalStateException("closed".toString());
        }
        // Returns the count taken from byteBuffer, not the number of bytes forwarded downstream.
        int write = buffer.write(byteBuffer);
        emitCompleteSegments();
        return write;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so checked throwables pass through unchanged.
        // The RuntimeException return type exists only so callers can write "throw rethrow(...)".
        throw (T) thrown;
    }
}
