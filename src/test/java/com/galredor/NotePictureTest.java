/*
 * Drives the note editor's picture and drawing tools through Play commands, then checks what
 * saving stores on the main-hand note. Pictures come from a typed path, a file or the clipboard,
 * and a cycling resolution preset shrinks them. They are placed at staggered offsets, up to six
 * per page, and can be dragged, scaled, rotated, selected and deleted within limits. Draw mode
 * paints and erases on a layer that is saved as a PNG. Most tests start from open and read results
 * back through save or drawing.
 */
package com.galredor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galredor.component.NoteImage;
import com.galredor.component.NotePage;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotePictureTest {
    @TempDir
    Path dir;

    @Test
    void insertImageFromQuotedPathDownscalesPlacesOffsetAndClearsField() throws Exception {
        Path big = Play.pngFile(dir, 300, 150, 0xFF20A040);
        // Pressing 128px moves the preset to 256px, so the 300×150 file becomes 256×128 at the
        // first offset (.08, .10). The 20×10 picture inserted next is not enlarged and sits one
        // step on, at (.14, .16).
        Play play = new Play().run("hold main note", "use main", "click 200 339", "type \"" + big + "\"",
                "press 128px", "press Insert image", "wait");
        assertEquals("", pathValue(play));
        insert(play, Play.pngFile(dir, 20, 10, 0xFFC03030));
        assertTrue(play.drawn().contains("Pictures: 2/6@100,28#dddddd"));
        List<NoteImage> images = save(play);
        assertImage(images.get(0), 256, 128, 0.08f, 0.10f);
        assertImage(images.get(1), 20, 10, 0.14f, 0.16f);
    }

    @Test
    void resolutionButtonCyclesPresetsEachBoundingTheLongerSide() throws Exception {
        Path tall = Play.pngFile(dir, 150, 600, 0xFF20A040);
        Play play = open();
        // Each label is what the button shows before the press, so inserts run at 128, 256, 512,
        // Original and 64, and the button ends on 128px. The longer side is bounded, which turns
        // 150×600 into 32×128, 64×256, 128×512, 150×600 and 16×64.
        for (String label : List.of("128px", "256px", "512px", "Original", "64px")) {
            insert(play, tall);
            play.run("press " + label);
        }
        assertEquals(1, field(play, "128px").size());
        List<NoteImage> images = save(play);
        int[][] sizes = {{32, 128}, {64, 256}, {128, 512}, {150, 600}, {16, 64}};
        for (int i = 0; i < 5; i++) {
            // Picture i sits at (.08 + .06i, .10 + .06i).
            assertImage(images.get(i), sizes[i][0], sizes[i][1], .08f + .06f * i, .1f + .06f * i);
        }
    }

    @Test
    void unreadableOrTooLargePictureShowsRedStatusAndAddsNothing() throws Exception {
        Path good = Play.pngFile(dir, 30, 30, 0xFF20A040);
        Path text = Files.writeString(dir.resolve("words.png"), "not a picture");
        Play play = open();
        // A missing file, text under a .png name, a path with only an opening quote and a path
        // wrapped in doubled quotes all count as unreadable.
        for (String path : List.of(dir + "/missing.png", text + "", "\"" + good,
                "\"\"" + good + "\"\"")) {
            insert(play.run("use main"), path);
            assertTrue(play.drawn().contains("The picture could not be read@100,388#ff6666"), path);
        }
        BufferedImage noise = new BufferedImage(900, 900, BufferedImage.TYPE_INT_ARGB);
        // Seeded random ARGB values over all 810,000 pixels give the same poorly compressing PNG
        // on every run.
        noise.setRGB(0, 0, 900, 900, new Random(1).ints(810_000).toArray(), 0, 900);
        Path huge = dir.resolve("noise.png");
        ImageIO.write(noise, "png", huge.toFile());
        // The three presses move the preset through 256px and 512px to Original, so the whole
        // 900×900 noise is offered and refused, and nothing is added.
        insert(play.run("use main", "press 128px", "press 256px", "press 512px"), huge);
        assertTrue(play.drawn().contains("The picture is too large@100,388#ff6666"));
        assertTrue(play.drawn().contains("Pictures: 0/6@100,28#dddddd"));
        // Reopening the editor restores 128px, so the same file now fits as 128×128 and takes the
        // first offset.
        insert(play.run("use main"), huge);
        assertImage(save(play).get(0), 128, 128, 0.08f, 0.10f);
    }

    @Test
    void pageHoldsSixPicturesAtMostFromFileOrClipboard() throws Exception {
        NoteImage p = Play.picture(40, 40);
        // The file insert becomes the sixth picture, at (.38, .40). The paste and the second
        // insert are turned away, since image 5 is 40×40 and not the clipboard's 30×30.
        Play play = open(p, p, p, p, p);
        Path file = Play.pngFile(dir, 40, 40, 0xFF20A040);
        insert(play, file);
        clip(30, 30);
        play.run("key V ctrl");
        insert(play, file);
        assertTrue(play.drawn().contains("Pictures: 6/6@100,28#dddddd"));
        List<NoteImage> images = save(play);
        assertEquals(6, images.size());
        assertImage(images.get(5), 40, 40, .38f, .4f);
    }

    @Test
    void ctrlVPastesClipboardPictureUnlessPathFieldIsFocused() throws Exception {
        clip(300, 100);
        // With the path field focused, Ctrl-V pastes the clipboard text into the field. After a
        // click on the page at 300,250, Ctrl-V adds the picture instead, and only once.
        Play play = open().run("click 200 339", "key V ctrl");
        assertEquals("/from/clipboard.png", pathValue(play));
        play.run("click 300 250", "key V ctrl");
        List<NoteImage> images = save(play);
        assertEquals(1, images.size());
        // 300×100 bounded to 128 gives 128×42.67, which is stored as 128×43.
        assertImage(images.get(0), 128, 43, 0.08f, 0.10f);
    }

    @Test
    void dragScaleRotateSelectAndDeleteAPicture() throws Exception {
        // Two drags move the grabbed picture 100 GUI units right and down. Two wheel notches raise
        // the scale by 0.15 each, to 1.3, and one shift notch down turns it −15 degrees, which
        // wraps to 345.
        Play play = open(Play.picture(80, 40)).run("click 150 85", "drag 200 120", "drag 250 185",
                "release 250 185", "scroll 260 190 2", "scroll 260 190 -1 shift");
        NoteImage moved = save(play).get(0);
        assertEquals(125 / 252f, moved.x(), 1e-4f);
        assertEquals(123 / 232f, moved.y(), 1e-4f);
        assertEquals(1.3f, moved.scale(), 1e-4f);
        assertEquals(345f, moved.rotation());
        play.run("use main", "click 260 190");
        assertEquals(0xFFFFFF, play.pixel(238, 190), "white outline");
        play.run("key DELETE");
        assertEquals(List.of(), save(play));
    }

    @Test
    void dragAndWheelKeepPictureInsidePageAndWithinRanges() throws Exception {
        Play play = open(Play.picture(80, 40), Play.picture(80, 40).withPosition(0.6f, 0.6f));
        // Dragging far past the corner leaves x and y 40/252 and 20/232 short of 1, half of the
        // picture's 80×40 size.
        play.run("click 150 85", "drag 470 390", "release 470 390");
        NoteImage a = save(play).get(0);
        assertEquals(212 / 252f, a.x(), 1e-4f);
        assertEquals(212 / 232f, a.y(), 1e-4f);
        // Fifty notches would give 8.5 and −6.5, but the scale stops at 6 and 0.2. Twenty-five
        // shift notches make 375 degrees, which wraps to 15.
        play.run("use main", "scroll 340 275 50", "scroll 340 275 -1 shift", "scroll 280 200 -50",
                "scroll 268 195 25 shift");
        List<NoteImage> images = save(play);
        a = images.get(0);
        assertEquals(6f, a.scale());
        assertEquals(12 / 252f, a.x(), 1e-4f);
        assertEquals(112 / 232f, a.y(), 1e-4f);
        assertEquals(345f, a.rotation());
        assertEquals(0.2f, images.get(1).scale());
        assertEquals(15f, images.get(1).rotation());
    }

    @Test
    void clickSelectsTopmostPictureAndClickOnPageDeselects() throws Exception {
        NoteImage under = Play.picture(80, 40);
        Play play = open(under, new NoteImage(Play.png(80, 40, 0xFFE0C13C), 0.1f, 0.1f, 1f, 0f, 80, 40));
        // Both pictures sit at (.1, .1). The first click takes the later, yellow one for DELETE,
        // and the second takes the one beneath it. The click on bare page at 300,250 then clears
        // the selection, so the last DELETE removes nothing.
        play.run("click 150 85", "key DELETE", "click 150 85", "click 300 250");
        assertNotEquals(0xFFFFFF, play.pixel(138, 85));
        play.run("key DELETE");
        List<NoteImage> left = save(play);
        assertEquals(1, left.size());
        assertArrayEquals(under.png(), left.get(0).png());
    }

    @Test
    void drawModePaintsErasesSwallowsTypingAndDoneSavesLayer() throws Exception {
        Play play = open().run("press Draw");
        assertEquals(1, field(play, "Clear").size());
        assertEquals(0, field(play, "Picture path").size() + field(play, "128px").size());
        assertEquals(0xFFFFFF, play.pixel(128, 338), "white swatch");
        // The left drag paints from 200 to 220 along y 150, and the right click erases the end at
        // 220. The typed letters never reach the text.
        play.run("click 200 150", "drag 220 150", "release 220 150", "click 220 150 right",
                "release 220 150 right", "type abc", "press Done");
        assertEquals(0x1B1B1B, play.pixel(200, 150));
        BufferedImage layer = drawing(play);
        assertEquals("", play.page(play.main()).text());
        // Layer pixels are screen pixels less 114,54, so screen 200,150 is layer 86,96.
        assertEquals(0xFF1B1B1B, layer.getRGB(86, 96));
        assertEquals(0, layer.getRGB(106, 96) >>> 24);
    }

    @Test
    void brushIsRoundEraserToolErasesAndClearEmptiesSavedDrawing() throws Exception {
        Play play = open().run("press Draw", "click 200 150", "release 200 150", "click 240 150",
                "release 240 150", "click 248 338", "click 240 150", "release 240 150", "press Done");
        BufferedImage brush = drawing(play);
        assertEquals(0, brush.getRGB(126, 96) >>> 24, "eraser");
        play.run("use main", "press Draw");
        assertEquals(0x1B1B1B, play.pixel(200, 150), "reopened canvas");
        BufferedImage cleared = drawing(play.run("press Clear", "press Done"));
        assertEquals(0, cleared.getRGB(86, 96) >>> 24, "cleared");
        // The dab centred on 86,96 reaches two pixels along each axis but not the corner at 88,98.
        for (int[] p : new int[][] {{84, 96}, {88, 96}, {86, 94}, {86, 98}}) {
            assertEquals(0xFF1B1B1B, brush.getRGB(p[0], p[1]), "5px wide, centred");
        }
        assertEquals(0, brush.getRGB(88, 98) >>> 24, "round");
    }

    @Test
    void eyedropperPicksWhiteIgnoresEmptySpotsAndPaintsWithIt() throws Exception {
        // This follows the white stroke at 240,150 and the clicks at 108,338 and 268,338. The
        // click on empty page at 300,250 must not paint, so layer 186,196 stays clear. The click
        // on the stroke picks white, and the stroke at 280,150 then paints it at layer 166,96.
        Play play = open().run("press Draw", "click 128 338", "click 240 150", "release 240 150",
                "click 108 338", "click 268 338", "click 300 250", "click 240 150", "click 280 150",
                "release 280 150");
        assertEquals(0xFFFFFF, play.pixel(263, 333), "P shows the pick");
        play.run("press Done");
        BufferedImage layer = drawing(play);
        assertEquals(0xFFFFFFFF, layer.getRGB(166, 96));
        assertEquals(0, layer.getRGB(186, 196) >>> 24);
    }

    private static Play open(NoteImage... images) throws Exception {
        Play play = new Play();
        play.host.player.setItemInHand(InteractionHand.MAIN_HAND,
                play.note(new NotePage("", "", List.of(images), new byte[0])));
        return play.run("use main");
    }

    private static void insert(Play play, Object path) {
        // Clicking 200,339 focuses the path field before typing, and the path is typed as given,
        // quotes included.
        play.run("click 200 339", "type " + path, "press Insert image", "wait");
    }

    private static List<NoteImage> save(Play play) {
        return play.run("press Save").page(play.main()).images();
    }

    private static BufferedImage drawing(Play play) throws Exception {
        play.run("press Save");
        return ImageIO.read(new ByteArrayInputStream(play.page(play.main()).drawing()));
    }

    private static void assertImage(NoteImage image, int w, int h, float x, float y) throws Exception {
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(image.png()));
        // The stored native size must equal both the expected size and the decoded PNG's size,
        // with scale 1 and rotation 0, as a fresh insert has them.
        assertEquals(List.of(w, h, w, h, 1f, 0f), List.of(image.nativeWidth(), image.nativeHeight(),
                png.getWidth(), png.getHeight(), image.scale(), image.rotation()));
        assertEquals(x, image.x(), 1e-5f);
        assertEquals(y, image.y(), 1e-5f);
    }

    private static List<AbstractWidget> field(Play play, String label) {
        return play.screen().children().stream()
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).toList();
    }

    private static String pathValue(Play play) {
        return ((net.minecraft.client.gui.components.EditBox) field(play, "Picture path").get(0)).getValue();
    }

    private static void clip(int w, int h) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Play.png(w, h, 0xFF3060C0)));
        List<DataFlavor> flavors = List.of(DataFlavor.imageFlavor, DataFlavor.stringFlavor);
        // Offers the picture as an image and a fixed path as text, so a paste can take either one.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return flavors.toArray(new DataFlavor[0]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavors.contains(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return flavor.equals(DataFlavor.imageFlavor) ? image : "/from/clipboard.png";
            }
        }, null);
    }
}
