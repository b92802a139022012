// Stand-in for the game's FormattedText, written for this project from the mod's calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
