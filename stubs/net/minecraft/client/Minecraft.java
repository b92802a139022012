// Stand-in for the game's Minecraft client, written for this project from the mod's calls: the open
// screen, the textures, and the work queued for the client thread, which the host runs.
package net.minecraft.client;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public Screen screen;
    /** The window's size in GUI pixels, and the keys held down, as the host reports them. */
    public int guiWidth = 480;
    public int guiHeight = 400;
    public final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows the screen, sized and initialised, or closes the open one on null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the work queued for the client thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
