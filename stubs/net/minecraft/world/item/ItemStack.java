// Stand-in for the game's ItemStack, written for this project from the mod's calls. A new stack
// carries its item's default components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.defaultComponents());
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? null : item;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /** Takes up to this many items off the stack into a new one with the same components. */
    public ItemStack split(int amount) {
        ItemStack part = new ItemStack(item, Math.min(amount, getCount()));
        part.components.clear();
        part.components.putAll(components);
        shrink(part.count);
        return part;
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getMaxStackSize(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public Map<DataComponentType<?>, Object> getComponents() {
        return components;
    }

    public Component getHoverName() {
        // This stub ignores any custom name; the game shows the stack's custom name component when
        // one is set.
        return Component.translatable(item.getDescriptionId());
    }

    /** The name, then the lines the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, TooltipFlag flag) {
        // Only the name and the item's own lines appear here; the game also adds lines such as
        // enchantments and, with advanced tooltips, the item id.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        item.appendHoverText(this, context, lines, flag);
        return lines;
    }
}
