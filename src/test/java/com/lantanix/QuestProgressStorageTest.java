/*
 * Tests QuestProgressStorage directly, without player events: custom ordering, import of a legacy
 * text file line by line, handling of an unreadable data file, and which PNG a record line is
 * tagged with. Records are added through updateRecord and checked through the rendered text file
 * and the JSON records.
 */
package com.lantanix;

import static com.lantanix.TestHost.dataDir;
import static com.lantanix.TestHost.progressLines;
import static com.lantanix.TestHost.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestProgressStorageTest {
    @TempDir
    Path tempDir;

    @Test
    void customOrderPutsUnlistedRecordsAfterTheListedOnes() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir));
        for (String world : List.of("A", "B", "C")) {
            // An unsupported snapshot renders its progress as "null".
            QuestProgressStorage.updateRecord("Pack", world, QuestProgressSnapshot.unsupported());
        }

        // Only C and A are listed, so B, which is unlisted, follows them.
        QuestProgressStorage.applyCustomOrder(List.of(record(2).get("key").getAsString(), record(0).get("key").getAsString()));

        assertEquals(List.of("Pack - C - null", "Pack - A - null", "Pack - B - null"), progressLines());
    }

    @Test
    void legacyLinesAreImportedByTheirForm() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir));
        // This existing record keeps its 1/1, even though the legacy file holds a 0/9 line for the
        // same modpack and world.
        QuestProgressStorage.updateRecord("Kept", "World", QuestProgressSnapshot.of("FTB Quests", 1, 1));
        Path legacyFile = tempDir.resolve("old.txt");
        // The legacy lines cover a bracketed PNG prefix, a not-installed message, a literal null,
        // free text with a percentage, an empty line, and a line with only two parts.
        Files.write(legacyFile, List.of(
                "Kept - World - 0% Completed (0/9 quests completed)",
                "[icon.png] - Icons - W - 50% Completed (2/4 quests completed)",
                "Missing - W - FTB Quests not installed",
                "Nulls - W - null",
                "Free - W - about 12.5% done",
                "",
                "Two - parts"));

        QuestProgressStorage.importLegacyProgressFile(legacyFile);

        // The empty line and the two-part line are dropped, the not-installed message becomes
        // null, and the free text is kept word for word.
        assertEquals(List.of(
                "Kept - World - 100% Completed (1/1 quests completed)",
                "Icons - W - 50% Completed (2/4 quests completed)",
                "Missing - W - null",
                "Nulls - W - null",
                "Free - W - about 12.5% done"), progressLines());
        // The bracket survives as pngFileName even though the line renders without it, because
        // dataFolderConfig turns PNG display off.
        assertEquals("icon.png", record(1).get("pngFileName").getAsString());
        // The percentage is parsed out of the free text: "about 12.5% done" gives 12.5.
        assertEquals(12.5D, QuestProgressStorage.getRenderedEntries().get(4).completionPercentage());
    }

    @Test
    void corruptDataFileIsReportedAndNotOverwritten() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir));
        Files.createDirectories(dataDir);
        Path dataFile = dataDir.resolve(QuestProgressStorage.DATA_FILE_NAME);
        // The JSON is cut off mid-string, so it cannot be parsed.
        Files.writeString(dataFile, "{ \"records\": [ { \"key\": \"Saved");

        // Instead of the records, a single error line is rendered.
        assertEquals("Could not read LantaNix data.", QuestProgressStorage.getRenderedEntries().get(0).line());
        QuestProgressStorage.updateRecord("Pack", "World", QuestProgressSnapshot.unsupported());
        // A later update must leave the unreadable file byte for byte as it was.
        assertEquals("{ \"records\": [ { \"key\": \"Saved", Files.readString(dataFile));
    }

    @Test
    void recordPngIsFoundByExactSanitizedOrNormalizedName() throws Exception {
        // No DisplayModpackPngs line here, so lines carry their PNG prefix.
        TestHost.start(tempDir, "DataRootDirectory = \"" + tempDir.resolve("Pack/data") + "\"\n");
        Path legacyFile = tempDir.resolve("old.txt");
        Files.writeString(legacyFile, "[chosen.png] - Exact - W - null\n");
        QuestProgressStorage.importLegacyProgressFile(legacyFile);
        // "A:B" is expected to match A_B.png, and "Cool Pack" to match "cool pack.png". The
        // imported record keeps its exact chosen file.
        QuestProgressStorage.updateRecord("A:B", "W", QuestProgressSnapshot.unsupported());
        QuestProgressStorage.updateRecord("Cool Pack", "W", QuestProgressSnapshot.unsupported());
        for (String fileName : List.of("chosen.png", "A_B.png", "cool pack.png")) {
            // The PNG folder already exists at this point, created by the earlier writes;
            // Files.write would fail otherwise.
            Files.write(dataDir.resolve(QuestProgressStorage.PNG_DIRECTORY_NAME).resolve(fileName), new byte[] { 1 });
        }

        // Rendering again picks up the PNG files added after the records were written.
        QuestProgressStorage.renderProgressFile();

        assertEquals(List.of(
                "[chosen.png] - Exact - W - null",
                "[A_B.png] - A:B - W - null",
                "[cool pack.png] - Cool Pack - W - null"), progressLines());
    }
}
