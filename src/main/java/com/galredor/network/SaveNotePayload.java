/*
 * Carries a full note page edited on the client, together with the hand holding the note. The
 * server clamps the page before saving it.
 */
package com.galredor.network;

import com.galredor.component.NotePage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record SaveNotePayload(InteractionHand hand, NotePage page) implements CustomPacketPayload {

    public static final Type<SaveNotePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("galredor", "save_note"));

    /**
     * The hand is sent as its enum ordinal, the same encoding the cover payload uses.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, InteractionHand> HAND_CODEC =
            ByteBufCodecs.idMapper(i -> InteractionHand.values()[i], InteractionHand::ordinal).cast();

    /**
     * Fields are written and read in the order listed here, hand first and then the page, using
     * the page's own stream codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveNotePayload> STREAM_CODEC = StreamCodec.composite(
            HAND_CODEC, SaveNotePayload::hand,
            NotePage.STREAM_CODEC, SaveNotePayload::page,
            SaveNotePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
