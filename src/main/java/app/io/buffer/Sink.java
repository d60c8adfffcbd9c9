/*
 * The receiving end of the buffer package: bytes arrive only as counts taken from a Buffer, with
 * flush, timeout and close completing the contract.
 */
package app.io.buffer;

import java.io.Closeable;
import java.io.Flushable;

import okio.Timeout;

/**
 * Receives bytes moved out of a Buffer. Its methods declare no checked exceptions.
 */
public interface Sink extends Closeable, Flushable {
    /** Removes byteCount bytes from source and writes them here. */
    void writeFromBuffer(Buffer source, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    void close();
}
