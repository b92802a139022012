/*
 * Describes a client request to act on one page of the held journal cover: which hand, which
 * action code, and which page index. It travels as the hand ordinal followed by two
 * variable-length ints, in that order.
 */
package com.galredor.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record ManageCoverPayload(InteractionHand hand, int action, int index) implements CustomPacketPayload {

    /**
     * These codes match the switch in the cover handler. Any other value is ignored there.
     */
    public static final int ACTION_MOVE_UP = 0;
    public static final int ACTION_MOVE_DOWN = 1;
    public static final int ACTION_EXTRACT = 2;

    public static final Type<ManageCoverPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("galredor", "manage_cover"));

    /**
     * A hand is encoded as its enum ordinal, and the ordinal is mapped back through
     * InteractionHand.values() when decoded.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, InteractionHand> HAND_CODEC =
            ByteBufCodecs.idMapper(i -> InteractionHand.values()[i], InteractionHand::ordinal).cast();

    public static final StreamCodec<RegistryFriendlyByteBuf, ManageCoverPayload> STREAM_CODEC = StreamCodec.composite(
            HAND_CODEC, ManageCoverPayload::hand,
            ByteBufCodecs.VAR_INT, ManageCoverPayload::action,
            ByteBufCodecs.VAR_INT, ManageCoverPayload::index,
            ManageCoverPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
