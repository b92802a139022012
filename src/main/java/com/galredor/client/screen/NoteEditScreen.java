package com.galredor.client.screen;

import com.galredor.Galredor;
import com.galredor.client.paint.PaintCanvas;
import com.galredor.client.render.NoteImageRenderer;
import com.galredor.client.render.NoteImageTextures;
import com.galredor.component.NoteImage;
import com.galredor.component.NotePage;
import com.galredor.network.SaveNotePayload;
import com.galredor.registry.ModDataComponents;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The note writing/editing GUI, drawn on top of a parchment texture.
 *
 * Editing model:
 * - A free-form text area with a real text cursor. Click anywhere in the text to place the cursor,
 *   type to insert at the cursor, Backspace deletes before the cursor, Delete deletes after it, and
 *   the arrow keys and Enter behave as expected.
 * - Images are free-form rectangles that can be dragged anywhere on the page and resized by
 *   scrolling over them (hold Shift to rotate). An image can be inserted in two ways: pasted from
 *   the clipboard (Ctrl+V) or loaded from a local file path; both are read and downscaled here on
 *   the client.
 * - A drawing layer (see {@link PaintCanvas}): clicking "Draw" switches the editor into pixel-art
 *   mode where the page becomes a canvas you paint on. "Done" commits the artwork into the page.
 * - Saving sends the whole page to the server.
 */
