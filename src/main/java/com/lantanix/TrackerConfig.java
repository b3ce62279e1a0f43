/*
 * Defines the mod's common config spec of eight options, each read through a static getter; static
 * fields initialise in order, so the spec is built only after every define above it has run.
 * repairConfigFileBeforeLoad reads and rewrites the TOML file directly rather than through the
 * spec, so it only has an effect if it runs before the config is loaded. The menu setters change
 * several values and then call save on just one of them, which writes the whole spec's file;
 * updateFromMenu then asks QuestProgressStorage to rewrite the progress file.
 */
package com.lantanix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class TrackerConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.ConfigValue<String> DATA_ROOT_DIRECTORY = BUILDER
            .comment("Folder for LantaNixData.json, LantaNixProgress.txt and LantaNixPNGs. Empty: nothing is written.")
            .define("DataRootDirectory", "");
    private static final ModConfigSpec.BooleanValue SHOW_ON_WORLD_GEN_MESSAGE = BUILDER
            .comment("Warn in chat when no data folder is set.")
            .define("ShowOnWorldGenMessage", true);
    private static final ModConfigSpec.BooleanValue SHOW_PROGRESS_WITH_TWO_DECIMALS = BUILDER
            .comment("Show the percent with two decimals instead of rounded.")
            .define("ShowProgressWithTwoDecimals", false);
    private static final ModConfigSpec.BooleanValue SHOW_COMPLETED_QUEST_COUNT = BUILDER
            .comment("Add \"(x/y quests completed)\" after the percent.")
            .define("ShowCompletedQuestCount", true);
    private static final ModConfigSpec.BooleanValue DISPLAY_MODPACK_PNGS = BUILDER
            .comment("Show the modpack PNG with each entry.")
            .define("DisplayModpackPngs", true);
    /**
     * These three are plain strings with no check against the listed names, so any text, even a
     * typo, is stored and returned unchanged.
     */
    private static final ModConfigSpec.ConfigValue<String> TRACKER_SORT_MODE = BUILDER
            .comment("Tracker tab sort: CUSTOM, COMPLETION or TITLE.")
            .define("TrackerSortMode", "CUSTOM");
    private static final ModConfigSpec.ConfigValue<String> TRACKER_SORT_DIRECTION = BUILDER
            .comment("Tracker tab sort direction: ASCENDING or DESCENDING.")
            .define("TrackerSortDirection", "ASCENDING");
    private static final ModConfigSpec.ConfigValue<String> TRACKER_TEXT_ALIGNMENT = BUILDER
            .comment("Tracker tab text alignment: LEFT, MIDDLE or RIGHT.")
            .define("TrackerTextAlignment", "MIDDLE");

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * (?m) lets ^ match at each line start; group 1 is the text between the double quotes and
     * cannot contain a quote or line break, so a value with an escaped quote, or a single-quoted
     * one, does not match.
     */
    private static final Pattern DATA_ROOT_LINE = Pattern.compile("(?m)^\\s*DataRootDirectory\\s*=\\s*\"([^\"\\r\\n]*)\"");

    private TrackerConfig() {
    }

    // A Windows path typed into the quoted value ("C:\Users\...") is not valid TOML: escape its backslashes so the file loads with the same folder.
    public static void repairConfigFileBeforeLoad() {
        // Only <modid>-common.toml is handled; when it does not exist yet there is nothing to
        // repair.
        Path configFile = FMLPaths.CONFIGDIR.get().resolve(LantaNix.MODID + "-common.toml");
        if (Files.notExists(configFile)) {
            return;
        }

        try {
            String content = Files.readString(configFile, StandardCharsets.UTF_8);
            Matcher matcher = DATA_ROOT_LINE.matcher(content);
            // Only the first matching line is repaired; with none, the file is left untouched.
            if (!matcher.find()) {
                return;
            }

            // Already escaped backslashes stay as they are, so a good value comes out unchanged.
            String escapedValue = matcher.group(1).replace("\\\\", "\\").replace("\\", "\\\\");
            // Example: C:\Users\me doubles to C:\\Users\\me and is written back; an already
            // escaped C:\\Users\\me first collapses to C:\Users\me, doubles back to the same text
            // and leaves the file alone.
            if (escapedValue.equals(matcher.group(1))) {
                return;
            }
            // The file is rebuilt from the text before and after group 1, so other keys, comments
            // and spacing stay as read.
            Files.writeString(configFile, content.substring(0, matcher.start(1)) + escapedValue + content.substring(matcher.end(1)), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Failures are logged, not rethrown, so startup continues with the file as it is on
            // disk.
            LantaNix.LOGGER.warn("Could not repair {}", configFile, exception);
        }
    }

    public static boolean hasDataRootDirectory() {
        return getDataRootDirectory().isPresent();
    }

    /**
     * Blank or whitespace-only text means no folder; otherwise the trimmed text becomes the path,
     * so "  saves/data " gives saves/data. Path.of throws InvalidPathException for text the file
     * system rejects.
     */
    public static Optional<Path> getDataRootDirectory() {
        String value = getDataRootDirectoryValue().trim();
        return value.isEmpty() ? Optional.empty() : Optional.of(Path.of(value));
    }

    /**
     * Raw and untrimmed, unlike getDataRootDirectory.
     */
    public static String getDataRootDirectoryValue() {
        return DATA_ROOT_DIRECTORY.get();
    }

    public static boolean shouldShowOnWorldGenMessage() {
        return SHOW_ON_WORLD_GEN_MESSAGE.get();
    }

    /**
     * Unlike the plain getters, this also writes the file straight away.
     */
    public static void setShowOnWorldGenMessage(boolean showOnWorldGenMessage) {
        SHOW_ON_WORLD_GEN_MESSAGE.set(showOnWorldGenMessage);
        SHOW_ON_WORLD_GEN_MESSAGE.save();
    }

    public static boolean shouldShowProgressWithTwoDecimals() {
        return SHOW_PROGRESS_WITH_TWO_DECIMALS.get();
    }

    public static boolean shouldShowCompletedQuestCount() {
        return SHOW_COMPLETED_QUEST_COUNT.get();
    }

    public static boolean shouldDisplayModpackPngs() {
        return DISPLAY_MODPACK_PNGS.get();
    }

    public static String getTrackerSortModeValue() {
        return TRACKER_SORT_MODE.get();
    }

    public static String getTrackerSortDirectionValue() {
        return TRACKER_SORT_DIRECTION.get();
    }

    public static String getTrackerTextAlignmentValue() {
        return TRACKER_TEXT_ALIGNMENT.get();
    }

    // Saves the Config tab, then rewrites the progress text with the new options (creating the data folder's files first).
    public static void updateFromMenu(String dataRootDirectory, boolean showOnWorldGenMessage, boolean showProgressWithTwoDecimals, boolean showCompletedQuestCount, boolean displayModpackPngs) {
        // Stored as given with no trimming; getDataRootDirectory trims when reading.
        DATA_ROOT_DIRECTORY.set(dataRootDirectory);
        SHOW_ON_WORLD_GEN_MESSAGE.set(showOnWorldGenMessage);
        SHOW_PROGRESS_WITH_TWO_DECIMALS.set(showProgressWithTwoDecimals);
        SHOW_COMPLETED_QUEST_COUNT.set(showCompletedQuestCount);
        DISPLAY_MODPACK_PNGS.set(displayModpackPngs);
        DATA_ROOT_DIRECTORY.save();
        QuestProgressStorage.renderProgressFile();
    }

    public static void updateTrackerSort(String sortMode, String sortDirection, String textAlignment) {
        TRACKER_SORT_MODE.set(sortMode);
        TRACKER_SORT_DIRECTION.set(sortDirection);
        TRACKER_TEXT_ALIGNMENT.set(textAlignment);
        TRACKER_SORT_MODE.save();
    }
}
