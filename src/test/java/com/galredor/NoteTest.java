/*
 * Exercises the note item and its text editor through Play commands. The tests cover how stack
 * size and the tooltip follow the page, how keys and clicks move the cursor over wrapped rows, and
 * the 4096-character limit. They also cover saving, cancelling, splitting a note off a stack, and
 * what the server keeps from a SaveNotePayload. Text checks go through edit, which opens a note
 * with the given text, runs commands, saves and returns the stored text.
 */
package com.galredor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galredor.component.NotePage;
import com.galredor.network.SaveNotePayload;

import example.ExampleHost;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class NoteTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InteractionHand OFF = InteractionHand.OFF_HAND;
    /** Rows: 42 a's (wrapped), 10 b's (ends at the line break), "cde". */
    private static final String ROWS = "a".repeat(42) + "b".repeat(10) + "\ncde";

    @Test
    void blankNotesStackTo15AndAWrittenNoteStandsAloneWithItsWordCount() throws Exception {
        Play play = new Play().run("hold main note", "inv");
        assertTrue(play.printed().contains("main hand: Note | Empty (1 of 15)"));
        play.run("use main", "type two words", "press Save", "inv");
        assertTrue(play.printed().contains("main hand: Note | Words: 2 (1 of 1)"));
    }

    @Test
    void stackSizeAndTooltipFollowThePageContent() throws Exception {
        Play play = new Play();
        // Text of only spaces and line breaks still counts as empty and keeps the stack at 15. A
        // drawing alone makes a page written, with no words and no picture line.
        assertEquals("Note | Empty (1 of 15)", look(play, Play.text(" \n ")));
        assertEquals("Note | Words: 2 (1 of 1)", look(play, Play.text("  a  b ")));
        assertEquals("Note | Pictures: 1 | Words: 0 (1 of 1)",
                look(play, new NotePage("", "", List.of(Play.picture(4, 4)), new byte[0])));
        assertEquals("Note | Words: 0 (1 of 1)", look(play, new NotePage("", " ", List.of(), new byte[] {1})));
    }

    @Test
    void editorOpensWithTheTextAndEditsAtTheCursor() throws Exception {
        Play play = new Play();
        play.host.player.setItemInHand(MAIN, play.note(Play.text("Helo")));
        play.run("use main");
        assertTrue(play.printed().contains("screen: Note"));
        // LEFT puts the cursor before o, so typing l gives Hello. BACKSPACE removes x, and LEFT
        // then DELETE removes ?. UP from column 5 lands after Hello for the comma. The click at
        // 123,59 leaves the cursor at column 1, so DOWN and o turn wrld into world.
        play.run("key LEFT", "type l", "key RIGHT", "key ENTER", "type wrlx", "key BACKSPACE", "type d!?",
                "key LEFT", "key DELETE", "key UP", "type ,", "click 123 59", "key DOWN", "type o", "press Save");
        assertEquals("Hello,\nworld!", play.page(play.main()).text());
    }

    @Test
    void upAndDownKeepTheColumnOverWrappedRowsClampedToAShorterRow() throws Exception {
        String a = "a".repeat(42);
        // The cursor starts at the end, column 3 of row 2, and UP keeps column 3 on each row
        // above.
        assertEquals(a + "bbb|bbbbbbb\ncde", edit(ROWS, "key UP", "type |"));
        assertEquals("aaa|" + a.substring(3) + "b".repeat(10) + "\ncde", edit(ROWS, "key UP", "key UP", "type |"));
        // From row 0, column 20: down to the 10-char row's end, then down again keeps that column.
        assertEquals(a + "b".repeat(10) + "|\ncde", edit(ROWS, "click 237 59", "key DOWN", "type |"));
        assertEquals(a + "b".repeat(10) + "\ncde|", edit(ROWS, "click 237 59", "key DOWN", "key DOWN", "type |"));
    }

    @Test
    void upToAShorterWrappedRowOrAClickPastItsEndStaysOnThatRow() throws Exception {
        // Rows: 30 x's and a space, then 40 y's; the cursor starts at the end of the second row.
        String text = "x".repeat(30) + " " + "y".repeat(40);
        // Index 31 is both the end of row 0 and the start of row 1. Equal results show that the
        // first UP left the cursor on row 0, where a second UP has nowhere to go.
        assertEquals(edit(text, "key UP", "type |"), edit(text, "key UP", "key UP", "type |"));
        // The same after a click right of the top row's end.
        assertEquals(edit(text, "click 340 59", "type |"), edit(text, "click 340 59", "key UP", "type |"));
    }

    @Test
    void clickPutsTheCursorBeforeTheGlyphOrAtTheRowEnd() throws Exception {
        // Below the last row and right of its end; over the right half of row 1's 4th glyph; over
        // the right half of row 0's 6th glyph.
        String saved = edit(ROWS, "click 300 200", "type 3", "click 137 73", "type 2", "click 149 55", "type 1");
        // Typing from the last row upward means no insertion shifts a row still to be clicked.
        // Each digit lands before the glyph under the click, even when the click is on the glyph's
        // right half.
        assertEquals("aaaaa1" + "a".repeat(37) + "bbb2bbbbbbb\ncde3", saved);
    }

    @Test
    void keysStopAtTheTextEndsAndAt4096Characters() throws Exception {
        // At either end the keys change nothing: RIGHT and DELETE at the end, and the fourth LEFT
        // and BACKSPACE at the front.
        assertEquals("0ab1", edit("ab", "key RIGHT", "key DELETE", "type 1",
                "key LEFT", "key LEFT", "key LEFT", "key LEFT", "key BACKSPACE", "type 0"));
        // At the front, so the cut on saving cannot hide a 4097th character.
        String full = edit("x".repeat(4094), "click 114 55", "key ENTER", "type ab", "key ENTER");
        // 4094 x's plus the line break plus a reach 4096 characters, so b and the second ENTER are
        // refused.
        assertEquals("\na" + "x".repeat(4094), full);
    }

    @Test
    void saveStoresThePageWithThePlayerAsAuthorWhileCancelAndEscDiscard() throws Exception {
        Play play = new Play().run("hold main note", "use main", "type Hi", "press Save");
        assertTrue(play.printed().endsWith("screen closed\n"));
        NotePage saved = play.page(play.main());
        assertEquals("Alex", saved.author());
        assertEquals("Hi", saved.text());
        for (String close : new String[] {"press Cancel", "key ESCAPE"}) {
            play.run("use main", "type !", close);
            assertTrue(play.printed().endsWith("screen closed\n"), close);
            assertEquals("Hi", play.page(play.main()).text(), close);
        }
        // From a stack one note is split off, written and put away; a blank save moves nothing.
        play.run("hold main note 3", "use main", "type Hi", "press Save", "use main", "press Save", "inv");
        assertTrue(play.printed().endsWith(
                "main hand: Note | Empty (2 of 15)\noff hand: empty\nslot 1: Note | Words: 1 (1 of 1)\n"));
        // With every slot taken, the written note is dropped at the player.
        for (int slot = 2; slot < Inventory.SIZE; slot++) play.host.player.getInventory().setItem(slot, play.note(saved));
        play.run("use main", "type Hi", "press Save", "inv");
        String printed = play.printed();
        assertTrue(printed.contains("main hand: Note | Empty (1 of 15)\n"));
        assertTrue(printed.endsWith("\ndropped: Note | Words: 1 (1 of 1)\n"));
    }

    @Test
    void serverStoresOnTheNoteInTheNamedHandOnlyWithTheSenderAsAuthor() throws Exception {
        Play play = new Play().run("hold main note", "hold off note");
        NotePage sent = new NotePage("Mallory", "t", List.of(Play.picture(4, 4)), new byte[] {1, 2});
        // The payload names the off hand and carries its own author. The server keeps the text,
        // picture and drawing but stores the sender as author, and the main-hand note stays empty.
        PacketDistributor.sendToServer(new SaveNotePayload(OFF, sent));
        NotePage stored = play.page(play.hand(OFF));
        assertEquals("Alex", stored.author());
        assertEquals("t", stored.text());
        assertEquals(1, stored.images().size());
        assertEquals(2, stored.drawing().length);
        assertTrue(play.page(play.main()).isEmpty());
    }

    @Test
    void serverDropsADrawingOver1800000BytesAndIgnoresAHandWithoutANote() throws Exception {
        Play play = new Play().run("hold main note");
        // 1,800,000 bytes is the largest drawing kept. One byte more drops the drawing while the
        // text is still stored.
        send(new byte[1_800_000]);
        assertEquals(1_800_000, play.page(play.main()).drawing().length);
        send(new byte[1_800_001]);
        assertEquals(0, play.page(play.main()).drawing().length);
        assertEquals("t", play.page(play.main()).text());
        play.run("hold main journal_cover");
        // A hand holding a journal cover gets no note page from the payload.
        send(new byte[0]);
        assertEquals(null, play.page(play.main()));
    }

    private static void send(byte[] drawing) {
        PacketDistributor.sendToServer(new SaveNotePayload(MAIN, new NotePage("", "t", List.of(), drawing)));
    }

    /** Saves what the editor holds after the commands, from a note with this text. */
    private static String edit(String text, String... commands) throws Exception {
        Play play = new Play();
        play.host.player.setItemInHand(MAIN, play.note(Play.text(text)));
        play.run("use main").run(commands).run("press Save");
        assertFalse(play.printed().contains("error"));
        return play.page(play.main()).text();
    }

    private static String look(Play play, NotePage page) {
        return ExampleHost.describe(play.note(page));
    }
}
