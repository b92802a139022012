/*
 * Implements the bound journal item, which opens the reader screen on use and shows its page count
 * in the tooltip. Pages come from the JOURNAL_PAGES component, with an empty set as the default.
 */
package com.galredor.item;

import com.galredor.client.GalredorClient;
import com.galredor.component.JournalPages;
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

/** A bound journal: holds up to 15 notes and opens the reader. */
public class JournalItem extends Item {

    public JournalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the client opens the reader; the server does nothing but report the use.
        if (level.isClientSide()) {
            GalredorClient.openJournalReader(stack, hand);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A journal without the component reads as empty, so the tooltip shows 0 out of MAX_PAGES.
        JournalPages pages = stack.getOrDefault(ModDataComponents.JOURNAL_PAGES.get(), JournalPages.EMPTY);
        tooltip.add(Component.translatable("item.galredor.journal.pages",
                pages.size(), JournalPages.MAX_PAGES).withStyle(ChatFormatting.GRAY));
    }
}
