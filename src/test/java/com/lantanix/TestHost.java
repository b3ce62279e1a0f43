package com.lantanix;

import betterquesting.questing.QuestDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import iskallia.vault.world.data.QuestStatesData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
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

// Starts LantaNix as NeoForge does, afresh for each test, with a single-player world "World" of
// modpack "Pack" (the game folder's name) whose one player the client plays as.
public final class TestHost {
    /**
     * Set afresh by every start and read by all tests, so tests sharing these fields cannot run in
     * parallel.
     */
    public static Path gameDir;
    public static Path dataDir;
    public static MinecraftServer server;
    public static ServerPlayer player;

    private TestHost() {
    }

    // The toml lines for a data folder inside the game folder, modpack PNGs off.
    public static String dataFolderConfig(Path tempDir) {
        return "DataRootDirectory = \"" + tempDir.resolve("Pack/data") + "\"\nDisplayModpackPngs = false\n";
    }

    // config: the toml written before the start (null: none); modIds: the mods loaded beside LantaNix.
    public static void start(Path tempDir, String config, String... modIds) throws Exception {
        // The game folder is set before the config is written and before LantaNix is built, so
        // both see the config under it.
        gameDir = tempDir.resolve("Pack");
        dataDir = gameDir.resolve("data");
        FMLPaths.setGameDir(gameDir);
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(configFile(), config);
        }
        // Replaces the whole set of loaded mods; no ids means only LantaNix.
        ModList.get().setLoaded(modIds);
        // Quest data is static, so whatever the last test left behind is cleared here.
        clearModpackNameCache();
        ServerQuestFile.INSTANCE = null;
        QuestStatesData.INSTANCE = null;
        QuestDatabase.INSTANCE.quests.clear();
        FTBQuests.PROXY.clientQuestFile = null;

        // A fresh game bus so handlers of the previous test's LantaNix no longer fire.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        new LantaNix(modBus, new ModContainer());
        // Each client subscriber goes on the bus its annotation names: MOD means the mod bus,
        // anything else the game bus.
        for (String name : List.of("com.lantanix.client.ClientModBusEvents", "com.lantanix.client.ClientForgeBusEvents")) {
            Class<?> subscriber = Class.forName(name);
            boolean onModBus = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (onModBus ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        // The key mapping must exist before any test presses U.
        modBus.post(new RegisterKeyMappingsEvent());

        // The player is not yet online; tests call addPlayer so that login handlers run.
        server = new MinecraftServer("World");
        player = new ServerPlayer(server, UUID.randomUUID());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.screen = null;
        minecraft.singleplayerServer = server;
        minecraft.currentServer = null;
        // The client's connection leads to the server player, so commands run on the server as
        // that player.
        minecraft.player = new LocalPlayer(player.getUUID(), new ClientPacketListener(player));
    }

    // The resolved modpack name is kept for the game's run; a test that changes the game folder resolves it afresh.
    public static void clearModpackNameCache() throws ReflectiveOperationException {
        // Sets the private static cache back to null so the next resolve reads the folders again.
        Field cachedName = ModpackNameResolver.class.getDeclaredField("cachedName");
        cachedName.setAccessible(true);
        cachedName.set(null, null);
    }

    public static Path configFile() {
        return gameDir.resolve("config/lantanix-common.toml");
    }

    // Loads an FTB Quests book of `total` quests, the first `completed` of them done by the player.
    public static List<Quest> ftbQuests(int total, int completed) {
        ServerQuestFile.INSTANCE = new ServerQuestFile();
        for (int index = 0; index < total; index++) {
            ServerQuestFile.INSTANCE.quests.add(new Quest());
        }
        // completed must lie in 0..total, or subList throws.
        TeamData.get(player).completed.addAll(ServerQuestFile.INSTANCE.quests.subList(0, completed));
        return ServerQuestFile.INSTANCE.quests;
    }

    public static List<String> progressLines() throws IOException {
        return Files.readAllLines(dataDir.resolve(QuestProgressStorage.PROGRESS_FILE_NAME));
    }

    public static JsonObject record(int index) throws IOException {
        // Read from disk on every call, so it always shows the last write.
        JsonObject data = JsonParser.parseString(Files.readString(dataDir.resolve(QuestProgressStorage.DATA_FILE_NAME))).getAsJsonObject();
        return data.getAsJsonArray("records").get(index).getAsJsonObject();
    }

    public static void runCommand(String command) {
        // Commands are given without the leading slash.
        Minecraft.getInstance().player.connection.sendCommand(command);
    }
}
