// Stand-in for the game's Player, written for this project from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final String name;
    private final Inventory inventory = new Inventory();
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean sneaking;
    /** Lines shown on the action bar, and stacks dropped at the player, for the host to show. */
    public final List<Component> actionBar = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();

    public Player(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getItem(0) : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(0, stack);
        } else {
            offhand = stack;
        }
    }

    public boolean isShiftKeyDown() {
        return sneaking;
    }

    public void setShiftKeyDown(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** A message shown on the action bar, or in the chat when actionBar is false. */
    public void displayClientMessage(Component message, boolean actionBar) {
        this.actionBar.add(message);
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
        dropped.add(stack);
    }
}
