/*
 * Wraps an ExampleHost with a named player whose printing goes to a buffer. Tests can run host
 * commands and then inspect the output, the held stacks' note and journal components, the open
 * screen, its pixels and its drawn text. Static helpers build stacks and single-colour PNG
 * pictures for the tests to hold or insert.
 */
package com.galredor;

import com.galredor.component.JournalPages;
import com.galredor.component.NoteImage;
import com.galredor.component.NotePage;
import com.galredor.registry.ModDataComponents;

import example.ExampleHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A fresh game through the example host, played with the host's commands; shared by the tests. */
public final class Play {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final ExampleHost host;

    public Play() throws Exception {
        host = new ExampleHost("Alex", new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    public Play run(String... commands) {
        // Commands run in order, and returning this lets calls chain, as in run(...).run(...).
        for (String command : commands) host.run(command);
        return this;
    }

    /** What the host printed since the last call. */
    public String printed() {
        String text = printed.toString(StandardCharsets.UTF_8);
        // Resetting drains the buffer, so endsWith checks see only the output of the latest
        // commands.
        printed.reset();
        return text;
    }

    public ItemStack hand(InteractionHand hand) {
        return host.player.getItemInHand(hand);
    }

    public ItemStack main() {
        return hand(InteractionHand.MAIN_HAND);
    }

    public NotePage page(ItemStack stack) {
        // Gives null when the stack has no note page, as for a journal cover.
        return stack.get(ModDataComponents.NOTE_PAGE.get());
    }

    public List<NotePage> pages(ItemStack stack) {
        // An absent component falls back to JournalPages.EMPTY rather than null.
        return stack.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY).pages();
    }

    public Screen screen() {
        return host.minecraft.screen;
    }

    /** The screenshot's colour (RGB) at a GUI pixel. */
    public int pixel(int x, int y) {
        // The screenshot is twice the GUI scale, so GUI pixel x,y is the 2×2 block starting at
        // 2x,2y, and this reads the block's lower-right pixel. For example, GUI pixel 238,190
        // reads screenshot pixel 477,381. The mask drops alpha.
        return host.screenshot().getRGB(2 * x + 1, 2 * y + 1) & 0xFFFFFF;
    }

    /** "text@x,y#colour" of each text the open screen draws. */
    public List<String> drawn() {
        List<String> seen = new ArrayList<>();
        // Renders into a throwaway 1×1 image, with drawString overridden to record each text's
        // position and colour instead of drawing it. Colours print in lowercase hex without
        // leading zeros.
        screen().render(new GuiGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), 2) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                seen.add(text + "@" + x + "," + y + "#" + Integer.toHexString(color));
                return x;
            }
        }, 0, 0, 0);
        return seen;
    }

    /** A stack of a journal or cover holding these pages. */
    public static ItemStack withPages(Item item, List<NotePage> pages) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.JOURNAL_PAGES.get(), new JournalPages(pages));
        return stack;
    }

    /** A written note stack, ready to hold. */
    public ItemStack note(NotePage page) {
        ItemStack stack = new ItemStack(com.galredor.registry.ModItems.NOTE.get());
        stack.set(ModDataComponents.NOTE_PAGE.get(), page);
        return stack;
    }

    public static NotePage text(String text) {
        return new NotePage("", text, List.of(), new byte[0]);
    }

    /** A picture of one colour, encoded as PNG. */
    public static byte[] png(int width, int height, int argb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static Path pngFile(Path folder, int width, int height, int argb) throws Exception {
        // The file name comes from the size, so two calls with the same size in one folder write
        // the same file.
        return Files.write(folder.resolve(width + "x" + height + ".png"), png(width, height, argb));
    }

    public static NoteImage picture(int width, int height) throws Exception {
        // Placed at .1,.1 with scale 1, no rotation and a native size equal to the PNG's size.
        return new NoteImage(png(width, height, 0xFF3060C0), 0.1f, 0.1f, 1f, 0f, width, height);
    }
}
