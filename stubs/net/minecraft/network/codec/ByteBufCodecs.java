// Stand-in for the game's ByteBufCodecs, written for this project from the mod's calls; not the game's
// code. A value over a codec's limit is refused with an exception, when written and when read.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    });

    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);

    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    /**
     * Over-limit sizes fail with IllegalArgumentException in this stub, whereas the game throws
     * netty's EncoderException when writing and DecoderException when reading.
     */
    private static int checked(int size, int max, String what) {
        if (size < 0 || size > max) throw new IllegalArgumentException(what + " of " + size + " over the limit of " + max);
        return size;
    }

    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    public static StreamCodec<ByteBuf, byte[]> byteArray(int max) {
        return StreamCodec.of((buf, bytes) -> {
            VAR_INT.encode(buf, checked(bytes.length, max, "Byte array"));
            buf.writeBytes(bytes);
        }, buf -> {
            byte[] bytes = new byte[checked(VAR_INT.decode(buf), max, "Byte array")];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxChars) {
        return StreamCodec.of((buf, text) -> {
            checked(text.length(), maxChars, "String");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            byte[] bytes = new byte[checked(VAR_INT.decode(buf), maxChars * 3, "String bytes")];
            buf.readBytes(bytes);
            String text = new String(bytes, StandardCharsets.UTF_8);
            checked(text.length(), maxChars, "String");
            return text;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return element -> StreamCodec.of((buf, list) -> {
            VAR_INT.encode(buf, checked(list.size(), max, "List"));
            list.forEach(value -> element.encode(buf, value));
        }, buf -> {
            int size = checked(VAR_INT.decode(buf), max, "List");
            List<V> out = new ArrayList<>(size);
            for (int i = 0; i < size; i++) out.add(element.decode(buf));
            return out;
        });
    }
}
