// Stand-in for the game's EditBox, written for this project from the mod's calls: a one-line text
// field that, when focused, takes typed characters, Backspace, and Ctrl+V to paste the clipboard's text.
package net.minecraft.client.gui.components;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The cursor always stays at the end: typing and pasting append, and Backspace drops the last
 * character. The game's box can also move the cursor, select, copy and cut, and it filters out the
 * section sign, which is accepted here.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint = Component.empty();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!canConsumeInput() || chr < ' ' || chr == 127) return false;
        setValue(value + chr);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_V && Screen.hasControlDown()) {
            try {
                setValue(value + Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            } catch (Exception e) {
                // No text on the clipboard: nothing is pasted, and the key is still taken.
            }
            return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.renderOutline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int room = (width - 8) / Font.CHAR_WIDTH;
        String shown = value.length() > room ? value.substring(value.length() - room) : value;
        if (value.isEmpty() && !isFocused()) {
            graphics.drawString(font, hint, x + 4, y + (height - 8) / 2, 0x808080, false);
        } else {
            graphics.drawString(font, shown + (isFocused() ? "_" : ""), x + 4, y + (height - 8) / 2, 0xE0E0E0, false);
        }
    }
}
