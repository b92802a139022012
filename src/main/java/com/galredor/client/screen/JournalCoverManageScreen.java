/*
 * Lets the player reorder the pages of the held journal cover or take pages out of it. The
 * constructor copies the cover's pages into a local list. Each arrow or X button edits that list
 * at once and sends a ManageCoverPayload with the hand, the action and the page index to the
 * server. buildRows then rebuilds every widget from the list and the scroll offset, so the row
 * buttons always capture current indices. renderBackground draws the panel, the widgets go over
 * it, and render adds the title and the row labels last.
 */
package com.galredor.client.screen;

import com.galredor.Galredor;
import com.galredor.component.JournalPages;
import com.galredor.component.NotePage;
import com.galredor.network.ManageCoverPayload;
import com.galredor.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Journal cover menu: a list of pages; move each one up/down with the
 * arrows, or pull it out of the journal.
 */
public class JournalCoverManageScreen extends Screen {

    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(Galredor.MOD_ID, "textures/gui/note_paper.png");
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 260;
    private static final int PAD = 14;
    private static final int ROW_H = 20;
    /**
     * Nine rows of 20 px take up 180 px of the panel below the title; scroll and buildRows size
     * the visible slice from this value.
     */
    private static final int VISIBLE_ROWS = 9;

    private final InteractionHand hand;
    private final List<NotePage> pages;

    private int panelLeft;
    private int panelTop;
    private int listLeft;
    private int listTop;
    private int listWidth;
    /**
     * Index of the first page shown, kept between 0 and pages.size() - VISIBLE_ROWS; it is 0
     * whenever the list fits.
     */
    private int scrollOffset = 0;

