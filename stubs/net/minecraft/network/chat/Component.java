// Stand-in for the game's Component, written for this project from the mod's calls: literal or
// translated text, whose getString() is the English text with its arguments put in.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component implements FormattedText {
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component empty() {
        return literal("");
    }

    /** The host shows plain text, so formatting leaves the text as it is. */
    public Component withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        if (!translatable) return text;
        Object[] values = Arrays.stream(args)
                .map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        return Language.format(text, values);
    }

    @Override
    public String toString() {
        return getString();
    }
}