public class NoteEditScreen extends Screen {

    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "galredor", "textures/gui/note_paper.png");

    /** On-screen size of the parchment panel in GUI pixels. */
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 260;

    private static final int CONTENT_PAD = 14;

    /** Resolution presets for inserted images (downscaled so the longest side is at most this). */
    private static final int[] RES_OPTIONS = {64, 128, 256, 512, 0}; // 0 = original (no downscale)
    private static final String[] RES_LABELS = {"64px", "128px", "256px", "512px", "Original"};

    /** Texture id used by the paint canvas for its preview. */
    private static final ResourceLocation DRAWING_PREVIEW_ID =
            ResourceLocation.fromNamespaceAndPath("galredor", "drawing_preview");

    private final InteractionHand hand;

    private final StringBuilder text = new StringBuilder();
    private final List<NoteImage> images = new ArrayList<>();
    /** Index in {@link #text} where the next typed character is inserted (0..text.length()). */
    private int cursorPos;
    /** Cursor blink state and the timestamp of its last flip. */
    private boolean cursorVisible = true;
    private long lastBlink = 0L;
    private int panelLeft;
    private int panelTop;
    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int contentHeight;
    /** Y of the widget row with the path field and resolution button. */
    private int row1Y;
    private EditBox pathField;
    private Button resButton;
    private Button drawToggleButton;
    private Button clearButton;
    /** Index into {@link #RES_OPTIONS} used for the next inserted image. */
    private int resIndex = 1; // 128px default
    /** True while a background thread is reading/downscaling an image from disk. */
    private boolean busyLoadingImage = false;
    /** Feedback shown under the page when an insert fails. */
    private Component statusMessage = Component.empty();
    /** Index of the image currently being dragged, or -1. */
    private int draggingIndex = -1;
    /** Index of the image currently selected, or -1. Shows its outline. */
    private int selectedImageIndex = -1;
    private float dragOffsetX;
    private float dragOffsetY;

    /** True while the editor is in pixel-art drawing mode. */
    private boolean drawMode = false;
    /** True while a mouse button is held down painting on the canvas. */
    private boolean painting = false;
    /** The pixel-art drawing layer. */
    private final PaintCanvas paint = new PaintCanvas(DRAWING_PREVIEW_ID);
    /** The page's committed drawing layer (PNG bytes). */
    private byte[] committedDrawing;
    private int committedDrawingW;
    private int committedDrawingH;

    public NoteEditScreen(ItemStack noteStack, InteractionHand hand) {
        super(Component.translatable("gui.galredor.note_edit"));
        this.hand = hand;

        NotePage existing = noteStack.getOrDefault(ModDataComponents.NOTE_PAGE.get(), NotePage.EMPTY);
        this.text.append(existing.text());
        this.images.addAll(existing.images());
        // Start with the cursor at the end so typing continues the existing text.
        this.cursorPos = this.text.length();
        // Keep the existing drawing layer so it is shown and saved again.
        this.committedDrawing = existing.drawing();
        if (committedDrawing.length > 0) {
            try {
                BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(committedDrawing));
                if (decoded != null) {
                    this.committedDrawingW = decoded.getWidth();
                    this.committedDrawingH = decoded.getHeight();
                }
            } catch (Exception e) {
                Galredor.LOGGER.error("Failed to read existing drawing layer", e);
                // A drawing that cannot be decoded is dropped here, so it is not saved back with
                // the page.
                this.committedDrawing = new byte[0];
            }
        }
    }

    @Override
    protected void init() {
        // The panel is lifted 30px above center to leave room for the three widget rows, the hint
        // and the status line drawn below it, which reach down to panelTop + PANEL_H + 88.
        this.panelLeft = (this.width - PANEL_W) / 2;
        this.panelTop = (this.height - PANEL_H) / 2 - 30;
        this.contentLeft = this.panelLeft + CONTENT_PAD;
        this.contentTop = this.panelTop + CONTENT_PAD;
        // The content area is 252 x 232 GUI pixels (280 - 2*14, 260 - 2*14); image positions are
        // stored as fractions of this size.
        this.contentWidth = PANEL_W - CONTENT_PAD * 2;
        this.contentHeight = PANEL_H - CONTENT_PAD * 2;

        int row0Y = this.panelTop + PANEL_H + 8;
        this.row1Y = row0Y + 22;
        int row2Y = this.row1Y + 22;

        // Row 0: toggle between text/image mode and pixel-art drawing mode; Clear while drawing.
        this.drawToggleButton = Button.builder(Component.translatable("gui.galredor.draw_start"),
                        b -> toggleDrawMode())
                .bounds(this.panelLeft, row0Y, 120, 20).build();
        this.addRenderableWidget(this.drawToggleButton);
        this.clearButton = Button.builder(Component.translatable("gui.galredor.clear"),
                        b -> this.paint.clear())
                .bounds(this.panelLeft + 128, row0Y, 80, 20).build();
        // Clear only applies to drawing mode, so it starts hidden; setFooterVisible swaps it with
        // the path row.
        this.clearButton.visible = false;
        this.addRenderableWidget(this.clearButton);

        // Row 1: the image path field and the resolution button.
        this.pathField = new EditBox(this.font, this.panelLeft, this.row1Y, 204, 18,
                Component.translatable("gui.galredor.image_path"));
        this.pathField.setMaxLength(400);
        this.pathField.setHint(Component.translatable("gui.galredor.image_path_hint"));
        this.addRenderableWidget(this.pathField);

        this.resButton = Button.builder(Component.literal(RES_LABELS[resIndex]), b -> {
            // Cycles through all presets and wraps from "Original" back to 64px.
            this.resIndex = (this.resIndex + 1) % RES_OPTIONS.length;
            this.resButton.setMessage(Component.literal(RES_LABELS[this.resIndex]));
        }).bounds(this.panelLeft + 210, this.row1Y, 70, 18).build();
        this.addRenderableWidget(this.resButton);

        // Row 2: action buttons.
        this.addRenderableWidget(Button.builder(
                        Component.translatable("gui.galredor.insert_image"),
                        b -> insertImageFromPath())
                .bounds(this.panelLeft, row2Y, 90, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.galredor.cancel"),
                        b -> this.onClose())
                .bounds(this.panelLeft + 105, row2Y, 70, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.galredor.save"),
                        b -> this.save())
                .bounds(this.panelLeft + 190, row2Y, 90, 20).build());
    }

    /**
     * Inserts an image by file path. The reading and downscaling happen on a background thread so
     * the game stays responsive for big files; the result is added to the page when it arrives.
     */
    private void insertImageFromPath() {
        // The busy flag allows only one file load at a time, and MAX_IMAGES is the per-page image
        // limit, also shown in the counter.
        if (this.busyLoadingImage || this.images.size() >= NotePage.MAX_IMAGES) return;
        // Strip one matching pair of surrounding quotes from a copied path.
        String raw = this.pathField.getValue().trim();
        // Only a quote pair wrapping the whole path is removed; a single quote character is left
        // alone.
        if (raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        if (raw.isEmpty()) {
            return;
        }
        String path = raw;
        // Read on this thread, so a later press of the resolution button does not affect a load
        // that has already started.
        final int maxSide = RES_OPTIONS[this.resIndex];

        this.busyLoadingImage = true;
        this.statusMessage = Component.empty();

        Thread thread = new Thread(() -> {
            byte[] result = null;
            int rw = 0;
            int rh = 0;
            Component error = null;
            try {
                File file = new File(path);
                BufferedImage img = ImageIO.read(file);
                if (img != null) {
                    BufferedImage out = (maxSide == 0) ? img : downscale(img, maxSide);
                    byte[] encoded = encodePng(out);
                    // The cap applies to the encoded PNG after downscaling, so "Original" can be
                    // rejected where a smaller preset would pass.
                    if (encoded.length > NotePage.MAX_IMAGE_BYTES) {
                        error = Component.translatable("gui.galredor.image_too_big");
                    } else {
                        result = encoded;
                        rw = out.getWidth();
                        rh = out.getHeight();
                    }
                } else {
                    error = Component.translatable("gui.galredor.image_unreadable");
                }
            } catch (Exception e) {
                Galredor.LOGGER.error("Failed to load image from " + path, e);
                error = Component.translatable("gui.galredor.image_unreadable");
            }
            byte[] finalResult = result;
            int finalW = rw;
            int finalH = rh;
            Component finalError = error;
            // Results go back through minecraft.execute so the image list, the path field and the
            // busy flag are only changed on the client thread.
            if (this.minecraft != null) {
                this.minecraft.execute(() -> {
                    this.busyLoadingImage = false;
                    // Only add the image if the page still has room for it.
                    if (finalResult != null && this.images.size() < NotePage.MAX_IMAGES) {
                        // Place each new image inside the writing area, a bit offset from the
                        // previous ones so multiple inserts don't pile up exactly.
                        int n = this.images.size();
                        // With n at most 5 the offsets reach 0.38 and 0.40, so the 0.6 cap is
                        // never hit while the limit is 6.
                        float ox = Math.min(0.6f, 0.08f + 0.06f * n);
                        float oy = Math.min(0.6f, 0.10f + 0.06f * n);
                        this.images.add(clampToContent(
                                new NoteImage(finalResult, ox, oy, NoteImage.DEFAULT_SCALE, 0.0f, finalW, finalH)));
                        this.pathField.setValue("");
                        this.statusMessage = Component.empty();
                    } else if (finalError != null) {
                        this.statusMessage = finalError;
                    }
                });
            }
        }, "galredor-image-loader");
        // A daemon thread does not keep the JVM alive if the game exits during a load.
        thread.setDaemon(true);
        thread.start();
    }

    /** Inserts an image from the clipboard, e.g. a screenshot (Ctrl+V). */
    private void pasteImageFromClipboard() {
        // Pasting waits for any file load to finish and respects the same 6-image limit.
        if (this.busyLoadingImage || this.images.size() >= NotePage.MAX_IMAGES) return;
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(null);
            if (contents == null || !contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                return;
            }
            // The clipboard returns a java.awt.Image, which is not always a BufferedImage, so it
            // is converted before scaling and encoding.
            Image raw = (Image) contents.getTransferData(DataFlavor.imageFlavor);
            BufferedImage buffered = toBufferedImage(raw);
            int maxSide = RES_OPTIONS[this.resIndex];
            BufferedImage out = (maxSide == 0) ? buffered : downscale(buffered, maxSide);
            byte[] encoded = encodePng(out);
            if (encoded.length > NotePage.MAX_IMAGE_BYTES) {
                this.statusMessage = Component.translatable("gui.galredor.image_too_big");
                return;
            }
            int n = this.images.size();
            float ox = Math.min(0.6f, 0.08f + 0.06f * n);
            float oy = Math.min(0.6f, 0.10f + 0.06f * n);
            this.images.add(clampToContent(
                    new NoteImage(encoded, ox, oy, NoteImage.DEFAULT_SCALE, 0.0f, out.getWidth(), out.getHeight())));
            this.statusMessage = Component.empty();
        } catch (Exception e) {
            Galredor.LOGGER.error("Failed to paste image from clipboard", e);
            this.statusMessage = Component.translatable("gui.galredor.image_unreadable");
        }
    }

    private static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage bi) {
            return bi;
        }
        BufferedImage out = new BufferedImage(img.getWidth(null), img.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return out;
    }

    /** Scales down so the longest side is at most maxSide; never upscales. */
    private static BufferedImage downscale(BufferedImage src, int maxSide) {
        int w = src.getWidth();
        int h = src.getHeight();
        // Math.min(1.0, ...) means small images keep their size; for example, 1000x500 at maxSide
        // 128 gives scale 0.128 and 128x64.
        double scale = Math.min(1.0, (double) maxSide / Math.max(w, h));
        // A very thin image cannot collapse to zero pixels: 4000x2 at 64 rounds 2*0.016 down to 0,
        // which is raised to 1.
        int nw = Math.max(1, (int) Math.round(w * scale));
        int nh = Math.max(1, (int) Math.round(h * scale));
        BufferedImage scaled = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
        g.dispose();
        return scaled;
    }

    private static byte[] encodePng(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void save() {
        if (this.minecraft == null) {
            return;
        }
        String finalText = this.text.toString();
        // Matches the 4096 limit used while typing.
        if (finalText.length() > NotePage.MAX_TEXT_LENGTH) {
            finalText = finalText.substring(0, NotePage.MAX_TEXT_LENGTH);
        }
        // The image list is copied so later edits to the list do not change the page being sent.
        NotePage page = new NotePage("", finalText, List.copyOf(this.images), this.committedDrawing);
        PacketDistributor.sendToServer(new SaveNotePayload(this.hand, page));
        this.onClose();
    }

    /** Switches between the text/image mode and the pixel-art drawing mode. */
    private void toggleDrawMode() {
        if (!this.drawMode) {
            this.drawMode = true;
            // The outline is hidden and Delete is ignored while drawing, so any selection would be
            // stale.
            this.selectedImageIndex = -1; // no image selection while drawing
            this.paint.begin(this.contentWidth, this.contentHeight, this.committedDrawing);
            this.drawToggleButton.setMessage(Component.translatable("gui.galredor.draw_done"));
        } else {
            // Bake the painted layer into the page.
            this.committedDrawing = this.paint.commit();
            // Afterwards the committed size comes from the canvas, which begins at the content
            // size.
            this.committedDrawingW = this.paint.width();
            this.committedDrawingH = this.paint.height();
            this.drawMode = false;
            this.drawToggleButton.setMessage(Component.translatable("gui.galredor.draw_start"));
        }
        setFooterVisible(!this.drawMode);
    }

    /** Shows the text-mode footer (path/resolution) or the drawing-mode Clear button. */
    private void setFooterVisible(boolean normalMode) {
        // The palette is drawn and clicked at row1Y, where the path field and resolution button
        // sit, so those are hidden while drawing.
        this.pathField.visible = normalMode;
        this.resButton.visible = normalMode;
        this.clearButton.visible = !normalMode;
    }

    /** Keeps an image fully inside the content area after moving or resizing it. */
    private NoteImage clampToContent(NoteImage img) {
        // The bounds use widthPixels/heightPixels, not the scale. Example: a 128px-wide image in
        // the 252px area gives wNorm of about 0.508, so x is clamped to at most about 0.492.
        float wNorm = (float) img.widthPixels() / this.contentWidth;
        float hNorm = (float) img.heightPixels() / this.contentHeight;
        // Math.max(0, ...) pins an image wider or taller than the content area to the top-left
        // instead of making the clamp range empty.
        float nx = Mth.clamp(img.x(), 0.0f, Math.max(0.0f, 1.0f - wNorm));
        float ny = Mth.clamp(img.y(), 0.0f, Math.max(0.0f, 1.0f - hNorm));
        return img.withPosition(nx, ny);
    }

    private int imageScreenX(NoteImage img) {
        return this.contentLeft + Math.round(img.x() * this.contentWidth);
    }

    private int imageScreenY(NoteImage img) {
        return this.contentTop + Math.round(img.y() * this.contentHeight);
    }

    /** Returns the topmost image index under the mouse, or -1. */
    private int hitTestImage(double mouseX, double mouseY) {
        // Searches from the end because later images are drawn over earlier ones, so the topmost
        // one wins.
        for (int i = this.images.size() - 1; i >= 0; i--) {
            NoteImage img = this.images.get(i);
            int x = imageScreenX(img);
            int y = imageScreenY(img);
            // The hit box is widthPixels x heightPixels at the stored position.
            if (mouseX >= x && mouseX <= x + img.widthPixels()
                    && mouseY >= y && mouseY <= y + img.heightPixels()) {
                return i;
            }
        }
        return -1;
    }

    /** One wrapped screen row of the text, remembering where it starts inside {@link #text}. */
    private record LineInfo(String content, int startIndex) {}

    /**
     * Wraps the whole text into rows so the cursor can be drawn and mouse clicks can be mapped
     * back to characters. Every explicit \n starts a new row.
     */
    private List<LineInfo> computeLines() {
        List<LineInfo> out = new ArrayList<>();
        String raw = this.text.toString();
        int paraStart = 0;
        // The -1 limit keeps trailing empty strings, so text ending in "\n" still gets an empty
        // last row for the cursor. For example, "ab\n" gives rows starting at 0 and 3.
        for (String paragraph : raw.split("\n", -1)) {
            if (paragraph.isEmpty()) {
                out.add(new LineInfo("", paraStart));
            } else {
                int consumed = 0;
                for (FormattedText ft : this.font.getSplitter().splitLines(paragraph, this.contentWidth, Style.EMPTY)) {
                    String s = ft.getString();
                    out.add(new LineInfo(s, paraStart + consumed));
                    // Each wrapped row starts where the previous one ended within the same
                    // paragraph.
                    consumed += s.length();
                }
            }
            paraStart += paragraph.length() + 1; // +1 for the consumed '\n'
        }
        // Only a guard; split with -1 always returns at least one element.
        if (out.isEmpty()) {
            out.add(new LineInfo("", 0));
        }
        return out;
    }

    /** Converts {@link #cursorPos} into a {@code [row, column]} in the wrapped line layout. */
    private int[] cursorRowCol(List<LineInfo> lines) {
        for (int i = 0; i < lines.size(); i++) {
            LineInfo li = lines.get(i);
            int end = li.startIndex + li.content.length();
            boolean last = (i == lines.size() - 1);
            // A cursor exactly at a row's end belongs to the next row, except on the last row,
            // where it stays at the end.
            if (this.cursorPos >= li.startIndex && (this.cursorPos < end || last)) {
                return new int[]{i, Math.min(this.cursorPos - li.startIndex, li.content.length())};
            }
            // Handles a cursor sitting right before a '\n'. In "ab\ncd" with cursorPos 2, row 1
            // starts at 3, so the cursor is shown at the end of row 0, column 2.
            if (this.cursorPos < li.startIndex) {
                int prevIdx = Math.max(0, i - 1);
                return new int[]{prevIdx, lines.get(prevIdx).content.length()};
            }
        }
        LineInfo lastLine = lines.get(lines.size() - 1);
        return new int[]{lines.size() - 1, lastLine.content.length()};
    }

    /**
     * The last column the cursor can take on a row. A wrapped row's end is the next row's start,
     * where cursorRowCol shows the cursor, so on such a row it stops before the last character.
     */
    private static int maxColumn(List<LineInfo> lines, int row) {
        LineInfo li = lines.get(row);
        boolean wrapped = row + 1 < lines.size()
                && lines.get(row + 1).startIndex == li.startIndex + li.content.length();
        return li.content.length() - (wrapped ? 1 : 0);
    }

    /** Finds the column in a row at the given x offset. */
    private int columnForX(String line, double localX) {
        if (localX <= 0) {
            return 0;
        }
        for (int i = 1; i <= line.length(); i++) {
            // Picks the column before the first character whose prefix passes the click, so a
            // click over a glyph places the cursor before that glyph.
            if (this.font.width(line.substring(0, i)) > localX) {
                return i - 1;
            }
        }
        return line.length();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so buttons, the path field and the palette area take
        // priority over the page.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (this.drawMode) {
            if (this.paint.handlePaletteClick(mouseX, mouseY, this.panelLeft, this.row1Y)) {
                return true; // the palette handled the click
            }
            if (mouseX >= this.contentLeft && mouseX <= this.contentLeft + this.contentWidth
                    && mouseY >= this.contentTop && mouseY <= this.contentTop + this.contentHeight) {
                // Right click erases, left click paints.
                this.painting = true;
                // Button 1 is the right mouse button.
                this.paint.paintAt(mouseX, mouseY, this.contentLeft, this.contentTop, button == 1);
                return true;
            }
            return false;
        }
        // Left click on an image selects it and starts dragging it.
        if (button == 0) {
            int hit = hitTestImage(mouseX, mouseY);
            if (hit >= 0) {
                this.draggingIndex = hit;
                this.selectedImageIndex = hit;
                NoteImage img = this.images.get(hit);
                // The grab offset keeps the point where the image was grabbed under the mouse
                // while it moves.
                this.dragOffsetX = (float) mouseX - imageScreenX(img);
                this.dragOffsetY = (float) mouseY - imageScreenY(img);
                return true;
            }
        }
        // Otherwise clear the selection and place the text cursor at the clicked spot.
        if (button == 0 && mouseX >= this.contentLeft && mouseX <= this.contentLeft + this.contentWidth
                && mouseY >= this.contentTop && mouseY <= this.contentTop + this.contentHeight) {
            this.selectedImageIndex = -1;
            List<LineInfo> lines = computeLines();
            // The row height of lineHeight + 1 must match the spacing used in render, or clicks
            // map to the wrong row.
            int row = Mth.clamp((int) ((mouseY - this.contentTop) / (this.font.lineHeight + 1)),
                    0, lines.size() - 1);
            LineInfo li = lines.get(row);
            int col = Math.min(columnForX(li.content, mouseX - this.contentLeft), maxColumn(lines, row));
            // The clamp keeps cursorPos inside 0..text.length() even if a row index is off.
            this.cursorPos = Mth.clamp(li.startIndex + col, 0, this.text.length());
            this.cursorVisible = true;
            this.lastBlink = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.drawMode) {
            if (this.painting) {
                this.paint.paintAt(mouseX, mouseY, this.contentLeft, this.contentTop, button == 1);
                return true;
            }
            return false;
        }
        // The index is checked again because the list may have changed since the drag started.
        if (this.draggingIndex >= 0 && this.draggingIndex < this.images.size()) {
            NoteImage img = this.images.get(this.draggingIndex);
            float rawX = ((float) mouseX - this.dragOffsetX - this.contentLeft) / this.contentWidth;
            float rawY = ((float) mouseY - this.dragOffsetY - this.contentTop) / this.contentHeight;
            this.images.set(this.draggingIndex, clampToContent(img.withPosition(rawX, rawY)));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.drawMode && this.painting) {
            this.painting = false;
            // Each press-drag-release is completed as one stroke on the canvas.
            this.paint.finishStroke();
            return true;
        }
        if (this.draggingIndex >= 0) {
            this.draggingIndex = -1;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.drawMode) {
            return false; // scrolling does nothing while painting
        }
        int hit = hitTestImage(mouseX, mouseY);
        if (hit >= 0) {
            NoteImage img = this.images.get(hit);
            if (Screen.hasShiftDown()) {
                // Shift + scroll rotates 15 degrees per tick.
                this.images.set(hit, img.withRotation(img.rotation() + (float) scrollY * 15.0f));
            } else {
                // Scroll changes the scale by 0.15 per tick, kept inside the content area.
                this.images.set(hit,
                        clampToContent(img.withScale(img.scale() + (float) scrollY * 0.15f)));
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (super.charTyped(chr, modifiers)) {
            return true;
        }
        // A focused path field takes typed characters through super first; line breaks come only
        // from Enter in keyPressed.
        if (!this.drawMode && this.text.length() < NotePage.MAX_TEXT_LENGTH && chr != '\r' && chr != '\n') {
            // Typed text goes in at the cursor so clicking into the middle edits there.
            this.text.insert(this.cursorPos, chr);
            this.cursorPos++;
            this.cursorVisible = true;
            this.lastBlink = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Going to super first lets ESC close the screen and gives a focused path field its keys,
        // including Ctrl+V. Image paste only runs when the field has not handled the key.
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (this.drawMode) {
            return true; // swallow every key in drawing mode; ESC still closes (handled by super)
        }
        if (keyCode == GLFW.GLFW_KEY_V && Screen.hasControlDown()) {
            pasteImageFromClipboard();
            return true;
        }
        // Delete removes the selected image from the page.
        if (keyCode == GLFW.GLFW_KEY_DELETE
                && this.selectedImageIndex >= 0 && this.selectedImageIndex < this.images.size()) {
            this.images.remove(this.selectedImageIndex);
            this.selectedImageIndex = -1;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (this.cursorPos > 0) { // delete the character before the cursor
                this.text.deleteCharAt(this.cursorPos - 1);
                this.cursorPos--;
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (this.cursorPos < this.text.length()) { // delete the character after the cursor
                this.text.deleteCharAt(this.cursorPos);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.text.length() < NotePage.MAX_TEXT_LENGTH) { // the text area has room for line breaks
                this.text.insert(this.cursorPos, '\n');
                this.cursorPos++;
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            if (this.cursorPos > 0) {
                this.cursorPos--;
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            if (this.cursorPos < this.text.length()) {
                this.cursorPos++;
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            List<LineInfo> lines = computeLines();
            int[] rc = cursorRowCol(lines);
            int newRow = (keyCode == GLFW.GLFW_KEY_UP) ? rc[0] - 1 : rc[0] + 1;
            if (newRow >= 0 && newRow < lines.size()) {
                LineInfo li = lines.get(newRow);
                // Keeps the same column on the new row, clamped to the last column it can take.
                this.cursorPos = li.startIndex + Math.min(rc[1], maxColumn(lines, newRow));
            }
            return true;
        }
        // Every key that reaches this point is reported as handled.
        return true; // consume all other keys
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Darken the world behind instead of using the default blur.
        graphics.fill(0, 0, this.width, this.height, 0x70000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // super.render draws the background and widgets; the panel and page contents are drawn
        // after them.
        super.render(graphics, mouseX, mouseY, delta);

        // Parchment panel.
        graphics.blit(PANEL_TEXTURE, this.panelLeft, this.panelTop, 0, 0,
                PANEL_W, PANEL_H, PANEL_W, PANEL_H);

        // Text area, clipped to the visible rows so overflow never spills off the page.
        graphics.enableScissor(this.contentLeft, this.contentTop,
                this.contentLeft + this.contentWidth, this.contentTop + this.contentHeight);
        List<LineInfo> lines = computeLines();
        int lineHeight = this.font.lineHeight + 1;
        int y = this.contentTop;
        for (LineInfo li : lines) {
            if (y > this.contentTop + this.contentHeight) {
                break;
            }
            graphics.drawString(this.font, li.content, this.contentLeft, y, 0x2A1E10, false);
            y += lineHeight;
        }

        // Blink the text cursor.
        if (!this.drawMode) {
            // The blink is flipped during rendering, so it toggles about every 500 ms, depending
            // on frame timing.
            if (System.currentTimeMillis() - this.lastBlink > 500) {
                this.cursorVisible = !this.cursorVisible;
                this.lastBlink = System.currentTimeMillis();
            }
            if (this.cursorVisible) {
                int[] rc = cursorRowCol(lines);
                LineInfo li = lines.get(rc[0]);
                // cursorRowCol caps the column at the row length, so this substring stays in
                // range.
                int cx = this.contentLeft + this.font.width(li.content.substring(0, rc[1]));
                int cy = this.contentTop + rc[0] * lineHeight;
                graphics.fill(cx, cy, cx + 1, cy + this.font.lineHeight, 0xFF2A1E10);
            }
        }
        graphics.disableScissor();

        // Images on top of the text.
        for (NoteImage img : this.images) {
            NoteImageRenderer.draw(graphics, img, imageScreenX(img), imageScreenY(img));
        }
        // Selection outline around the selected image.
        if (!this.drawMode && this.selectedImageIndex >= 0
                && this.selectedImageIndex < this.images.size()) {
            NoteImage sel = this.images.get(this.selectedImageIndex);
            int sx = imageScreenX(sel);
            int sy = imageScreenY(sel);
            graphics.renderOutline(sx - 1, sy - 1, sel.widthPixels() + 2, sel.heightPixels() + 2, 0xFFFFFFFF);
        }
        // Drawing layer: the live canvas and palette while drawing, otherwise the committed layer.
        if (this.drawMode) {
            this.paint.renderCanvas(graphics, this.contentLeft, this.contentTop, this.contentWidth, this.contentHeight);
            this.paint.renderPalette(graphics, this.font, this.panelLeft, this.row1Y);
        } else if (this.committedDrawing.length > 0) {
            ResourceLocation drawingId = NoteImageTextures.getOrRegister(this.committedDrawing);
            // A null id means no texture was available, so the committed layer is skipped for that
            // frame.
            if (drawingId != null) {
                NoteImageRenderer.drawAt(graphics, drawingId, this.committedDrawingW, this.committedDrawingH,
                        this.contentWidth, this.contentHeight, 0.0f, this.contentLeft, this.contentTop);
            }
        }

        // Counter above the page and hints below the widgets.
        graphics.drawString(this.font, Component.translatable("gui.galredor.images_count",
                this.images.size(), NotePage.MAX_IMAGES), this.panelLeft, this.panelTop - 12, 0xDDDDDD, false);
        if (!this.drawMode) {
            graphics.drawString(this.font, Component.translatable("gui.galredor.image_hint"),
                    this.panelLeft, this.panelTop + PANEL_H + 76, 0xBBBBBB, false);
        }
        if (!this.statusMessage.getString().isEmpty()) {
            graphics.drawString(this.font, this.statusMessage,
                    this.panelLeft, this.panelTop + PANEL_H + 88, 0xFF6666, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening the editor does not pause a singleplayer game.
        return false;
    }

    @Override
    public void onClose() {
        // Release the drawing layer's resources.
        this.paint.release();
        super.onClose();
    }
}
