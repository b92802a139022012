/*
 * Shows the held journal's pages one at a time, read-only. The constructor takes the page list
 * from the stack and decodes each page's drawing once to learn its pixel size, which it keeps in
 * drawingDims for render. init lays out the panel and the previous, next and close buttons, and
 * updateButtons keeps the arrows' active state in step with pageIndex. Each frame, render draws
 * the wrapped text clipped to the content area, then the page's images, then its drawing layer
 * stretched over that area.
 */
package com.galredor.client.screen;

import com.galredor.Galredor;
import com.galredor.client.render.NoteImageRenderer;
import com.galredor.client.render.NoteImageTextures;
import com.galredor.component.JournalPages;
import com.galredor.component.NoteImage;
import com.galredor.component.NotePage;
import com.galredor.registry.ModDataComponents;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only view of a journal. Pages are browsed via the arrow buttons;
 * the page text is clipped to the content area of the panel.
 */
public class JournalReadScreen extends Screen {

    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(Galredor.MOD_ID, "textures/gui/note_paper.png");
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 260;
    private static final int CONTENT_PAD = 14;

    private final List<NotePage> pages;
    /** Cached drawing resolution per page for rendering the layers. */
    private final int[][] drawingDims;

    /**
     * Index into pages; for an empty journal it stays 0, and render returns before any lookup.
     */
    private int pageIndex = 0;

    private int panelLeft;
    private int panelTop;
    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int contentHeight;
    private Button prevButton;
    private Button nextButton;

    public JournalReadScreen(ItemStack journalStack, InteractionHand hand) {
        super(Component.translatable("gui.galredor.journal_read"));
        JournalPages data = journalStack.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY);
        this.pages = data.pages();
        // One slot per page. A slot stays null when the page has no drawing or its bytes fail to
        // decode, and render then skips that layer.
        this.drawingDims = new int[this.pages.size()][];
        for (int i = 0; i < this.pages.size(); i++) {
            byte[] drawing = this.pages.get(i).drawing();
            if (drawing.length > 0) {
                try {
                    BufferedImage decoded = ImageIO.read(
                            new ByteArrayInputStream(drawing));
                    // ImageIO.read returns null for bytes in a format it doesn't recognise, so
                    // that case is skipped as well as thrown errors.
                    if (decoded != null) {
                        this.drawingDims[i] = new int[] {decoded.getWidth(), decoded.getHeight()};
                    }
                } catch (Exception e) {
                    Galredor.LOGGER.error("Failed to read a journal page's drawing layer", e);
                }
            }
        }
    }

    @Override
    protected void init() {
        this.panelLeft = (this.width - PANEL_W) / 2;
        // The panel sits 10 px above centre; the buttons sit 8 px below its bottom edge.
        this.panelTop = (this.height - PANEL_H) / 2 - 10;
        this.contentLeft = this.panelLeft + CONTENT_PAD;
        this.contentTop = this.panelTop + CONTENT_PAD;
        this.contentWidth = PANEL_W - CONTENT_PAD * 2;
        this.contentHeight = PANEL_H - CONTENT_PAD * 2;

        int buttonY = this.panelTop + PANEL_H + 8;
        prevButton = Button.builder(Component.literal("<"), b -> { if (this.pageIndex > 0) this.pageIndex--; updateButtons(); })
                .bounds(this.panelLeft, buttonY, 40, 20).build();
        // The guards keep pageIndex within 0 to size - 1; for an empty journal size - 1 is -1, so
        // the index never advances.
        nextButton = Button.builder(Component.literal(">"), b -> { if (this.pageIndex < this.pages.size() - 1) this.pageIndex++; updateButtons(); })
                .bounds(this.panelLeft + PANEL_W - 40, buttonY, 40, 20).build();
        addRenderableWidget(prevButton);
        addRenderableWidget(nextButton);
        addRenderableWidget(Button.builder(Component.translatable("gui.galredor.close"), b -> onClose())
                .bounds(this.panelLeft + PANEL_W / 2 - 50, buttonY, 100, 20).build());
        // Called on each init because the buttons are recreated every time, for example after a
        // resize.
        updateButtons();
    }

    private void updateButtons() {
        prevButton.active = this.pageIndex > 0;
        nextButton.active = this.pageIndex < this.pages.size() - 1;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x70000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);

        // The panel is blitted after the widgets, but the buttons lie below its bottom edge, so it
        // covers none of them.
        graphics.blit(PANEL_TEXTURE, panelLeft, panelTop, 0, 0, PANEL_W, PANEL_H, PANEL_W, PANEL_H);

        if (this.pages.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.galredor.journal_empty"), panelLeft + PANEL_W / 2, panelTop + PANEL_H / 2, 0x2A1E10);
            return;
        }
        NotePage page = this.pages.get(this.pageIndex);
        // The page counter is drawn 12 px above the panel, outside the content clip.
        graphics.drawString(this.font, Component.translatable("gui.galredor.page_indicator", this.pageIndex + 1, this.pages.size()),
                panelLeft, panelTop - 12, 0xDDDDDD, false);

        // Content: the text is clipped to the content area; images and the
        // drawing layer are drawn on top of it.
        graphics.enableScissor(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
        int y = contentTop;
        for (String line : wrapText(page.text(), contentWidth)) {
            // Lines past the bottom are skipped, and the scissor hides the last line that is only
            // partly inside.
            if (y > contentTop + contentHeight) break;
            graphics.drawString(this.font, line, contentLeft, y, 0x2A1E10, false);
            y += this.font.lineHeight + 1;
        }
        // Clipping ends before the images, so an image placed near an edge or rotated can draw
        // outside the content area.
        graphics.disableScissor();
        for (NoteImage img : page.images()) {
            // img.x() and img.y() are fractions of the content size. On the 252 px wide area, x
            // 0.5 puts the image's left edge 126 px in.
            int x = contentLeft + Math.round(img.x() * contentWidth);
            int iy = contentTop + Math.round(img.y() * contentHeight);
            NoteImageRenderer.draw(graphics, img, x, iy);
        }
        // The drawing layer is drawn last, over the text and images, scaled from its native size
        // to fill the whole content area with no rotation.
        if (drawingDims[this.pageIndex] != null) {
            ResourceLocation drawingId = NoteImageTextures.getOrRegister(page.drawing());
            if (drawingId != null) {
                NoteImageRenderer.drawAt(graphics, drawingId,
                        drawingDims[this.pageIndex][0], drawingDims[this.pageIndex][1],
                        contentWidth, contentHeight, 0, contentLeft, contentTop);
            }
        }
    }

    private List<String> wrapText(String raw, int maxWidth) {
        List<String> out = new ArrayList<>();
        // The -1 limit keeps trailing empty parts: "a\n\nb" gives a, a blank line and b, and "a\n"
        // ends with a blank line.
        for (String paragraph : raw.split("\n", -1)) {
            if (paragraph.isEmpty()) {
                out.add("");
                continue;
            }
            // Non-empty paragraphs are broken by the font's splitter so that no line is wider than
            // maxWidth pixels.
            for (FormattedText line : this.font.getSplitter().splitLines(paragraph, maxWidth, Style.EMPTY)) {
                out.add(line.getString());
            }
        }
        return out;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
