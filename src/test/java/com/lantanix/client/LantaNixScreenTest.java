/*
 * Tests LantaNixScreen, the client screen the U key opens. It covers the config tab saving the
 * toml and rewriting progress, and the tracker tab listing, refreshing, showing the PNG, sorting,
 * hiding and dragging records. The tests drive the screen only through mouse coordinates and typed
 * characters, and read its private trackerEntries list by reflection. MINECRAFT is the shared
 * client instance that TestHost.start resets, so fields a test changes on it last only until the
 * next start.
 */
package com.lantanix.client;

import static com.lantanix.TestHost.player;
import static com.lantanix.TestHost.progressLines;
import static com.lantanix.TestHost.record;
import static com.lantanix.TestHost.server;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantanix.QuestProgressSnapshot;
import com.lantanix.QuestProgressStorage;
import com.lantanix.TestHost;
import com.lantanix.TrackerConfig;
import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Clicks go where the screen lays its widgets out in the 427x240 GUI of the stand-in client.
class LantaNixScreenTest {
    private static final Minecraft MINECRAFT = Minecraft.getInstance();

    @TempDir
    Path tempDir;

    @Test
    void keyUOpensTheScreenInAWorld() throws Exception {
        TestHost.start(tempDir, null);

        // In a world with no screen open, U opens the screen.
        MINECRAFT.pressKey(InputConstants.KEY_U);

        assertInstanceOf(LantaNixScreen.class, MINECRAFT.screen);
    }

    @Test
    void keyUIsIgnoredWithAScreenOpenOrNoPlayer() throws Exception {
        TestHost.start(tempDir, null);
        // The first U opens the screen. The second, with that screen open, must not replace it.
        MINECRAFT.pressKey(InputConstants.KEY_U);
        Screen opened = MINECRAFT.screen;
        MINECRAFT.pressKey(InputConstants.KEY_U);
        assertSame(opened, MINECRAFT.screen);

        MINECRAFT.setScreen(null);
        // With no player, U must do nothing.
        MINECRAFT.player = null;
        MINECRAFT.pressKey(InputConstants.KEY_U);
        assertNull(MINECRAFT.screen);
    }

    @Test
    void configTabSavesTheTomlAndRewritesTheTrackerThenDoneCloses() throws Exception {
        // No config is written before start; the data folder is typed into the screen instead. One
        // of three quests is done.
        TestHost.start(tempDir, null, "ftbquests");
        TestHost.ftbQuests(3, 1);
        server.addPlayer(player);
        // The clicks follow the config tab's layout: the data folder field, three option toggles,
        // then save at (150, 215) and done at (250, 215).
        MINECRAFT.setScreen(new LantaNixScreen(null));

        click(100, 100);
        // charTyped takes one character at a time, so the path is typed character by character.
        for (char character : TestHost.dataDir.toString().toCharArray()) {
            MINECRAFT.screen.charTyped(character, 0);
        }
        click(300, 125);
        click(100, 150);
        click(300, 150);
        click(150, 215);

        assertEquals(TestHost.dataDir.toString(), TrackerConfig.getDataRootDirectoryValue());
        String toml = Files.readString(TestHost.configFile());
        assertTrue(toml.contains("ShowProgressWithTwoDecimals = true"));
        assertTrue(toml.contains("ShowCompletedQuestCount = false"));
        // Saving rewrites the tracker with the new options: 1/3 with two decimals and no count.
        assertEquals(List.of("Pack - World - 33.33% Completed"), progressLines());
        click(250, 215);
        assertNull(MINECRAFT.screen);
    }

    @Test
    void trackerTabListsTheRecordsAndRefreshesLocallyOrThroughTheServer() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        List<Quest> quests = TestHost.ftbQuests(2, 0);
        server.addPlayer(player);
        // A second record for another world, which the list places after the current world.
        QuestProgressStorage.updateRecord("Pack", "Other", QuestProgressSnapshot.unsupported());
        MINECRAFT.pressKey(InputConstants.KEY_U);
        assertEquals(List.of("World", "Other"), shownWorlds());

