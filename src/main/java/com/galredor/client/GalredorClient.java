/*
 * Opens one of three screens on the client by replacing the current screen with a new one, built
 * from the held stack and the hand that holds it.
 */
package com.galredor.client;

import com.galredor.client.screen.JournalCoverManageScreen;
import com.galredor.client.screen.JournalReadScreen;
import com.galredor.client.screen.NoteEditScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side entry point for opening Galredor screens.
 */
public class GalredorClient {

    public static void openNoteEditor(ItemStack noteStack, InteractionHand hand) {
        Minecraft.getInstance().setScreen(new NoteEditScreen(noteStack, hand));
    }

    /**
     * The journal screens read the stack's data in their constructors, so they show the stack as
     * it was when opened.
     */
    public static void openJournalReader(ItemStack journalStack, InteractionHand hand) {
        Minecraft.getInstance().setScreen(new JournalReadScreen(journalStack, hand));
    }

    public static void openCoverManage(ItemStack coverStack, InteractionHand hand) {
        Minecraft.getInstance().setScreen(new JournalCoverManageScreen(coverStack, hand));
    }
}
