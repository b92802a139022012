/*
 * Implements the journal cover that collects note pages and turns into a bound journal. On the
 * server, use() either files the note held in the other hand, binds the cover when sneaking, or
 * shows a hint. On the client it only opens the page-management screen. The page list lives in the
 * cover's JOURNAL_PAGES component and is rebuilt as a new immutable copy on each change.
 * finishJournal() replaces the cover in the hand with a new journal stack once binding is asked
 * for or the cap is reached.
 */
package com.galredor.item;

import com.galredor.client.GalredorClient;
import com.galredor.component.JournalPages;
import com.galredor.component.NotePage;
import com.galredor.registry.ModDataComponents;
import com.galredor.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

/**
 * An open journal cover. While notes stack up in it the cover itself is the
 * accumulator; binding the journal converts it, in place, into a
 * {@link JournalItem} carrying every page.
 */
public class JournalCoverItem extends Item {

    public JournalCoverItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack cover = player.getItemInHand(hand);
        // The note is looked for in whichever hand did not trigger the use, so the cover works
        // from either hand.
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack other = player.getItemInHand(otherHand);

        JournalPages pages = cover.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY);
        boolean holdingNote = other.is(ModItems.NOTE.get());
        // A held note always takes priority, and a cover with no pages can never be bound, so
        // sneaking with an empty cover falls through to the hint.
        boolean binding = !holdingNote && player.isShiftKeyDown() && pages.size() > 0;
        // Management needs at least one page and no note in the other hand and no sneak, so the
        // three flags never hold at once.
        boolean manage = !holdingNote && !binding && pages.size() > 0;

        // The client decides nothing beyond opening the screen; all page changes happen in the
        // server branch below.
        if (level.isClientSide()) {
            if (manage) {
                GalredorClient.openCoverManage(cover, hand);
            }
            return InteractionResultHolder.sidedSuccess(cover, true);
        }

        if (holdingNote) {
            NotePage page = other.getOrDefault(ModDataComponents.NOTE_PAGE.get(), NotePage.EMPTY);
            // A blank note (no text, images or drawing, whatever its author) is refused and not
            // consumed.
            if (page.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.galredor.note_is_blank"), true);
                return InteractionResultHolder.pass(cover);
            }
            List<NotePage> updated = new ArrayList<>(pages.pages());
            updated.add(page);
            // Exactly one note is taken from the other stack after its page has been copied into
            // the list.
            other.shrink(1);
            // Reaching the cap binds at once, e.g. 14 stored pages plus this note gives 15, which
            // is at least MAX_PAGES, so the journal is finished instead of stored.
            if (updated.size() >= JournalPages.MAX_PAGES) {
                finishJournal(player, hand, cover, updated);
            } else {
                cover.set(ModDataComponents.JOURNAL_PAGES.get(), new JournalPages(List.copyOf(updated)));
                player.displayClientMessage(Component.translatable("message.galredor.page_added",
                        updated.size(), JournalPages.MAX_PAGES), true);
            }
            return InteractionResultHolder.success(cover);
        }

        if (binding) {
            finishJournal(player, hand, cover, pages.pages());
            return InteractionResultHolder.success(cover);
        }

        // The server passes here because the client side has already opened the management screen.
        if (manage) {
            return InteractionResultHolder.pass(cover);
        }

        player.displayClientMessage(Component.translatable("message.galredor.how_to_bind"), true);
        return InteractionResultHolder.pass(cover);
    }

    /** Converts the held cover into a bound journal and puts it in the player's hand. */
    private void finishJournal(Player player, InteractionHand hand, ItemStack cover, List<NotePage> pages) {
        // A new journal stack is built rather than changing the cover's item, and the list is
        // copied so later changes to the argument cannot reach the journal.
        ItemStack journal = new ItemStack(ModItems.JOURNAL.get());
        journal.set(ModDataComponents.JOURNAL_PAGES.get(), new JournalPages(List.copyOf(pages)));
        // Keep the cover's custom model data on the journal.
        CustomModelData color = cover.get(DataComponents.CUSTOM_MODEL_DATA);
        if (color != null) {
            journal.set(DataComponents.CUSTOM_MODEL_DATA, color);
        }
        // Setting the hand replaces the whole cover stack with the journal.
        player.setItemInHand(hand, journal);
        player.displayClientMessage(Component.translatable("message.galredor.journal_finished", pages.size()), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        JournalPages pages = stack.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY);
        // The page count line appears only once a page has been added; the hint line is always
        // shown.
        if (pages.size() > 0) {
            tooltip.add(Component.translatable("item.galredor.journal_cover.pages",
                    pages.size(), JournalPages.MAX_PAGES).withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("item.galredor.journal_cover.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
