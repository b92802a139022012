/*
 * Implements the single note item: using it opens the editor on the client, its stack limit
 * depends on whether the page is blank, and its tooltip summarizes the page's images and words.
 * All three read the NOTE_PAGE component, defaulting to an empty page.
 */
package com.galredor.item;

import com.galredor.client.GalredorClient;
import com.galredor.component.NotePage;
import com.galredor.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A single written page. Non-empty notes are unstackable, empty notes stack
 * up to 15; using a note opens the editor.
 */
public class NoteItem extends Item {

    public NoteItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) {
            GalredorClient.openNoteEditor(stack, hand);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        NotePage page = stack.getOrDefault(ModDataComponents.NOTE_PAGE.get(), NotePage.EMPTY);
        // Blank notes (text blank, no images, no drawing) stack to 15, while any content makes the
        // stack limit 1, so each written page stays its own stack.
        return page.isEmpty() ? 15 : 1;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        NotePage page = stack.getOrDefault(ModDataComponents.NOTE_PAGE.get(), NotePage.EMPTY);
        if (page.isEmpty()) {
            tooltip.add(Component.translatable("item.galredor.note.empty")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else {
            // The image line appears only when at least one image is pinned.
            if (!page.images().isEmpty()) {
                tooltip.add(Component.translatable("item.galredor.note.images", page.images().size())
                        .withStyle(ChatFormatting.GRAY));
            }
            // Words are runs of non-whitespace, e.g. "  hello   world " trims to "hello   world"
            // and splits into 2; blank text is checked first, since splitting an empty string
            // would still give a count of 1.
            int words = page.text().isBlank() ? 0 : page.text().trim().split("\\s+").length;
            tooltip.add(Component.translatable("item.galredor.note.words", words).withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
