// Stand-in for the game's StringSplitter, written for this project from the mod's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {

    /**
     * Wraps the text into rows no wider than maxWidth, after the last space that fits (a space right
     * past the edge ends the row too); a word longer than a row is broken. Every character is kept,
     * so the rows join back into the text.
     */
    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        List<FormattedText> rows = new ArrayList<>();
        int perRow = Math.max(1, maxWidth / Font.CHAR_WIDTH);
        for (int start = 0, end; start < text.length(); start = end) {
            end = Math.min(text.length(), start + perRow);
            int space = end < text.length() ? text.lastIndexOf(' ', end) : -1;
            if (space >= start) end = space + 1;
            rows.add(FormattedText.of(text.substring(start, end)));
        }
        return rows;
    }
}
