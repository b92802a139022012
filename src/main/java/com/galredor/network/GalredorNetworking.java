/*
 * Handles the two messages a client sends about notes and journal covers. Each handler defers its
 * work to the main thread, reads the stack in the named hand, and does nothing unless that stack
 * is the expected item. Save-note clamps the submitted page and writes it to the held note.
 * Manage-cover reorders or removes a page in the cover's list and writes the list back as a new
 * component value.
 */
package com.galredor.network;

import com.galredor.component.JournalPages;
import com.galredor.component.NoteImage;
import com.galredor.component.NotePage;
import com.galredor.registry.ModDataComponents;
import com.galredor.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class GalredorNetworking {

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string, or the two sides are treated as
        // incompatible.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(SaveNotePayload.TYPE, SaveNotePayload.STREAM_CODEC,
                GalredorNetworking::handleSaveNote);
        registrar.playToServer(ManageCoverPayload.TYPE, ManageCoverPayload.STREAM_CODEC,
                GalredorNetworking::handleManageCover);
    }

    private static void handleSaveNote(SaveNotePayload payload, IPayloadContext context) {
        // Payload handlers start off the main thread, so player and inventory changes are queued
        // to run on the main thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getItemInHand(payload.hand());
            // A message for a hand that no longer holds a note is dropped without effect.
            if (!stack.is(ModItems.NOTE.get())) return;

            NotePage page = payload.page();

            // Server-side limits: 4096 characters of text, 6 images, 1.8MB drawing
            String text = page.text().length() > NotePage.MAX_TEXT_LENGTH
                    ? page.text().substring(0, NotePage.MAX_TEXT_LENGTH) : page.text();
            List<NoteImage> images = page.images().size() > NotePage.MAX_IMAGES
                    ? page.images().subList(0, NotePage.MAX_IMAGES) : page.images();
            // A drawing over the byte limit is discarded whole rather than cut, since a truncated
            // byte array would not be a usable image.
            byte[] drawing = page.drawing().length > NotePage.MAX_IMAGE_BYTES ? new byte[0] : page.drawing();

            // The first field comes from the server's own player name, so whatever the client put
            // there is replaced.
            NotePage saved = new NotePage(player.getName().getString(), text, images, drawing);
            // A written note stays alone: from a stack, one note is split off and handed out, as
            // an extracted page is, while the rest stay blank in the hand.
            if (!saved.isEmpty() && stack.getCount() > 1) {
                // For example, with five blank notes in hand, split(1) leaves four in the hand and
                // returns one note that takes the page.
                ItemStack note = stack.split(1);
                note.set(ModDataComponents.NOTE_PAGE.get(), saved);
                // When the inventory has no room, add returns false and the note is dropped in the
                // world instead.
                if (!player.getInventory().add(note)) {
                    player.drop(note, false);
                }
                return;
            }
            // A single note, or an empty page saved over a stack of several, is written to the
            // held stack as a whole.
            stack.set(ModDataComponents.NOTE_PAGE.get(), saved);
        });
    }

    private static void handleManageCover(ManageCoverPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getItemInHand(payload.hand());
            if (!stack.is(ModItems.JOURNAL_COVER.get())) return;

            // A cover without the component behaves as one with no pages.
            JournalPages current = stack.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY);
            // The stored list is copied into a mutable list so that swaps and removals can be made
            // before the result is written back.
            List<NotePage> pages = new ArrayList<>(current.pages());
            int i = payload.index();
            // An out-of-range index stops here, and so does any index on an empty cover, which
            // leaves the component untouched.
            if (i < 0 || i >= pages.size()) return;

            switch (payload.action()) {
                case ManageCoverPayload.ACTION_MOVE_UP -> {
                    // Moving the first page up is a no-op, but the unchanged list is still written
                    // back. For example, [A, B, C] at index 1 becomes [B, A, C].
                    if (i > 0) {
                        NotePage tmp = pages.get(i - 1);
                        pages.set(i - 1, pages.get(i));
                        pages.set(i, tmp);
                    }
                }
                case ManageCoverPayload.ACTION_MOVE_DOWN -> {
                    if (i < pages.size() - 1) {
                        NotePage tmp = pages.get(i + 1);
                        pages.set(i + 1, pages.get(i));
                        pages.set(i, tmp);
                    }
                }
                case ManageCoverPayload.ACTION_EXTRACT -> {
                    // Removing a page shifts every later page down one index. The removed page
                    // goes onto a fresh note item.
                    NotePage extracted = pages.remove(i);
                    ItemStack note = new ItemStack(ModItems.NOTE.get());
                    note.set(ModDataComponents.NOTE_PAGE.get(), extracted);
                    if (!player.getInventory().add(note)) {
                        player.drop(note, false);
                    }
                }
                // An unknown action code returns before the write below, so the cover is left as
                // it was.
                default -> { return; }
            }

            stack.set(ModDataComponents.JOURNAL_PAGES.get(), new JournalPages(List.copyOf(pages)));
        });
    }
}
