// Stand-in for NeoForge's IPayloadContext, written for this project from the mod's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player who sent the payload. */
    Player player();

    /** Runs the work on the receiving side's main thread. */
    void enqueueWork(Runnable work);
}
