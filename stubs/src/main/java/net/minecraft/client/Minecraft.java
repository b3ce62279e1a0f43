// Stand-in for Minecraft's client: its player, open screen, world and server, textures and keys, with no window or render thread.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    // The GUI size of an 854x480 window at GUI scale 2.
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    public MinecraftServer singleplayerServer;
    public ServerData currentServer;
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Runs the task at once on the calling thread; Minecraft hands a task from another thread to
     * its render thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void pressKey(int keyCode) {
        KeyMapping.click(keyCode);
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
    }
}
