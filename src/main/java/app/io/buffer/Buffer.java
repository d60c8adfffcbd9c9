/*
 * Wraps one okio.Buffer and forwards each write to it, returning this so writes chain. Bytes are
 * only appended here; within this class they leave only when another Buffer's writeFromBuffer
 * takes them from this one. size and completeSegmentByteCount let a sink decide how much to
 * forward.
 */
package app.io.buffer;

import java.nio.ByteBuffer;

import okio.ByteString;

/**
 * An in-memory queue of bytes, kept in an okio.Buffer. Writes append at the end;
 * writeFromBuffer moves bytes out of another Buffer.
 */
public final class Buffer {
    private final okio.Buffer bytes = new okio.Buffer();

    public Buffer writeByte(int b) {
        bytes.writeByte(b);
        return this;
    }

    public Buffer writeBytes(byte[] source) {
        bytes.write(source);
        return this;
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        bytes.write(source, offset, byteCount);
        return this;
    }

    /** Appends the first byteCount bytes of source and removes them from source. */
    public void writeFromBuffer(Buffer source, long byteCount) {
        // source.bytes is private, but it is readable here because source is the same class; the
        // okio call moves the bytes out of source rather than copying them.
        bytes.write(source.bytes, byteCount);
    }

    /** Takes all remaining bytes of source and returns their count. */
    public int write(ByteBuffer source) {
        // Reads from position to limit, leaving source's position at its limit; position 2 and
        // limit 10 copy 8 bytes.
        int count = source.remaining();
        byte[] data = new byte[count];
        source.get(data);
        bytes.write(data);
        return count;
    }

    public Buffer writeUtf8(String string) {
        bytes.writeUtf8(string);
        return this;
    }

    /** Writes v in decimal ASCII digits. */
    public Buffer writeDecimalLong(long v) {
        bytes.writeDecimalLong(v);
        return this;
    }

    /** Writes v in lower-case hexadecimal ASCII digits, as an unsigned number. */
    public Buffer writeHexadecimalLong(long v) {
        bytes.writeHexadecimalUnsignedLong(v);
        return this;
    }

    public Buffer writeByteString(ByteString byteString) {
        bytes.write(byteString);
        return this;
    }

    /** Writes the low two bytes of s, big-endian. */
    public Buffer writeShort(int s) {
        bytes.writeShort(s);
        return this;
    }

    /** Writes i as four bytes, big-endian. */
    public Buffer writeInt(int i) {
        bytes.writeInt(i);
        return this;
    }

    /** The number of bytes held. */
    public long size() {
        return bytes.size();
    }

    /**
     * The number of bytes that fill whole segments; the partly filled last segment is not
     * counted.
     */
    public long completeSegmentByteCount() {
        return bytes.completeSegmentByteCount();
    }
}
