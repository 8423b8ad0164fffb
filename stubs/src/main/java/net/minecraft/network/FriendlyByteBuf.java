// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A growable byte buffer with a read index and a write index, big-endian like a network buffer.
 * Reading past the written bytes throws IndexOutOfBoundsException; malformed or over-long data
 * throws IllegalStateException.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /**
     * The game's buffer wraps a Netty ByteBuf given to its constructor; this one owns a plain
     * array that grows at least twofold when full, and has no such constructor.
     */
    public FriendlyByteBuf() { this.data = new byte[64]; }

    /** A buffer whose readable bytes are a copy of bytes. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    /** The readable bytes, copied. */
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }
    public boolean isReadable() { return writerIndex > readerIndex; }

    public FriendlyByteBuf skipBytes(int length) {
        check(length);
        readerIndex += length;
        return this;
    }

    private void check(int length) {
        if (length < 0 || readerIndex + length > writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length
                    + ") exceeds writerIndex(" + writerIndex + ")");
    }

    private void ensure(int length) {
        if (writerIndex + length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + length));
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        check(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /**
     * Netty's readBytes(int) returns a new ByteBuf, while this returns the bytes copied into a
     * byte[].
     */
    public byte[] readBytes(int length) {
        check(length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | readByte() & 0xFFL;
        return value;
    }

    /** writeVarInt: seven bits a byte, low bits first, the top bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i >= 5) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long m_130258_() {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= 10) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeEnum: the ordinal as a VarInt. */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    /** writeUtf with the default limit. */
    public FriendlyByteBuf m_130070_(String value) { return m_130072_(value, MAX_STRING_LENGTH); }

    /** writeUtf: the UTF-8 byte count as a VarInt, then the bytes. */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength)
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readUtf with the default limit. */
    public String m_130277_() { return m_130136_(MAX_STRING_LENGTH); }

    /** readUtf */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // Where the game throws Netty's DecoderException for these string checks (and
        // EncoderException in writeUtf), this throws IllegalStateException, so a catch for one
        // type misses the other.
        if (length > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String value = new String(readBytes(length), StandardCharsets.UTF_8);
        if (value.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + value.length() + " > " + maxLength + ")");
        return value;
    }

    /** writeCollection: the size as a VarInt, then each element. */
    public <T> void m_236828_(Collection<T> collection, Writer<T> writer) {
        m_130130_(collection.size());
        for (T element : collection) writer.accept(this, element);
    }

    /** readList */
    public <T> List<T> m_236845_(Reader<T> reader) {
        int size = m_130242_();
        // A negative size gives an empty list here; the game sizes its list from the count first,
        // so a negative count throws there.
        List<T> list = new ArrayList<>();
        for (int i = 0; i < size; i++) list.add(reader.apply(this));
        return list;
    }

    @FunctionalInterface
    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> { }

    @FunctionalInterface
    public interface Reader<T> extends Function<FriendlyByteBuf, T> { }
}
