// Stand-in for the game's Style, written for this project from the mod's calls.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}
}
