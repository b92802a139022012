// Stand-in for the game's ServerPlayer, written for this project from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(String name) {
        super(name);
    }
}
