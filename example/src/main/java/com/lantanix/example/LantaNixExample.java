/*
 * Boots the mod as the loader would: it sets the game folder, fills the mod list, constructs the
 * main mod class on a fresh mod bus and puts each client subscriber class on the bus its
 * annotation names. It then links a server, one player with eight quests of which three are
 * complete, and a client bound to that player, so a command sent from the client runs on the
 * server as that player. The server is built only after the buses are ready, since its constructor
 * already posts the command registration event and a listener added later would miss it.
 */
package com.lantanix.example;

import com.lantanix.LantaNix;
import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

// Starts LantaNix on the stand-in host of stubs/ as NeoForge would, then plays a short single-player session:
// login, /lantanix refresh, 200 ticks, key U (the screen is saved as lantanix-screen.png) and the server stop.
public final class LantaNixExample {
    private static final String[] EVENT_BUS_SUBSCRIBERS = {
        "com.lantanix.client.ClientModBusEvents",
        "com.lantanix.client.ClientForgeBusEvents"
    };

    private LantaNixExample() {
    }

    public static void main(String[] args) throws Exception {
        // Without an argument the game folder is run, relative to the working directory.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        FMLPaths.setGameDir(gameDir);
        ModList.get().setLoaded(LantaNix.MODID, "ftbquests");

        IEventBus modBus = BusBuilder.builder().build();
        new LantaNix(modBus, new ModContainer());
        for (String className : EVENT_BUS_SUBSCRIBERS) {
            Class<?> subscriber = Class.forName(className);
            // MOD goes to the mod bus built above; any other bus value goes to the game bus.
            boolean onModBus = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (onModBus ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        // Posted after the subscribers are registered, so a key-mapping listener on the mod bus
        // receives it.
        modBus.post(new RegisterKeyMappingsEvent());

        MinecraftServer server = new MinecraftServer("New World");
        ServerPlayer player = new ServerPlayer(server, UUID.nameUUIDFromBytes("Player".getBytes()));
        ServerQuestFile.INSTANCE = new ServerQuestFile();
        // Indices 0 to 2 are marked complete, so this player has finished 3 of the 8 quests.
        for (int index = 0; index < 8; index++) {
            Quest quest = new Quest();
            ServerQuestFile.INSTANCE.quests.add(quest);
            if (index < 3) {
                TeamData.get(player).completed.add(quest);
            }
        }

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.singleplayerServer = server;
        minecraft.player = new LocalPlayer(player.getUUID(), new ClientPacketListener(player));
        server.addPlayer(player);
        System.out.println("> /lantanix refresh");
        minecraft.player.connection.sendCommand("lantanix refresh");
        for (int tick = 0; tick < 200; tick++) {
            server.tick();
        }

        // minecraft.screen must be set by this press, or the next line throws.
        minecraft.pressKey(InputConstants.KEY_U);
        BufferedImage image = new BufferedImage(minecraft.screen.width, minecraft.screen.height, BufferedImage.TYPE_INT_ARGB);
        minecraft.screen.render(new GuiGraphics(image), 0, 0, 0.0F);
        Path screenshot = gameDir.resolve("lantanix-screen.png");
        ImageIO.write(image, "png", screenshot.toFile());
        System.out.println("Screen saved to " + screenshot);
        server.stop();
    }
}
