// The example host. It plays the game's part so the mod can be tried here: it loads the mod as the
// game does, makes a client and a server level and one named player who stands for both sides, and
// takes the player's input as commands, one a line, printing what the game would show.
package example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Holds one loaded mod and the state of one play session. main feeds it input lines and run
 * handles each one, so every command sees the hands, inventory, open screen and mouse position
 * that earlier commands left behind.
 */
public final class ExampleHost {
    private static final String MOD_PACKAGE = "com.galredor";
    /**
     * Image pixels per GUI unit in screenshots. For example, a GUI 240 by 160 units in size gives
     * a 480 by 320 image.
     */
    private static final int GUI_SCALE = 2;
    /**
     * These are the names the key command accepts. An unknown name gets null from get, and
     * unboxing that for keyPressed throws, so run prints an error line instead of pressing
     * anything.
     */
    private static final Map<String, Integer> KEYS = Map.of("ENTER", GLFW.GLFW_KEY_ENTER,
            "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "DELETE", GLFW.GLFW_KEY_DELETE, "LEFT", GLFW.GLFW_KEY_LEFT,
            "RIGHT", GLFW.GLFW_KEY_RIGHT, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN,
            "ESCAPE", GLFW.GLFW_KEY_ESCAPE, "V", GLFW.GLFW_KEY_V);

    public final String modId;
    public final Minecraft minecraft = Minecraft.getInstance();
    /**
     * The two levels are built with opposite flags, and use calls an item's use once on each of
     * them.
     */
    public final Level clientLevel = new Level(true);
    public final Level serverLevel = new Level(false);
    public final ServerPlayer player;
    /**
     * Every command's result is printed here. main also echoes each input line, but straight to
     * System.out.
     */
    private final PrintStream out;
    /**
     * The screen last reported, so run prints a line only when the open screen changes.
     */
    private Screen shownScreen;
    /**
     * The last point given to any mouse command. It gives the deltas for drags and the cursor
     * position for screenshots.
     */
    private double mouseX;
    private double mouseY;

