/*
 * Exercises the mod's server-side jobs end to end through TestHost. It covers config repair at
 * start, the lantanix command, progress writes at login, every 200 ticks, at server stop and on
 * refresh, the priority between quest systems, modpack-name lookup, display options, and import of
 * an older progress file. Each test calls TestHost.start first, because start resets the static
 * state: mod list, quest instances, event buses, server and player. The usual order is start, then
 * load quests, then add the player, since adding the player fires the login write. Results are
 * read back through progressLines (the rendered text file) and record (the JSON records).
 */
package com.lantanix;

import static com.lantanix.TestHost.player;
import static com.lantanix.TestHost.progressLines;
import static com.lantanix.TestHost.record;
import static com.lantanix.TestHost.runCommand;
import static com.lantanix.TestHost.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import betterquesting.questing.QuestDatabase;
import betterquesting.questing.QuestInstance;

import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import iskallia.vault.world.data.QuestStatesData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LantaNixJobsTest {
    @TempDir
    Path tempDir;

    @Test
    void startRepairsAndRegistersTheConfigAndRegistersTheCommand() throws Exception {
        // The only setting is a data root ending in a backslash. The test expects start to keep
        // that value exactly as written and to add the missing keys, such as ShowOnWorldGenMessage
        // with its default of true.
        TestHost.start(tempDir, "DataRootDirectory = \"C:\\Users\\me\\LantaNixData\\\"\n");

        assertEquals("C:\\Users\\me\\LantaNixData\\", TrackerConfig.getDataRootDirectoryValue());
        assertTrue(Files.readString(TestHost.configFile()).contains("ShowOnWorldGenMessage = true"));
        // A bare "lantanix" with no subcommand answers with the usage line, which lands as the
        // player's first chat message.
        runCommand("lantanix");
        assertEquals("/lantanix <ignorepopup|refresh>", player.chat.get(0).getString());
    }

    @Test
    void loginWritesTheRecordOrWarnsWhenNoDataFolderIsSet() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        // Four quests with the first one done, so the login write should render 1/4 = 25%.
        TestHost.ftbQuests(4, 1);
        server.addPlayer(player);

        // The line joins the modpack name "Pack", the world "World" and the progress text with " -
        // ".
        assertEquals(List.of("Pack - World - 25% Completed (1/4 quests completed)"), progressLines());
        assertEquals(1, record(0).get("completedQuests").getAsInt());
        // The login write creates the LantaNixPNGs folder even though dataFolderConfig turns PNG
        // display off.
        assertTrue(Files.isDirectory(TestHost.dataDir.resolve("LantaNixPNGs")));
        // With a data folder set, no setup warning reaches the player.
        assertTrue(player.chat.isEmpty());

        // A fresh start in a new subfolder writes no config file, so the data root stays unset and
        // the login sends the setup warning instead of writing. start also replaces player, so
        // this chat list starts empty.
        TestHost.start(tempDir.resolve("unset"), null);
        server.addPlayer(player);

        // The warning's root text is gold. Its first sibling is yellow, and its second sibling is
        // the clickable part that runs ignorepopup.
        Component warning = player.chat.get(0);
        assertEquals(ChatFormatting.GOLD, warning.getStyle().color());
        assertEquals(ChatFormatting.YELLOW, warning.getSiblings().get(0).getStyle().color());
        assertEquals("/lantanix ignorepopup", warning.getSiblings().get(1).getStyle().clickEvent().value());
    }

    @Test
    void everyTwoHundredTicksTheFirstOnlinePlayersProgressIsWritten() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        // No quest is done at load. The completion is added only after login, so the login write
        // still shows 0/2 and only the periodic write can pick up the change.
        List<Quest> quests = TestHost.ftbQuests(2, 0);
        server.addPlayer(player);
        TeamData.get(player).completed.add(quests.get(0));

        // Ticks 1 through 199 must not write again, so the file still holds the login line. The
        // 200th tick then writes 1/2 = 50%.
        for (int tick = 1; tick < 200; tick++) {
            server.tick();
        }
        assertEquals(List.of("Pack - World - 0% Completed (0/2 quests completed)"), progressLines());
        server.tick();
        assertEquals(List.of("Pack - World - 50% Completed (1/2 quests completed)"), progressLines());
    }

    @Test
    void serverStopWritesProgress() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        List<Quest> quests = TestHost.ftbQuests(2, 0);
        server.addPlayer(player);
        // Both quests are completed after login, so only the stop handler can produce the 100%
        // line.
        TeamData.get(player).completed.addAll(quests);

        server.stop();

        assertEquals(List.of("Pack - World - 100% Completed (2/2 quests completed)"), progressLines());
    }

    @Test
    void ignorePopupCommandTurnsTheWarningOffInTheConfigFile() throws Exception {
        // Without a config, the login warning takes chat index 0, which is why the command's
        // confirmation is checked at index 1.
        TestHost.start(tempDir, null);
        server.addPlayer(player);

        runCommand("lantanix ignorepopup");

        assertTrue(Files.readString(TestHost.configFile()).contains("ShowOnWorldGenMessage = false"));
        assertEquals("LantaNix popup disabled.", player.chat.get(1).getString());
    }

    @Test
    void refreshCommandWritesThePlayersProgressAndFailsFromTheConsole() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        // Nothing is done at login. The one completion added afterwards can only reach the file
        // through the refresh command, giving 1/4 = 25%.
        List<Quest> quests = TestHost.ftbQuests(4, 0);
        server.addPlayer(player);
        TeamData.get(player).completed.add(quests.get(0));

        runCommand("lantanix refresh");

        assertEquals(List.of("Pack - World - 25% Completed (1/4 quests completed)"), progressLines());
        assertEquals("LantaNix refreshed.", player.chat.get(0).getString());
        // A source stack built from null stands for a non-player sender. Refresh needs a player,
        // so it throws instead of writing.
        assertThrows(CommandSyntaxException.class,
                () -> server.getCommands().getDispatcher().execute("lantanix refresh", new CommandSourceStack(null)));
    }

    @Test
    void questProgressComesFromTheVaultThenFtbQuestsThenBetterQuesting() throws Exception {
        // All three quest systems are loaded with different counts (1/2, 2/4 and 3/6), so each
        // record shows which source was read.
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "the_vault", "ftbquests", "betterquesting");
        QuestStatesData.INSTANCE = new QuestStatesData();
        QuestStatesData.QuestState state = new QuestStatesData.QuestState();
        state.completed.add("first");
        state.config.quests.addAll(List.of("first", "second"));
        QuestStatesData.INSTANCE.states.put(player.getUUID(), state);
        TestHost.ftbQuests(4, 2);
        // Six Better Questing quests, of which the first three are completed by the player.
        for (int index = 0; index < 6; index++) {
            QuestInstance quest = new QuestInstance();
            if (index < 3) {
                quest.completedBy.add(player.getUUID());
            }
            QuestDatabase.INSTANCE.quests.add(quest);
        }
        server.addPlayer(player);

        // With all three loaded, The Vault is read first.
        assertProgress("The Vault", 1, 2);
        // Resetting the loaded list drops the_vault, so the next refresh falls through to FTB
        // Quests.
        ModList.get().setLoaded("ftbquests", "betterquesting");
        runCommand("lantanix refresh");
        assertProgress("FTB Quests", 2, 4);
        ModList.get().setLoaded("betterquesting");
        runCommand("lantanix refresh");
        assertProgress("Better Questing", 3, 6);
        // With no quest system loaded, the progress part renders as the literal "null".
        ModList.get().setLoaded();
        runCommand("lantanix refresh");
        assertEquals(List.of("Pack - World - null"), progressLines());
    }

    /**
     * Checks the first record's source name and counts together, so a mix of sources cannot pass.
     */
    private static void assertProgress(String questSystemName, int completed, int total) throws Exception {
        JsonObject record = record(0);
        assertEquals(questSystemName, record.get("questSystemName").getAsString());
        assertEquals(completed, record.get("completedQuests").getAsInt());
        assertEquals(total, record.get("totalQuests").getAsInt());
    }

    @Test
    void modpackNameComesFromTheFirstSourceThatHasOne() throws Exception {
        // The game folder is named "minecraft" inside "Folder Pack". With no name files, the test
        // expects the name of that enclosing folder.
        Path instanceDir = tempDir.resolve("Folder Pack");
        Path gameDir = instanceDir.resolve("minecraft");
        Files.createDirectories(gameDir);
        FMLPaths.setGameDir(gameDir);
        assertEquals("Folder Pack", resolveModpackName());
        // A game-folder instance.cfg whose name holds a byte that is not valid UTF-8 is not taken,
        // so the folder name still stands.
        Files.write(gameDir.resolve("instance.cfg"), "name=Caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Folder Pack", resolveModpackName());

        // An instance.cfg in the enclosing folder outranks the folder name.
        Files.writeString(instanceDir.resolve("instance.cfg"), "name=Parent Cfg\n");
        assertEquals("Parent Cfg", resolveModpackName());
        // A blank name line is skipped and the later non-blank one wins. The game-folder cfg also
        // outranks the enclosing one.
        Files.writeString(gameDir.resolve("instance.cfg"), "name=  \nname=Game Cfg\n");
        assertEquals("Game Cfg", resolveModpackName());
        // minecraftinstance.json outranks both cfg files.
        Files.writeString(gameDir.resolve("minecraftinstance.json"), "{\"name\": \"Instance Json\"}");
        assertEquals("Instance Json", resolveModpackName());
        // A blank manifest name is passed over, so the next source down still supplies the name.
        Files.writeString(gameDir.resolve("manifest.json"), "{\"name\": \" \"}");
        assertEquals("Instance Json", resolveModpackName());
        Files.writeString(gameDir.resolve("manifest.json"), "{\"name\": \"Manifest\"}");
        assertEquals("Manifest", resolveModpackName());
        // Both system properties outrank every file, and modpack.name outranks
        // minecraft.modpack.name. The finally block clears both so they cannot leak into other
        // tests.
        try {
            System.setProperty("minecraft.modpack.name", "Minecraft Property");
            assertEquals("Minecraft Property", resolveModpackName());
            System.setProperty("modpack.name", "Modpack Property");
            assertEquals("Modpack Property", resolveModpackName());
        } finally {
            System.clearProperty("minecraft.modpack.name");
            System.clearProperty("modpack.name");
        }
    }

    /**
     * The resolved name is cached, so the cache is cleared before each resolve to let the file
     * changes take effect.
     */
    private static String resolveModpackName() throws Exception {
        TestHost.clearModpackNameCache();
        return ModpackNameResolver.resolve();
    }

    @Test
    void progressTextFollowsTheDisplayOptionsAndLeavesHiddenRecordsOut() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        // 1 of 3 quests done, which is 33.33…%, shown as a whole 33% by default.
        TestHost.ftbQuests(3, 1);
        server.addPlayer(player);
        assertEquals(List.of("Pack - World - 33% Completed (1/3 quests completed)"), progressLines());

        // The test expects these flags to give two decimals without the quest count, and to
        // rewrite the progress file at once, so 1/3 becomes 33.33%.
        TrackerConfig.updateFromMenu(TrackerConfig.getDataRootDirectoryValue(), true, true, false, false);
        assertEquals(List.of("Pack - World - 33.33% Completed"), progressLines());

        // Hiding the only record by its key leaves the rendered progress file with no lines at
        // all.
        QuestProgressStorage.setEntryHidden(record(0).get("key").getAsString(), true);
        assertEquals(List.of(), progressLines());
    }

    @Test
    void olderProgressFileInANewDataFolderIsImportedNotOverwritten() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        Files.createDirectories(TestHost.dataDir);
        // An old-format line is placed in the new data folder before the first write happens.
        Files.writeString(TestHost.dataDir.resolve(QuestProgressStorage.PROGRESS_FILE_NAME), "Old Pack - Old World - 50% Completed (2/4 quests completed)\n");
        TestHost.ftbQuests(2, 2);

        server.addPlayer(player);

        // The imported old line stays first and the new record is appended after it, rather than
        // the file being replaced.
        assertEquals(List.of("Old Pack - Old World - 50% Completed (2/4 quests completed)",
                "Pack - World - 100% Completed (2/2 quests completed)"), progressLines());
    }
}
