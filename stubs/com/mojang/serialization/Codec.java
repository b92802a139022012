// Stand-in for Mojang's serialization Codec, written for this project from the mod's calls; not the
// library's code. Values are encoded to and decoded from Gson's JsonElement; a failed decode throws.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Every codec is just a pair of functions, and any failure is an exception. The library's Codec
 * works through DynamicOps and returns DataResult values. It does not throw, not even when
 * encoding a list outside its size bounds, which throws here.
 */
public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, json -> primitive(json).getAsString());
    Codec<Integer> INT = of(JsonPrimitive::new, json -> primitive(json).getAsInt());
    Codec<Float> FLOAT = of(JsonPrimitive::new, json -> primitive(json).getAsFloat());

    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) throw new JsonParseException("Not a primitive: " + json);
        return json.getAsJsonPrimitive();
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /** A list codec that refuses, both ways, a list with fewer than min or more than max entries. */
    default Codec<List<A>> listOf(int min, int max) {
        Function<Integer, Integer> checked = size -> {
            if (size < min || size > max) {
                throw new JsonParseException("List size " + size + " outside " + min + ".." + max);
            }
            return size;
        };
        return of(list -> {
            checked.apply(list.size());
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(encode(value)));
            return array;
        }, json -> {
            if (json == null || !json.isJsonArray()) throw new JsonParseException("Not a list: " + json);
            checked.apply(json.getAsJsonArray().size());
            List<A> out = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> out.add(decode(element)));
            return List.copyOf(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }
}
