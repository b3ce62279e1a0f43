/*
 * Works out a display name for the running modpack once per process and keeps it for later calls.
 * The sources are tried in a fixed order: two JVM system properties, a "name" field in
 * manifest.json and then minecraftinstance.json in the game directory, a name= line in
 * instance.cfg in the game directory and then its parent, and finally the game directory's own
 * folder name. The first non-blank, trimmed value wins, and "Unknown Modpack" is used when every
 * source comes up empty. Each reader reports failure as an empty Optional, so one bad file never
 * stops the chain.
 */
package com.lantanix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public final class ModpackNameResolver {
    /**
     * Holds the resolved name. It is null only until the first resolve call finishes, and after
     * that it never changes, even if the files on disk change.
     */
    private static String cachedName;

    private ModpackNameResolver() {
    }

    /**
     * Synchronized so that concurrent first calls cannot race on cachedName; every later call
     * returns the cached value without touching the disk.
     */
    public static synchronized String resolve() {
        if (cachedName != null) {
            return cachedName;
        }

        Path gameDir = FMLPaths.GAMEDIR.get();
        // Java evaluates all seven arguments before firstPresent runs, so every file is read even
        // when a system property is set; the argument order alone decides priority.
        cachedName = firstPresent(
                readSystemProperty("modpack.name"),
                readSystemProperty("minecraft.modpack.name"),
                readJsonName(gameDir.resolve("manifest.json")),
                readJsonName(gameDir.resolve("minecraftinstance.json")),
                readInstanceCfgName(gameDir.resolve("instance.cfg")),
                readInstanceCfgName(gameDir.getParent() == null ? null : gameDir.getParent().resolve("instance.cfg")),
                nameFromGameDir(gameDir)
        ).orElse("Unknown Modpack");

        return cachedName;
    }

    /**
     * Declaring this SafeVarargs is sound because the varargs array is only read, never stored or
     * written.
     */
    @SafeVarargs
    private static Optional<String> firstPresent(Optional<String>... values) {
        for (Optional<String> value : values) {
            if (value.isPresent()) {
                return value;
            }
        }

        return Optional.empty();
    }

    private static Optional<String> readSystemProperty(String key) {
        return cleanName(System.getProperty(key));
    }

    /**
     * A "name" value that is not a string, such as an object or JSON null, makes getAsString
     * throw; the RuntimeException catch turns that into a debug log and an empty result.
     */
    private static Optional<String> readJsonName(Path path) {
        if (path == null || Files.notExists(path)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || !root.isJsonObject()) {
                return Optional.empty();
            }

            JsonObject object = root.getAsJsonObject();
            if (object.has("name")) {
                return cleanName(object.get("name").getAsString());
            }
        } catch (RuntimeException | IOException exception) {
            LantaNix.LOGGER.debug("Could not read modpack name from {}", path, exception);
        }

        return Optional.empty();
    }

    private static Optional<String> readInstanceCfgName(Path path) {
        if (path == null || Files.notExists(path)) {
            return Optional.empty();
        }

        // Files.lines reads lazily, so decoding errors surface during the stream as
        // UncheckedIOException, which is why that type is caught too. For example, the line "
        // name=  My Pack " trims to "name=  My Pack" and yields "My Pack". A blank name= line is
        // skipped, so a later name= line can still match.
        try (Stream<String> lines = Files.lines(path, StandardCharsets.UTF_8)) {
            return lines
                    .map(String::trim)
                    .filter(line -> line.startsWith("name="))
                    .map(line -> line.substring("name=".length()))
                    .map(ModpackNameResolver::cleanName)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .findFirst();
        } catch (IOException | UncheckedIOException exception) {
            LantaNix.LOGGER.debug("Could not read modpack name from {}", path, exception);
            return Optional.empty();
        }
    }

    /**
     * A launcher's nested .minecraft or minecraft folder says nothing about the pack, so its
     * parent is used instead. For example, /Packs/Skyblock/.minecraft gives "Skyblock" and
     * /games/MyPack gives "MyPack"; a root path has no file name and yields empty.
     */
    private static Optional<String> nameFromGameDir(Path gameDir) {
        Path candidate = gameDir;
        Path fileName = candidate.getFileName();
        if (fileName != null) {
            String directoryName = fileName.toString();
            if ((directoryName.equalsIgnoreCase(".minecraft") || directoryName.equalsIgnoreCase("minecraft"))
                    && candidate.getParent() != null) {
                candidate = candidate.getParent();
            }
        }

        Path candidateName = candidate.getFileName();
        return candidateName == null ? Optional.empty() : cleanName(candidateName.toString());
    }

    /**
     * Shared normalizer: null and whitespace-only strings become empty, and any other value is
     * returned trimmed.
     */
    private static Optional<String> cleanName(String value) {
        if (value == null) {
            return Optional.empty();
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? Optional.empty() : Optional.of(trimmed);
    }
}
