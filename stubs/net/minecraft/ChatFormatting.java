// Stand-in for the game's ChatFormatting, written for this project from the mod's calls.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    DARK_GRAY,
    ITALIC
}
