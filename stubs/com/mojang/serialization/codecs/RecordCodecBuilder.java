// Stand-in for Mojang's RecordCodecBuilder, written for this project from the mod's calls; not the
// library's code. A record is encoded as a JSON object with one entry per field.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

/**
 * Each group call wraps its fields in a list, and decoding fills an Object array from that list in
 * field order. The Instance passed to apply is ignored. The library builds on an applicative
 * Instance and offers group for 1 to 16 fields, while only 4 and 7 are offered here.
 */
public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @SuppressWarnings("unchecked")
    private static <O> Codec<O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            // Every field is written, including an optional one equal to its default; the library
            // leaves such a field out.
            for (RecordCodecBuilder<O, ?> field : fields) {
                ((MapCodec<Object>) field.field()).encodeInto(object, field.getter().apply(value));
            }
            return object;
        }, json -> {
            if (json == null || !json.isJsonObject()) throw new JsonParseException("Not an object: " + json);
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).field().decodeFrom(json.getAsJsonObject());
            }
            return constructor.apply(values);
        });
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }
    }

    public record P4<O, T1, T2, T3, T4>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> constructor) {
            return record(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> constructor) {
            return record(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3],
                    (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }
}