        TeamData.get(player).completed.add(quests.get(0));
        // In single player the refresh at (150, 215) writes locally and picks up the new
        // completion: 1/2 = 50%.
        click(150, 215);
        assertEquals("Pack - World - 50% Completed (1/2 quests completed)", progressLines().get(0));

        // Once singleplayerServer is cleared, the refresh goes through the server as a command.
        // Its confirmation lands in the remote player's chat, and a record for the world "Remote"
        // is added.
        MinecraftServer remote = new MinecraftServer("Remote");
        ServerPlayer remotePlayer = new ServerPlayer(remote, player.getUUID());
        remote.getPlayerList().getPlayers().add(remotePlayer);
        MINECRAFT.singleplayerServer = null;
        MINECRAFT.player = new LocalPlayer(player.getUUID(), new ClientPacketListener(remotePlayer));
        click(150, 215);
        assertEquals("LantaNix refreshed.", remotePlayer.chat.get(0).getString());
        assertEquals(List.of("World", "Other", "Remote"), shownWorlds());
    }

    @Test
    void onARemoteServerTheClientWritesFtbQuestsSyncedProgressUnderTheServerName() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        Quest done = new Quest();
        // The client's synced FTB Quests data has two quests, one of them done.
        FTBQuests.PROXY.clientQuestFile = new BaseQuestFile();
        FTBQuests.PROXY.clientQuestFile.quests.addAll(List.of(done, new Quest()));
        FTBQuests.PROXY.clientPlayerData = new TeamData();
        FTBQuests.PROXY.clientPlayerData.completed.add(done);
        MINECRAFT.singleplayerServer = null;
        // With no integrated server but a server entry, the record's world name is that entry's
        // name.
        MINECRAFT.currentServer = new ServerData("My Server", "mc.example.org");

        MINECRAFT.pressKey(InputConstants.KEY_U);

        assertEquals(List.of("Pack - My Server - 50% Completed (1/2 quests completed)"), progressLines());
        // The client writes the record itself, so nothing reaches the server player's chat.
        assertTrue(player.chat.isEmpty());
    }

    @Test
    void trackerTabCopiesTheModpackPngShowsItAndAttachesItToTheRecordLine() throws Exception {
        // No DisplayModpackPngs line, so PNG display stays on.
        TestHost.start(tempDir, "DataRootDirectory = \"" + tempDir.resolve("Pack/data") + "\"\n");
        Path icon = TestHost.gameDir.resolve("icon.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", icon.toFile());
        server.addPlayer(player);

        MINECRAFT.pressKey(InputConstants.KEY_U);

        List<Object> textures = shownEntries("texture");
        // The texture can appear only later, so the test polls up to 100 × 50 ms = 5 s before
        // asserting.
        for (int attempt = 0; attempt < 100 && (textures.isEmpty() || textures.get(0) == null); attempt++) {
            Thread.sleep(50);
            textures = shownEntries("texture");
        }
        assertNotNull(textures.get(0));
        assertEquals(List.of("[Pack.png] - Pack - World - null"), progressLines());
        // The image is copied into LantaNixPNGs byte for byte, under the modpack name.
        assertArrayEquals(Files.readAllBytes(icon), Files.readAllBytes(TestHost.dataDir.resolve("LantaNixPNGs/Pack.png")));
    }

    @Test
    void completionAndTitleSortRunBothWaysAndStayInTheConfig() throws Exception {
        // A is 25%, B 75% and C 50%.
        openTrackerWithRecordsABC();

        // From the results: (40, 100) opens the sort choice and (40, 140) picks completion, so
        // ascending 25, 50, 75 gives A, C, B. (180, 100) flips the direction.
        click(40, 100);
        click(40, 140);
        assertEquals(List.of("A", "C", "B"), shownWorlds());
        click(180, 100);
        assertEquals(List.of("B", "C", "A"), shownWorlds());
        // (40, 160) picks title. The direction is still descending, so the order is C, B, A until
        // the next flip.
        click(40, 100);
        click(40, 160);
        assertEquals(List.of("C", "B", "A"), shownWorlds());
        click(180, 100);
        assertEquals(List.of("A", "B", "C"), shownWorlds());
        // The last click changes the text alignment. The toml then holds the final sort mode,
        // direction and alignment.
        click(290, 100);

        String toml = Files.readString(TestHost.configFile());
        assertTrue(toml.contains("TrackerSortMode = \"TITLE\""));
        assertTrue(toml.contains("TrackerSortDirection = \"ASCENDING\""));
        assertTrue(toml.contains("TrackerTextAlignment = \"RIGHT\""));
    }

    @Test
    void selectedEntryHidesAndUnhidesAndHiddenWorldsCanBeShown() throws Exception {
        openTrackerWithRecordsABC();

        // Selects the second row, B, and hides it with the button at (370, 153).
        click(100, 153);
        click(370, 153);
        assertEquals(List.of("A", "C"), shownWorlds());
        assertTrue(record(1).get("hidden").getAsBoolean());

        // (380, 80) toggles whether hidden records are listed. With them shown, B is selected at
        // row y 165 and unhidden.
        click(380, 80);
        assertEquals(List.of("A", "B", "C"), shownWorlds());
        click(100, 165);
        click(370, 165);
        assertFalse(record(1).get("hidden").getAsBoolean());
        // Toggling back still lists all three, because none is hidden any more.
        click(380, 80);
        assertEquals(List.of("A", "B", "C"), shownWorlds());
    }

    @Test
    void draggingAnEntryInCustomOrderSavesTheOrder() throws Exception {
        openTrackerWithRecordsABC();

        // A is pressed, dragged down by 47 pixels (133 to 180) and released, moving it below C.
        // The saved order shows in the JSON record order.
        MINECRAFT.screen.mouseClicked(38, 133, 0);
        MINECRAFT.screen.mouseDragged(38, 180, 0, 0, 47);
        MINECRAFT.screen.mouseReleased(38, 180, 0);

        assertEquals(List.of("B", "C", "A"), List.of(record(0), record(1), record(2)).stream()
                .map(record -> record.get("worldName").getAsString()).toList());
    }

    // Records A (25%), B (75%) and C (50%), in that order; with no player the screen writes nothing itself.
    private void openTrackerWithRecordsABC() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir));
        QuestProgressStorage.updateRecord("Pack", "A", QuestProgressSnapshot.of("FTB Quests", 1, 4));
        QuestProgressStorage.updateRecord("Pack", "B", QuestProgressSnapshot.of("FTB Quests", 3, 4));
        QuestProgressStorage.updateRecord("Pack", "C", QuestProgressSnapshot.of("FTB Quests", 2, 4));
        // With no player, the screen writes no record for the current world, so only A, B and C
        // are listed.
        MINECRAFT.player = null;
        MINECRAFT.setScreen(new LantaNixScreen(null));
        assertEquals(List.of("A", "B", "C"), shownWorlds());
    }

    private static void click(double x, double y) {
        MINECRAFT.screen.mouseClicked(x, y, 0);
    }

    private static List<Object> shownWorlds() throws Exception {
        return shownEntries("worldName");
    }

    // One part of each entry the Tracker tab lists, in its order.
    private static List<Object> shownEntries(String part) throws Exception {
        // trackerEntries is private. Each entry's no-argument method named by part is read
        // reflectively, in list order.
        Field entriesField = LantaNixScreen.class.getDeclaredField("trackerEntries");
        entriesField.setAccessible(true);
        List<Object> parts = new ArrayList<>();
        for (Object entry : (List<?>) entriesField.get(MINECRAFT.screen)) {
            Method accessor = entry.getClass().getDeclaredMethod(part);
            accessor.setAccessible(true);
            parts.add(accessor.invoke(entry));
        }
        return parts;
    }
}
