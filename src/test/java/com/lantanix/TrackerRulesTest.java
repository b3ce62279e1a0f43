/*
 * Checks rules at the edges of the tracker. Ticks read no progress without a data folder. The
 * setup warning goes once per player per server run, and not at all when the popup is off. A valid
 * config is left alone at start. A quest API that throws gives a null result and a single log
 * message.
 */
package com.lantanix;

import static com.lantanix.TestHost.player;
import static com.lantanix.TestHost.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackerRulesTest {
    @TempDir
    Path tempDir;

    @Test
    void ticksReadNoProgressWithoutADataFolder() throws Exception {
        TestHost.start(tempDir, null, "ftbquests");
        AtomicInteger reads = new AtomicInteger();
        // Counting calls to collect shows whether any tick read FTB Quests progress.
        ServerQuestFile.INSTANCE = new ServerQuestFile() {
            @Override
            public <T> List<T> collect(Class<T> type) {
                reads.incrementAndGet();
                return super.collect(type);
            }
        };
        // The player is put straight into the list, skipping addPlayer and its login event, so
        // only ticks could trigger a read.
        server.getPlayerList().getPlayers().add(player);

        // 400 ticks span two 200-tick write intervals.
        for (int tick = 0; tick < 400; tick++) {
            server.tick();
        }

        assertEquals(0, reads.get());
    }

    @Test
    void setupWarningGoesOncePerPlayerAndServerRunAndNotWhenThePopupIsOff() throws Exception {
        TestHost.start(tempDir, null);
        ServerPlayer otherPlayer = new ServerPlayer(server, UUID.randomUUID());
        server.addPlayer(player);
        // A second login event for the same player in the same run adds nothing, so the chat size
        // stays at 1.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        server.addPlayer(otherPlayer);
        assertEquals(1, player.chat.size());
        assertEquals(1, otherPlayer.chat.size());

        // Stopping the server begins a new run, so the same player is warned again.
        server.stop();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(2, player.chat.size());

        // With the popup off, even a new run sends no warning.
        TrackerConfig.setShowOnWorldGenMessage(false);
        server.stop();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(2, player.chat.size());
    }

    @Test
    void goodConfigFileIsLeftAsItIs() throws Exception {
        TestHost.start(tempDir, null);
        // TOML doubles each backslash inside a quoted string, so the value read back has single
        // backslashes.
        String config = Files.readString(TestHost.configFile()).replace("DataRootDirectory = \"\"", "DataRootDirectory = \"D:\\\\Games\\\\Data\"");
        Files.writeString(TestHost.configFile(), config);

        // A second start over a complete config must not rewrite it.
        TestHost.start(tempDir, null);

        assertEquals(config, Files.readString(TestHost.configFile()));
        assertEquals("D:\\Games\\Data", TrackerConfig.getDataRootDirectoryValue());
    }

    @Test
    void questModWhoseApiThrowsGivesNullAndLogsOnce() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir), "ftbquests");
        // Every read of the quest book throws.
        ServerQuestFile.INSTANCE = new ServerQuestFile() {
            @Override
            public <T> List<T> collect(Class<T> type) {
                throw new IllegalStateException("quest book not loaded");
            }
        };
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured to count log messages and is restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            server.addPlayer(player);
            TestHost.runCommand("lantanix refresh");
        } finally {
            System.setErr(standardError);
        }

        assertEquals(List.of("Pack - World - null"), TestHost.progressLines());
        // Both the login and the refresh fail, yet only one message is logged. Splitting with
        // limit -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // occurrences.
        assertEquals(1, log.toString().split("Could not read FTB Quests progress", -1).length - 1);
        assertTrue(log.toString().contains("quest book not loaded"));
    }
}
