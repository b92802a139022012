// Stand-in for the game's Language, written for this project: the English strings the host loads.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

public final class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {}

    /** Adds the strings of a lang file such as assets/galredor/lang/en_us.json. */
    public static void load(InputStream json) {
        STRINGS.putAll(new Gson().<Map<String, String>>fromJson(
                new InputStreamReader(json, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
    }

    /** The text of a key with its arguments in place of %s, or the key itself when no file has it. */
    public static String format(String key, Object... args) {
        String pattern = STRINGS.getOrDefault(key, key);
        try {
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
