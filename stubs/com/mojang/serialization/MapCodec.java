// Stand-in for Mojang's serialization MapCodec, written for this project from the mod's calls; not the
// library's code. One named field of a JSON object, required or optional with a default.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public record MapCodec<A>(String name, Codec<A> codec, boolean optional, A defaultValue) {

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public void encodeInto(JsonObject object, A value) {
        object.add(name, codec.encode(value));
    }

    public A decodeFrom(JsonObject object) {
        JsonElement json = object.get(name);
        if (json == null || json.isJsonNull()) {
            if (optional) return defaultValue;
            throw new JsonParseException("No key " + name + " in " + object);
        }
        return codec.decode(json);
    }
}
