/*
 * Tests the data side of the mod through ExampleHost. It checks that notes and journals survive a
 * save and load, that older saves missing picture fields get defaults, and that an over-cap page
 * list fails without changing the player. It also covers SaveNotePayload arriving on the held note
 * with the sender as author and its size limits, the scale, rotation and size rules of NoteImage,
 * the sharing of textures by PNG content, and where a journal picture is drawn. Each test starts a
 * fresh Play, whose host is driven by command lines and whose hands, printed output, screen and
 * pixels are read back.
 */
package com.galredor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galredor.client.render.NoteImageTextures;
import com.galredor.client.screen.JournalReadScreen;
import com.galredor.component.JournalPages;
import com.galredor.component.NoteImage;
import com.galredor.component.NotePage;
import com.galredor.network.SaveNotePayload;
import com.galredor.registry.ModItems;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InteractionHand OFF = InteractionHand.OFF_HAND;

    /**
     * JUnit gives each test its own empty directory here, so save files from different tests never
     * meet.
     */
    @TempDir
    Path dir;

    @Test
    void savedNoteAndJournalLoadBackUnchanged() throws Exception {
        Play play = new Play();
        NotePage page = new NotePage("Alex", "Hi\nthere", List.of(
                new NoteImage(Play.png(80, 20, 0xFF00FF00), 0.25f, 0.6f, 1.5f, 45f, 80, 20), Play.picture(20, 60)),
                Play.png(30, 20, 0xFF000000));
        play.host.player.setItemInHand(MAIN, play.note(page));
        play.host.player.setItemInHand(OFF,
                Play.withPages(ModItems.JOURNAL.get(), List.of(page, Play.text("second"))));
        // Saving, then overwriting both hands with fresh items, then loading means only the
        // restored data can make the later assertions pass.
        play.run("save " + dir.resolve("world.json"), "hold main journal", "hold off note",
                "load " + dir.resolve("world.json"));

        assertTrue(play.printed().contains("loaded"));
        assertTrue(play.main().is(ModItems.NOTE.get()));
        assertEquals(page, play.page(play.main()));
        assertEquals(List.of(page, Play.text("second")), play.pages(play.hand(OFF)));
    }

    @Test
    void editedSaveKeepsPageCapAndGivesOldPicturesDefaults() throws Exception {
        Play play = new Play();
        NotePage page = new NotePage("", "p", List.of(
                new NoteImage(Play.png(80, 20, 0xFFFF0000), 0.1f, 0.2f, 2f, 30f, 80, 20)), new byte[0]);
        play.host.player.setItemInHand(MAIN,
                Play.withPages(ModItems.JOURNAL.get(), Collections.nCopies(JournalPages.MAX_PAGES, page)));
        Path save = dir.resolve("world.json");
        play.run("save " + save);
        JsonObject json = JsonParser.parseString(Files.readString(save)).getAsJsonObject();
        // inventory[0] is the main-hand slot, which holds the journal with MAX_PAGES copies of the
        // page.
        JsonArray saved = json.getAsJsonArray("inventory").get(0).getAsJsonObject()
                .getAsJsonObject("components").getAsJsonArray("galredor:journal_pages");

        JsonObject picture = saved.get(0).getAsJsonObject().getAsJsonArray("images").get(0).getAsJsonObject();
        // Removes the fields an older save would lack. Loading must then give rotation 0 and
        // native sizes of 40 by 40, while the kept scale of 2 stays.
        picture.remove("rotation");
        picture.remove("native_width");
        picture.remove("native_height");
        Files.writeString(dir.resolve("old.json"), json.toString());
        play.run("load " + dir.resolve("old.json"));
        NoteImage loaded = play.pages(play.main()).get(0).images().get(0);
        assertEquals(0f, loaded.rotation());
        assertEquals(40, loaded.nativeWidth());
        assertEquals(40, loaded.nativeHeight());
        assertEquals(2f, loaded.scale());

        // Adds one page to a list already at MAX_PAGES. The load must fail, and the note held just
        // before it must still be in hand.
        saved.add(saved.get(1).deepCopy());
        Files.writeString(dir.resolve("big.json"), json.toString());
        play.run("hold main note").printed();
        String printed = play.run("load " + dir.resolve("big.json")).printed();
        assertTrue(printed.contains("error: "), printed);
        assertTrue(play.main().is(ModItems.NOTE.get()), "a failed load leaves the player unchanged");
    }

    @Test
    void sentPageArrivesOnHeldNoteWithPictureSizesAndSenderAsAuthor() throws Exception {
        Play play = new Play().run("hold main note");
        NoteImage wide = Play.picture(300, 20);
        // The payload claims the author is Mallory, but the stored page must carry the sender's
        // name, Alex. The 300 by 20 picture keeps its native size and bytes.
        PacketDistributor.sendToServer(new SaveNotePayload(MAIN, new NotePage("Mallory", "Hello",
                List.of(wide), new byte[] {1, 2, 3})));

        NotePage stored = play.page(play.main());
        assertEquals("Alex", stored.author());
        assertEquals("Hello", stored.text());
        assertArrayEquals(new byte[] {1, 2, 3}, stored.drawing());
        NoteImage arrived = stored.images().get(0);
        assertEquals(300, arrived.nativeWidth());
        assertEquals(20, arrived.nativeHeight());
        assertArrayEquals(wide.png(), arrived.png());
    }

    @Test
    void pageOverAWireLimitIsRefusedAndAtTheLimitArrives() throws Exception {
        Play play = new Play();
        play.host.player.setItemInHand(MAIN, play.note(Play.text("kept")));
        NoteImage pic = Play.picture(8, 8);
        // Each page passes exactly one limit by one: 4097 characters of text, 7 pictures, a
        // 2,000,001-byte drawing, or a 257-character author.
        NotePage[] over = {
            new NotePage("", "x".repeat(4097), List.of(), new byte[0]),
            new NotePage("", "t", Collections.nCopies(7, pic), new byte[0]),
            new NotePage("", "t", List.of(), new byte[2_000_001]),
            new NotePage("a".repeat(257), "t", List.of(), new byte[0])};
        for (NotePage page : over) {
            assertThrows(IllegalArgumentException.class,
                    () -> PacketDistributor.sendToServer(new SaveNotePayload(MAIN, page)));
            assertEquals("kept", play.page(play.main()).text(), "nothing stored");
        }
        // This page sits exactly at the text, picture and author limits and must be stored.
        PacketDistributor.sendToServer(new SaveNotePayload(MAIN, new NotePage("a".repeat(256), "x".repeat(4096),
                Collections.nCopies(6, pic), new byte[0])));
        assertEquals(4096, play.page(play.main()).text().length());
        assertEquals(6, play.page(play.main()).images().size());
    }

    @Test
    void pictureScaleClampsRotationNormalisesAndSizeKeepsAspect() throws Exception {
        // Scale is clamped to 0.2 through 6, and rotation wraps into 0 up to 360: -90 gives 270
        // and 720 gives 0. A native 80 by 40 at scale 1.5 shows 60 by 30, and the swapped native
        // size gives the swapped result, so the 2:1 ratio holds.
        NoteImage wide = new NoteImage(new byte[0], 0, 0, 1.5f, 0, 80, 40);
        assertEquals(6f, wide.withScale(10f).scale());
        assertEquals(0.2f, wide.withScale(0.1f).scale());
        assertEquals(270f, wide.withRotation(-90f).rotation());
        assertEquals(0f, wide.withRotation(720f).rotation());
        assertEquals(60, wide.widthPixels());
        assertEquals(30, wide.heightPixels());
        NoteImage tall = new NoteImage(new byte[0], 0, 0, 1.5f, 0, 40, 80);
        assertEquals(30, tall.widthPixels());
        assertEquals(60, tall.heightPixels());
    }

    @Test
    void sameBytesShareOneTextureAndUnreadableBytesGiveNone() throws Exception {
        byte[] png = Play.png(7, 3, 0xFF12AB34);
        ResourceLocation id = NoteImageTextures.getOrRegister(png);
        assertNotNull(id);
        Object texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        assertNotNull(texture);
        // A clone has equal bytes but is a different array, so it misses the by-array map and is
        // matched by content. It gets the same id and the same registered texture.
        assertEquals(id, NoteImageTextures.getOrRegister(png.clone()));
        assertSame(texture, Minecraft.getInstance().getTextureManager().getTexture(id));
        assertNotEquals(id, NoteImageTextures.getOrRegister(Play.png(3, 7, 0xFF12AB34)));
        // Four bytes that are not a PNG give null instead of an id.
        assertNull(NoteImageTextures.getOrRegister(new byte[] {1, 2, 3, 4}));
    }

    @Test
    void journalPictureIsDrawnAtItsPlaceSizeAndAngle() throws Exception {
        Play play = new Play();
        // 80x40 native shown 40x20, top-left (240,190), centre (260,200); turned 90 it covers x 250..270, y 180..220.
        NoteImage red = new NoteImage(Play.png(80, 40, 0xFFFF0000), 0.5f, 0.5f, 1f, 90f, 80, 40);
        play.host.player.setItemInHand(MAIN,
                Play.withPages(ModItems.JOURNAL.get(), List.of(new NotePage("", "", List.of(red), new byte[0]))));
        // Using the journal in hand opens its read screen on the first page.
        play.run("use main");
        assertInstanceOf(JournalReadScreen.class, play.screen());

        // Each point inside lies within x 250 to 270 and y 180 to 220. For example, (255,182) is
        // two pixels inside the top edge.
        int[][] inside = {{260, 200}, {255, 182}, {265, 218}, {251, 200}, {269, 200}};
        for (int[] p : inside) assertEquals(0xFF0000, play.pixel(p[0], p[1]), "inside at " + p[0] + "," + p[1]);
        // (247,195), (243,200) and (277,200) lie in the unturned 240 to 280 band. Finding no red
        // there shows the picture really was turned.
        int[][] outside = {{243, 200}, {277, 200}, {260, 177}, {260, 223}, {247, 195}};
        for (int[] p : outside) assertNotEquals(0xFF0000, play.pixel(p[0], p[1]), "outside at " + p[0] + "," + p[1]);
    }
}
