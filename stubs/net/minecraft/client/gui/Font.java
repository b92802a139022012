// Stand-in for the game's Font, written for this project: every character is 6 GUI pixels wide.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public StringSplitter getSplitter() {
        return new StringSplitter();
    }
}
