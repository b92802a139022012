// Stand-in for the game's DataComponents, written for this project from the mod's calls.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomModelData;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA =
            DataComponentType.<CustomModelData>builder().persistent(CustomModelData.CODEC).build();
}
