/*
 * Repeats Buffer's write methods with BufferedSink return types so calls chain on the sink. It
 * adds buffer() and emitCompleteSegments to control when bytes reach the wrapped Sink. As a
 * WritableByteChannel it also accepts ByteBuffers.
 */
package app.io.buffer;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;

/**
 * A Sink that keeps an internal Buffer, so small writes reach the wrapped sink in larger pieces.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    /** The internal buffer; bytes written to it directly are not forwarded until the next emit. */
    Buffer buffer();

    BufferedSink writeByte(int b);

    BufferedSink writeBytes(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink writeUtf8(String string);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeHexadecimalLong(long v);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);

    /** Forwards the bytes of every complete segment to the wrapped sink. */
    BufferedSink emitCompleteSegments();
}
