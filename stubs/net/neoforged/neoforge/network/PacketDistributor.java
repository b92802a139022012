// Stand-in for NeoForge's PacketDistributor, written for this project from the mod's calls. Sending
// to the server does what a connection does: the payload is written with its registered codec, read
// back from the bytes, and handed to the registered handler with the server's player.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The player on the server's side of the connection, set by the host. */
    public static ServerPlayer serverPlayer;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.ServerBound<?> entry = PayloadRegistrar.PLAY_TO_SERVER.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("No server handler for " + payload.type().id());
        deliver(entry, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.ServerBound<T> entry,
            CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        try {
            entry.codec().encode(buf, (T) payload);
            T received = entry.codec().decode(buf);
            ServerPlayer sender = serverPlayer;
            entry.handler().handle(received, new IPayloadContext() {
                @Override
                public Player player() {
                    return sender;
                }

                @Override
                public void enqueueWork(Runnable work) {
                    work.run();
                }
            });
        } finally {
            buf.release();
        }
    }
}