    public JournalCoverManageScreen(ItemStack coverStack, InteractionHand hand) {
        super(Component.translatable("gui.galredor.cover_manage"));
        this.hand = hand;
        JournalPages data = coverStack.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY);
        // A mutable copy, so movePage and extractPage can change what is shown without editing the
        // stack; a cover with no component gives an empty list.
        this.pages = new ArrayList<>(data.pages());
    }

    @Override
    protected void init() {
        this.panelLeft = (this.width - PANEL_W) / 2;
        // The panel sits 20 px above centre so the button row below it stays on screen; listTop
        // leaves 10 px under the padding for the title.
        this.panelTop = (this.height - PANEL_H) / 2 - 20;
        this.listLeft = this.panelLeft + PAD;
        this.listTop = this.panelTop + PAD + 10;
        this.listWidth = PANEL_W - PAD * 2;
        buildRows();
    }

    /** Creates the up/down/extract buttons for the visible slice plus the scroll and close buttons; called when scrolling and changing the list. */
    private void buildRows() {
        // Every widget, the scroll and close buttons included, is dropped and recreated, so the
        // row lambdas capture indices that match the list after a move or a removal.
        this.clearWidgets();
        int end = Math.min(this.pages.size(), this.scrollOffset + VISIBLE_ROWS);
        for (int i = this.scrollOffset; i < end; i++) {
            int rowY = this.listTop + (i - this.scrollOffset) * ROW_H;
            final int index = i;
            Button up = Button.builder(Component.literal("^"), b -> movePage(index, -1))
                    .bounds(this.listLeft + listWidth - 58, rowY, 18, 18).build();
            // The first row can't move up and the last can't move down; with a single page both
            // arrows are inactive.
            up.active = index > 0;
            addRenderableWidget(up);

            Button down = Button.builder(Component.literal("v"), b -> movePage(index, 1))
                    .bounds(this.listLeft + listWidth - 38, rowY, 18, 18).build();
            down.active = index < this.pages.size() - 1;
            addRenderableWidget(down);

            addRenderableWidget(Button.builder(Component.literal("X"), b -> extractPage(index))
                    .bounds(this.listLeft + listWidth - 18, rowY, 18, 18).build());
        }
        int buttonY = this.panelTop + PANEL_H + 8;
        Button scrollUp = Button.builder(Component.literal("^"), b -> scroll(-1))
                .bounds(this.panelLeft, buttonY, 40, 20).build();
        scrollUp.active = this.scrollOffset > 0;
        addRenderableWidget(scrollUp);

        Button scrollDown = Button.builder(Component.literal("v"), b -> scroll(1))
                .bounds(this.panelLeft + 40, buttonY, 40, 20).build();
        // Example: with 12 pages, offset 0 shows rows 0 to 8, and scroll-down stays active until
        // offset 3, where 3 + 9 is no longer below 12.
        scrollDown.active = this.scrollOffset + VISIBLE_ROWS < this.pages.size();
        addRenderableWidget(scrollDown);

        addRenderableWidget(Button.builder(Component.translatable("gui.galredor.close"), b -> onClose())
                .bounds(this.panelLeft + PANEL_W - 100, buttonY, 100, 20).build());
    }

    private void scroll(int dir) {
        // When the list is shorter than nine rows, maxOffset is 0, so scrolling only rebuilds the
        // widgets.
        int maxOffset = Math.max(0, this.pages.size() - VISIBLE_ROWS);
        this.scrollOffset = Mth.clamp(this.scrollOffset + dir, 0, maxOffset);
        buildRows();
    }

    private void movePage(int index, int dir) {
        int other = index + dir;
        // Clicks at either end of the list change nothing and send nothing.
        if (other < 0 || other >= this.pages.size()) return;
        NotePage tmp = this.pages.get(index);
        this.pages.set(index, this.pages.get(other));
        this.pages.set(other, tmp);
        // The payload names the row's index before the swap plus a direction, not the resulting
        // order.
        PacketDistributor.sendToServer(new ManageCoverPayload(this.hand,
                dir < 0 ? ManageCoverPayload.ACTION_MOVE_UP : ManageCoverPayload.ACTION_MOVE_DOWN, index));
        buildRows();
    }

    private void extractPage(int index) {
        if (index < 0 || index >= this.pages.size()) return;
        this.pages.remove(index);
        PacketDistributor.sendToServer(new ManageCoverPayload(this.hand, ManageCoverPayload.ACTION_EXTRACT, index));
        // Removal can leave the offset past the end: with 10 pages at offset 1, taking one out
        // leaves 9 pages and maxOffset 0, so the offset drops to 0.
        int maxOffset = Math.max(0, this.pages.size() - VISIBLE_ROWS);
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, maxOffset);
        buildRows();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x70000000);
        // The panel goes under the widgets, so the rows' buttons stay visible on it.
        graphics.blit(PANEL_TEXTURE, panelLeft, panelTop, 0, 0, PANEL_W, PANEL_H, PANEL_W, PANEL_H);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);

        graphics.drawString(this.font, this.title, panelLeft + PAD, panelTop + PAD - 2, 0x2A1E10, false);

        // An empty list gets a centred message and no row labels.
        if (this.pages.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.galredor.journal_empty"),
                    panelLeft + PANEL_W / 2, panelTop + PANEL_H / 2, 0x2A1E10);
            return;
        }
        int end = Math.min(this.pages.size(), this.scrollOffset + VISIBLE_ROWS);
        for (int i = this.scrollOffset; i < end; i++) {
            int rowY = this.listTop + (i - this.scrollOffset) * ROW_H;
            graphics.drawString(this.font, (i + 1) + ". " + preview(this.pages.get(i)), listLeft, rowY + 5, 0x2A1E10, false);
        }
    }

    private String preview(NotePage page) {
        String text = page.text().replace("\n", " ").trim();
        StringBuilder suffix = new StringBuilder();
        if (!page.images().isEmpty()) suffix.append(" [img:").append(page.images().size()).append("]");
        if (page.drawing().length > 0) suffix.append(" [рис.]");
        // The label is cut to fit 26 characters with its markers. Example: 40 characters of text
        // and one image marker " [img:1]" (8 characters) give maxLen 18, so 17 characters plus an
        // ellipsis are kept.
        int maxLen = Math.max(0, 26 - suffix.length());
        if (text.length() > maxLen) text = text.substring(0, Math.max(0, maxLen - 1)) + "\u2026";
        // A page with no text, images or drawing still gets a placeholder, so its row is never
        // blank.
        if (text.isEmpty() && suffix.isEmpty()) text = "(пусто)";
        return text + suffix;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Mouse wheel scrolls the visible list; a sideways scroll (no vertical amount) leaves it.
        if (scrollY != 0) scroll(scrollY < 0 ? 1 : -1);
        // Always reports the event as handled; a negative scrollY, the wheel turned down, moves
        // the list one row down.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