    /** Loads the mod as the game does, then makes the levels and the player. */
    public ExampleHost(String playerName, PrintStream out) throws Exception {
        this.out = out;
        // The game starts AWT headless; the host does the same before it loads the mod.
        System.setProperty("java.awt.headless", "true");
        // The constructor looks for the mod class before the mod's constructor runs or any event
        // is posted.
        Class<?> modClass = findModClass();
        modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = BusBuilder.builder().build();
        // The mod's constructor receives the bus and registers its listeners on it. The events
        // below are posted only after that, so those listeners see them.
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        // Registries are posted in the order component types, items, creative tabs. A listener for
        // a later registry can therefore look up entries already added to an earlier one.
        modBus.post(new RegisterEvent(BuiltInRegistries.DATA_COMPONENT_TYPE));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterPayloadHandlersEvent());
        // try-with-resources accepts a null resource, so a missing lang file reaches Language.load
        // as null rather than failing here.
        try (InputStream lang = getClass().getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            Language.load(lang);
        }
        // A single player serves both sides. Client screens and server payload handlers act on the
        // same hands and inventory.
        player = new ServerPlayer(playerName);
        // Payloads sent to the server are handled as coming from this player. DataTest shows the
        // page author becoming this player's name.
        PacketDistributor.serverPlayer = player;
        // The host starts with no screen open, which matches the initial null shownScreen. The
        // first command therefore prints a screen line only if it opens one.
        minecraft.setScreen(null);
    }

    /** The class marked @Mod in the mod's package. */
    private static Class<?> findModClass() throws Exception {
        // Every class-path root that holds the package is searched in order, and the first
        // annotated class found wins. File.list gives no set order within a folder.
        for (URL folder : Collections.list(ExampleHost.class.getClassLoader().getResources(MOD_PACKAGE.replace('.', '/')))) {
            for (String file : new File(folder.toURI()).list()) {
                // Nested-class files such as A$B.class pass this check too and are tested like any
                // other class.
                if (!file.endsWith(".class")) continue;
                // Not initialised while looking, so no class of the package starts AWT before the mod.
                Class<?> type = Class.forName(MOD_PACKAGE + "." + file.substring(0, file.length() - ".class".length()),
                        false, ExampleHost.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) return type;
            }
        }
        // This is reached only when no class in any root carries @Mod, and the host cannot start
        // without one.
        throw new IllegalStateException("No @Mod class in " + MOD_PACKAGE);
    }

    public static void main(String[] args) throws Exception {
        // The first argument, if given, names the player; otherwise the name is Alex.
        ExampleHost host = new ExampleHost(args.length > 0 ? args[0] : "Alex", System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with # are skipped without being echoed. Every other
            // line is echoed with "> " and then run.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.run(line);
        }
        // The JVM is ended explicitly, so a non-daemon thread the mod started cannot keep it alive
        // after input ends.
        System.exit(0);
    }

    /** Runs one command, then the client work it queued, and prints what changed on screen. */
    public void run(String line) {
        // The line is trimmed and split on runs of whitespace, so "hold  main   note" gives [hold,
        // main, note]. An empty line gives [""], which falls to the unknown-command branch.
        String[] w = line.trim().split("\\s+");
        // Any exception from a command is printed as an error line, and the session goes on.
        // Examples are a missing word (ArrayIndexOutOfBounds), a bad number or no open screen.
        try {
            switch (w[0]) {
                case "tab" -> tab();
                // The form is hold HAND ITEM [COUNT]. The item name is a path in the mod's
                // namespace, and the count defaults to 1.
                case "hold" -> player.setItemInHand(hand(w[1]), new ItemStack(item(w[2]),
                        w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "swap" -> {
                    // The main-hand stack is kept before it is overwritten, then put into the off
                    // hand.
                    ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
                    player.setItemInHand(InteractionHand.MAIN_HAND, player.getItemInHand(InteractionHand.OFF_HAND));
                    player.setItemInHand(InteractionHand.OFF_HAND, main);
                }
                // Only the word "on" turns sneaking on; any other word turns it off.
                case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
                case "use" -> use(hand(w[1]));
                case "inv" -> inventory();
                case "click", "drag", "release" -> mouse(w);
                // The form is scroll X Y AMOUNT [shift] [ctrl]. The horizontal amount is always 0,
                // and the given amount is the vertical one.
                case "scroll" -> withKeys(w, () -> screen().mouseScrolled(x(w), y(w), 0, Double.parseDouble(w[3])));
                // Everything after the 5 characters "type " goes in one character at a time,
                // spaces included. For example, "type  hi" types " hi". A bare "type" throws
                // StringIndexOutOfBounds, which run prints as an error.
                case "type" -> line.trim().substring(5).chars().forEach(c -> screen().charTyped((char) c, 0));
                // The form is key NAME [shift] [ctrl]. The modifiers go into both the modifier
                // bits (shift and ctrl together give GLFW_MOD_SHIFT | GLFW_MOD_CONTROL) and,
                // through withKeys, the set of keys held down.
                case "key" -> withKeys(w, () -> screen().keyPressed(KEYS.get(w[1]), 0,
                        (has(w, "shift") ? GLFW.GLFW_MOD_SHIFT : 0) | (has(w, "ctrl") ? GLFW.GLFW_MOD_CONTROL : 0)));
                // Everything after "press " is the exact label, inner spaces kept.
                case "press" -> press(line.trim().substring(6));
                case "shot" -> {
                    ImageIO.write(screenshot(), "png", new File(w[1]));
                    out.println("screenshot: " + w[1]);
                }
                // The mod's worker threads are joined here, so the client work they queued runs in
                // the runTasks call below, within this same command.
                case "wait" -> waitForPictureLoads();
                case "save" -> save(Path.of(w[1]));
                case "load" -> load(Path.of(w[1]));
                default -> out.println("unknown command: " + w[0]);
            }
        } catch (Exception e) {
            out.println("error: " + e);
        }
        // Queued client work runs even after a failed command. It runs before the screen check, so
        // a screen opened by a queued task is still reported for this command.
        minecraft.runTasks();
        // Screens are compared by identity. A new screen object with the same title is still
        // reported, while the same screen staying open prints nothing.
        if (minecraft.screen != shownScreen) {
            out.println(minecraft.screen == null ? "screen closed" : "screen: " + minecraft.screen.getTitle().getString());
            shownScreen = minecraft.screen;
        }
        // Each action bar message from this command is printed once and then cleared, so the next
        // command shows only its own messages.
        player.actionBar.forEach(message -> out.println("action bar: " + message.getString()));
        player.actionBar.clear();
    }

    /**
     * Looks for the word anywhere after the command word. For example, [click, 10, 20, right] has
     * "right". A one-word command gives an empty sublist, so the result is false.
     */
    private static boolean has(String[] words, String word) {
        return List.of(words).subList(1, words.length).contains(word);
    }

    /**
     * The second word as a number. A missing word or a non-number throws, and run reports it.
     */
    private static double x(String[] w) {
        return Double.parseDouble(w[1]);
    }

    private static double y(String[] w) {
        return Double.parseDouble(w[2]);
    }

    /**
     * Fails with a clear message rather than a NullPointerException when a command needs a screen
     * and none is open.
     */
    private Screen screen() {
        if (minecraft.screen == null) throw new IllegalStateException("no screen is open");
        return minecraft.screen;
    }

    private InteractionHand hand(String name) {
        // Only "off" picks the off hand. Every other word, typos included, means the main hand.
        return name.equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    private Item item(String name) {
        // A bare name is read as modId:name. A null result becomes an error line naming the item.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(modId, name));
        if (item == null) throw new IllegalArgumentException("no item " + name);
        return item;
    }

    /** Holds Shift and Ctrl down, as the command names them, while the input is given. */
    private void withKeys(String[] w, Runnable input) {
        // Only the keys named in the command are added.
        if (has(w, "shift")) minecraft.keysDown.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        if (has(w, "ctrl")) minecraft.keysDown.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        try {
            input.run();
        } finally {
            // Cleared in finally, so a throwing input cannot leave Shift or Ctrl held for the next
            // command. The whole set is cleared, not just the keys added here.
            minecraft.keysDown.clear();
        }
    }

    private void tab() {
        // Prints tabs in the order keySet gives. Each line shows the tab's id, title and icon item
        // name, then its listed items indented on the lines below.
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            out.println("tab " + id + ": " + tab.getDisplayName().getString()
                    + ", icon " + tab.getIconItem().getHoverName().getString());
            tab.getDisplayItems().forEach(stack -> out.println("  " + stack.getHoverName().getString()));
        }
    }

    /** A right-click: the item's use on the client level, then on the server level. */
    private void use(InteractionHand hand) {
        Item item = player.getItemInHand(hand).getItem();
        // A hand whose stack gives no item does nothing.
        if (item == null) return;
        // The client call runs first, then the server call, both with the same player and hand.
        // Whatever the client call changes in that player's held stack is what the server call
        // sees. Both results are ignored.
        item.use(clientLevel, player, hand);
        item.use(serverLevel, player, hand);
    }

    private void inventory() {
        out.println("main hand: " + describe(player.getItemInHand(InteractionHand.MAIN_HAND)));
        out.println("off hand: " + describe(player.getItemInHand(InteractionHand.OFF_HAND)));
        // Slot 0 is skipped because it holds the main-hand stack printed above. save writes it as
        // inventory[0], and load restores the main hand through it.
        for (int slot = 1; slot < Inventory.SIZE; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) out.println("slot " + slot + ": " + describe(stack));
        }
        // Dropped stacks are listed but never cleared here, so every inv shows all drops made so
        // far.
        player.dropped.forEach(stack -> out.println("dropped: " + describe(stack)));
    }

    /** A stack as the inventory shows it: its tooltip lines, then its count of its stack size. */
    public static String describe(ItemStack stack) {
        // An empty stack shows as "empty", with no tooltip or count.
        if (stack.isEmpty()) return "empty";
        StringBuilder text = new StringBuilder();
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL)) {
            // Tooltip lines are joined with " | " and followed by " (count of max)". For example,
            // "Journal | Pages: 3 of 15" plus the count and max in brackets.
            text.append(text.length() == 0 ? "" : " | ").append(line.getString());
        }
        return text + " (" + stack.getCount() + " of " + stack.getMaxStackSize() + ")";
    }

    private void mouse(String[] w) {
        double x = x(w);
        double y = y(w);
        // Button 1 is used when "right" follows the command, otherwise button 0.
        int button = has(w, "right") ? 1 : 0;
        switch (w[0]) {
            case "click" -> screen().mouseClicked(x, y, button);
            case "drag" -> screen().mouseDragged(x, y, button, x - mouseX, y - mouseY);
            default -> screen().mouseReleased(x, y, button);
        }
        // Every mouse command stores its point, clicks and releases included. So after "click 10
        // 20", "drag 15 26" sends deltas of 5 and 6.
        mouseX = x;
        mouseY = y;
    }

    /** A click in the middle of the visible widget that shows this text. */
    private void press(String label) {
        // Clicks the first visible child whose message equals the label exactly. Active is not
        // checked, so an inactive widget still receives the click and the screen decides what
        // happens.
        for (AbstractWidget widget : screen().children()) {
            if (widget.visible && widget.getMessage().getString().equals(label)) {
                // The centre uses integer division. A widget at x 300 with width 21 is clicked at
                // x 310.
                mouse(new String[] {"click", String.valueOf(widget.x + widget.width / 2),
                        String.valueOf(widget.y + widget.height / 2)});
                return;
            }
        }
        // A missing label is printed rather than thrown, so it does not appear as an error line.
        out.println("no widget shows " + label);
    }

    /** The open screen over a plain world backdrop, at the GUI scale. */
    public BufferedImage screenshot() {
        // The image is guiWidth and guiHeight times GUI_SCALE. GuiGraphics is given that scale and
        // draws in GUI units, so this fill of the GUI-sized area covers the whole image before the
        // screen draws over it.
        BufferedImage image = new BufferedImage(minecraft.guiWidth * GUI_SCALE, minecraft.guiHeight * GUI_SCALE,
                BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, GUI_SCALE);
        graphics.fill(0, 0, minecraft.guiWidth, minecraft.guiHeight, 0xFF6A8F4E);
        // With no screen open, only the backdrop is drawn. The mouse position is truncated to int.
        if (minecraft.screen != null) minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, 0);
        return image;
    }

    /** Waits for the note editor's background picture loads; run then does the work they queued. */
    private void waitForPictureLoads() throws InterruptedException {
        // Joins every live thread whose name starts with modId and "-", waiting at most 10 seconds
        // for each. A thread still running after that is left, and the command carries on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith(modId + "-")) thread.join(10_000);
        }
    }

    /** The hands and inventory, each stack's components through their persistent codecs. */
    private void save(Path file) throws IOException {
        // The file is written as a single JSON object: {"offhand": stack, "inventory": [slot 0,
        // ...]}.
        JsonObject json = new JsonObject();
        json.add("offhand", write(player.getItemInHand(InteractionHand.OFF_HAND)));
        JsonArray slots = new JsonArray();
        // Every slot is written, empty ones as JSON null, so the array always has Inventory.SIZE
        // entries, with the main hand at index 0.
        for (int slot = 0; slot < Inventory.SIZE; slot++) slots.add(write(player.getInventory().getItem(slot)));
        json.add("inventory", slots);
        Files.writeString(file, json.toString());
        out.println("saved " + file);
    }

    @SuppressWarnings("unchecked")
    private static JsonElement write(ItemStack stack) {
        // An empty stack is written as JSON null, and read turns that back into ItemStack.EMPTY.
        if (stack.isEmpty()) return JsonNull.INSTANCE;
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        JsonObject components = new JsonObject();
        stack.getComponents().forEach((type, value) -> {
            // Components whose type has no codec are left out, so they are not restored by load.
            // Each kept component is stored under its type's registry key, for example
            // galredor:journal_pages.
            Codec<Object> codec = (Codec<Object>) type.codec();
            if (codec != null) {
                components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), codec.encode(value));
            }
        });
        json.add("components", components);
        return json;
    }

    /** Reads everything first, so a save that fails to load leaves the player as they were. */
    private void load(Path file) throws IOException {
        // Slots are filled from 0 in file order. A shorter array leaves the later slots as they
        // were, and the main hand comes back through slot 0.
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        ItemStack offhand = read(json.get("offhand"));
        List<ItemStack> slots = json.getAsJsonArray("inventory").asList().stream().map(ExampleHost::read).toList();
        player.setItemInHand(InteractionHand.OFF_HAND, offhand);
        for (int slot = 0; slot < slots.size(); slot++) player.getInventory().setItem(slot, slots.get(slot));
        out.println("loaded " + file);
    }

    @SuppressWarnings("unchecked")
    private static ItemStack read(JsonElement json) {
        // The item id is read as a full namespaced key, unlike the bare names the hold command
        // takes.
        if (json.isJsonNull()) return ItemStack.EMPTY;
        JsonObject object = json.getAsJsonObject();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(object.get("id").getAsString())),
                object.get("count").getAsInt());
        for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("components").entrySet()) {
            DataComponentType<Object> type = (DataComponentType<Object>)
                    BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(entry.getKey()));
            // Each component is decoded through its type's codec. A value the codec rejects throws
            // out of read, as the over-long page list in DataTest does, and load stops before
            // setting anything.
            stack.set(type, type.codec().decode(entry.getValue()));
        }
        return stack;
    }
}
