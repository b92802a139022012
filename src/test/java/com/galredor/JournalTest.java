/*
 * Tests the journal cover and journal through ExampleHost. It covers adding written notes from the
 * other hand as pages, binding a cover into a journal, and the cover's manage screen, which
 * reorders, pulls out and scrolls page rows. It also checks the row preview text, the server
 * ignoring bad ManageCoverPayload values, and the journal reader's paging. Tests click fixed GUI
 * points and find widgets by exact position, so they depend on the screens' layout. Screen text is
 * read from the drawn texts, each ending in its place after a final @, which drawn strips.
 */
package com.galredor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galredor.component.NotePage;
import com.galredor.network.ManageCoverPayload;
import com.galredor.registry.ModDataComponents;
import com.galredor.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class JournalTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InteractionHand OFF = InteractionHand.OFF_HAND;
    private static final Supplier<? extends Item> COVER = ModItems.JOURNAL_COVER;
    /**
     * Thirty characters, too long for a row preview, so rows showing it are cut with an ellipsis.
     */
    private static final String LONG = "abcdefghijklmnopqrstuvwxyz0123";

    @Test
    void noteInOtherHandBecomesPageOfCover() throws Exception {
        Play play = new Play().run("hold main journal_cover");
        ItemStack notes = new ItemStack(ModItems.NOTE.get(), 2);
        notes.set(ModDataComponents.NOTE_PAGE.get(), Play.text("first"));
        play.host.player.setItemInHand(OFF, notes);
        // Only one of the two held notes is taken: the off-hand count drops from 2 to 1.
        assertTrue(play.run("use main").printed().contains("action bar: Page 1 of 15 added"));
        assertEquals(List.of("first"), texts(play, play.main()));
        assertEquals(1, play.hand(OFF).getCount());
    }

    @Test
    void blankNoteRefusedAndFifteenthPageBinds() throws Exception {
        Play play = new Play();
        // A cover holding 14 pages first refuses a blank note and keeps both items. The fifteenth,
        // written note then turns the cover into a journal in the same hand and uses up the note.
        hold(play, MAIN, COVER, pages(14));
        play.run("hold off note");
        assertTrue(play.run("use main").printed().contains("action bar: This note is blank"));
        assertEquals(14, play.pages(play.main()).size());
        assertEquals(1, play.hand(OFF).getCount());

        play.host.player.setItemInHand(OFF, play.note(Play.text("last")));
        assertTrue(play.run("use main").printed().contains("action bar: Journal bound with 15 pages"));
        assertTrue(play.main().is(ModItems.JOURNAL.get()));
        assertEquals("last", play.pages(play.main()).get(14).text());
        assertTrue(play.hand(OFF).isEmpty());
    }

    @Test
    void sneakUseBindsCoverIntoJournalInSameHand() throws Exception {
        Play play = new Play();
        // The custom model data of 7 must carry over to the journal the off-hand cover becomes
        // when used while sneaking, with no screen opening.
        hold(play, OFF, COVER, pages(2)).set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(7));
        String printed = play.run("sneak on", "use off").printed();
        assertTrue(printed.contains("action bar: Journal bound with 2 pages"));
        assertFalse(printed.contains("screen:"));
        ItemStack journal = play.hand(OFF);
        assertTrue(journal.is(ModItems.JOURNAL.get()));
        assertEquals(List.of("p1", "p2"), texts(play, journal));
        assertEquals(new CustomModelData(7), journal.get(DataComponents.CUSTOM_MODEL_DATA));
    }

    @Test
    void emptyCoverHintNoteBeatsSneakAndTooltip() throws Exception {
        // With no note in the other hand, the hint to add one is shown even while sneaking, and
        // the empty cover is not bound.
        Play play = new Play().run("hold main journal_cover", "sneak on", "use main");
        assertTrue(play.printed().contains("action bar: Use with a written note in the other hand"));
        assertTrue(play.run("inv").printed().contains("main hand: Journal Cover | Sneak and use to bind"));

        play.host.player.setItemInHand(OFF, play.note(Play.text("first")));
        // This use adds the first note, and the second note is then put in the off hand for the
        // next use.
        play.run("use main").host.player.setItemInHand(OFF, play.note(Play.text("second")));
        assertTrue(play.run("use main").printed().contains("action bar: Page 2 of 15 added"));
        assertTrue(play.run("inv").printed().contains("main hand: Journal Cover | Pages: 2 of 15 | Sneak and"));
    }

    @Test
    void manageScreenMovesAndPullsOutPages() throws Exception {
        Play play = new Play();
        ItemStack cover = hold(play, OFF, COVER, pages(3));
        String printed = play.run("use off").printed();
        assertTrue(printed.contains("screen: Journal Cover"));
        assertFalse(printed.contains("action bar"));
        assertEquals(List.of("1. p1", "2. p2", "3. p3"), rows(play));

        // This point is inside row 1's down button (328,74), so pages 1 and 2 swap.
        play.run("click 337 83");
        assertEquals(List.of("p2", "p1", "p3"), texts(play, cover));
        assertEquals(List.of("1. p2", "2. p1", "3. p3"), rows(play));

        // This point is inside row 3's extract button. The page goes to the empty main hand.
        play.run("click 357 123");
        assertEquals(List.of("p2", "p1"), texts(play, cover));
        assertEquals("p3", play.page(play.main()).text());
        assertEquals(List.of("1. p2", "2. p1"), rows(play));
        assertTrue(play.run("press Close").printed().contains("screen closed"));
    }

    @Test
    void rowPreviewBudgetMarkersAndPlaceholder() throws Exception {
        Play play = new Play();
        byte[] drawing = {1};
        hold(play, MAIN, COVER, List.of(Play.text(LONG), Play.text("line one\nline two"),
                new NotePage("", LONG, List.of(Play.picture(2, 2), Play.picture(2, 2)), new byte[0]),
                new NotePage("", LONG, List.of(), drawing), new NotePage("", "", List.of(), drawing),
                NotePage.EMPTY));
        play.run("use main");
        List<String> rows = rows(play);
        // 25 characters of LONG fit before the ellipsis. A newline in the next row becomes a
        // space, and two pictures cut the text shorter to make room for " [img:2]".
        assertEquals("1. abcdefghijklmnopqrstuvwxy\u2026", rows.get(0));
        assertEquals("2. line one line two", rows.get(1));
        assertEquals("3. abcdefghijklmnopq\u2026 [img:2]", rows.get(2));
        String drawn = rows.get(3);
        // The drawing marker's text is not fixed by the test. It only has to be bracketed, to fit
        // a 26-character body after "4. ", and to stand alone on a page with just a drawing.
        assertEquals(3 + 26, drawn.length());
        String marker = drawn.substring(drawn.indexOf('\u2026') + 1);
        assertTrue(drawn.startsWith("4. abc") && marker.startsWith(" [") && marker.endsWith("]"));
        assertEquals("5. " + marker, rows.get(4));
        assertTrue(rows.get(5).length() > 3 && !rows.get(5).contains("["));
    }

    @Test
    void moveButtonsAtEndsAndDropWhenInventoryFull() throws Exception {
        Play play = new Play();
        ItemStack cover = hold(play, MAIN, COVER, pages(3));
        // Filling slots 1 through 35 leaves only slot 0, the held cover, so an extracted page has
        // nowhere to go and is dropped.
        for (int slot = 1; slot < 36; slot++) play.host.player.getInventory().setItem(slot, play.note(NotePage.EMPTY));
        play.run("use main");
        // Row 1's up button and row 3's down button sit at the ends, so they are inactive.
        assertFalse(widget(play, 308, 74).active);
        assertTrue(widget(play, 328, 74).active);
        assertFalse(widget(play, 328, 114).active);

        play.run("click 357 83");
        assertEquals(List.of("p2", "p3"), texts(play, cover));
        assertEquals(1, play.host.player.dropped.size());
        assertEquals("p1", play.page(play.host.player.dropped.get(0)).text());
        // With two rows left, row 2 is last, so its down button goes inactive.
        assertFalse(widget(play, 328, 94).active);
    }

    @Test
    void serverIgnoresBadIndexAndUnknownAction() throws Exception {
        Play play = new Play();
        ItemStack cover = hold(play, OFF, COVER, pages(2));
        // Index 2 is past the last of two pages and -1 is below the first. Action 9 is unknown,
        // and the main hand holds no cover. None of these may change the cover or fill the main
        // hand.
        send(OFF, ManageCoverPayload.ACTION_EXTRACT, 2);
        send(OFF, ManageCoverPayload.ACTION_EXTRACT, -1);
        send(OFF, 9, 0);
        send(MAIN, ManageCoverPayload.ACTION_MOVE_DOWN, 0);
        assertEquals(List.of("p1", "p2"), texts(play, cover));
        assertTrue(play.main().isEmpty());

        // A valid move afterwards still works, so the ignored payloads did reach the handler.
        send(OFF, ManageCoverPayload.ACTION_MOVE_DOWN, 0);
        assertEquals(List.of("p2", "p1"), texts(play, cover));
    }

    @Test
    void scrollKeepsNineRowsWithinBounds() throws Exception {
        Play play = new Play();
        // Twelve pages show 9 rows at a time, and the up arrow starts inactive.
        hold(play, MAIN, COVER, pages(12));
        play.run("use main");
        assertEquals(9, rows(play).size());
        assertFalse(widget(play, 100, 318).active);

        // The first three clicks scroll to rows 4 to 12, the most that 12 pages allow, so the
        // fourth click changes nothing and the down arrow goes inactive.
        play.run("click 160 328", "click 160 328", "click 160 328", "click 160 328");
        assertEquals("4. p4", rows(play).get(0));
        assertEquals("12. p12", rows(play).get(8));
        assertFalse(widget(play, 140, 318).active);
        assertTrue(widget(play, 100, 318).active);

        // Extracting p4 leaves 11 pages, so the view steps back to start at row 3 to keep 9 rows
        // filled.
        play.run("click 357 83");
        assertEquals("p4", play.page(play.host.player.getInventory().getItem(1)).text());
        assertEquals("3. p3", rows(play).get(0));
        assertEquals("11. p12", rows(play).get(8));

        // Three wheel steps up reach row 1, where the last step stops. Three steps down return to
        // row 3, the lowest start, and a 0 step changes nothing.
        play.run("scroll 240 200 1", "scroll 240 200 1", "scroll 240 200 1");
        assertEquals("1. p1", rows(play).get(0));
        play.run("scroll 240 200 -1", "scroll 240 200 -1", "scroll 240 200 -1", "scroll 240 200 0");
        assertEquals("3. p3", rows(play).get(0));
    }

    @Test
    void readerBrowsesPagesWithinEnds() throws Exception {
        Play play = new Play();
        hold(play, MAIN, ModItems.JOURNAL, pages(3));
        assertTrue(play.run("use main").printed().contains("screen: Journal"));
        assertTrue(drawn(play).containsAll(List.of("Page 1 of 3", "p1")));
        assertFalse(widget(play, 100, 328).active);

        // Three presses of the next button on three pages stop at page 3, where the button goes
        // inactive.
        play.run("press >", "press >", "press >");
        assertTrue(drawn(play).containsAll(List.of("Page 3 of 3", "p3")));
        assertFalse(widget(play, 340, 328).active);
        play.run("press <");
        assertTrue(drawn(play).contains("Page 2 of 3"));
        assertTrue(play.run("inv").printed().contains("main hand: Journal | Pages: 3 of 15 ("));
    }

    @Test
    void emptyJournalSaysSo() throws Exception {
        Play play = new Play().run("hold main journal", "use main");
        List<String> drawn = drawn(play);
        assertTrue(drawn.contains("This journal is empty"));
        assertTrue(drawn.stream().noneMatch(text -> text.startsWith("Page ")));
        assertFalse(widget(play, 100, 328).active || widget(play, 340, 328).active);
        assertTrue(play.run("inv").printed().contains("main hand: Journal | Pages: 0 of 15 ("));
    }

    @Test
    void manageScreenDrawsRowButtonsOverPanel() throws Exception {
        Play play = new Play();
        hold(play, MAIN, COVER, pages(1));
        play.run("use main");
        // The panel pixel keeps the panel colour, while the pixel over a row button does not, so
        // the buttons are drawn over the panel.
        assertEquals(0xF1E4C4, play.pixel(200, 250));
        assertNotEquals(0xF1E4C4, play.pixel(352, 78));
    }

    private static void send(InteractionHand hand, int action, int index) {
        PacketDistributor.sendToServer(new ManageCoverPayload(hand, action, index));
    }

    private static List<NotePage> pages(int count) {
        // Pages whose texts are p1 through pN, in order.
        return IntStream.rangeClosed(1, count).mapToObj(n -> Play.text("p" + n)).toList();
    }

    /**
     * Returns the held stack itself, so tests can check later changes on that same stack.
     */
    private static ItemStack hold(Play play, InteractionHand hand, Supplier<? extends Item> item, List<NotePage> pages) {
        ItemStack stack = Play.withPages(item.get(), pages);
        play.host.player.setItemInHand(hand, stack);
        return stack;
    }

    private static List<String> texts(Play play, ItemStack stack) {
        return play.pages(stack).stream().map(NotePage::text).toList();
    }

    /** The texts the open screen draws, without their places. */
    private static List<String> drawn(Play play) {
        // Strips from the last @ on, so an @ inside the text itself is kept.
        return play.drawn().stream().map(text -> text.substring(0, text.lastIndexOf('@'))).toList();
    }

    private static List<String> rows(Play play) {
        // Keeps only numbered rows such as "12. p12".
        return drawn(play).stream().filter(text -> text.matches("\\d+\\. .*")).toList();
    }

    private static AbstractWidget widget(Play play, int x, int y) {
        // Fails the test when no child sits exactly at that point.
        return play.screen().children().stream().filter(w -> w.x == x && w.y == y).findFirst().orElseThrow();
    }
}
