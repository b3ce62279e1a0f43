/*
 * Makes sure a PNG image of the modpack exists in a storage folder supplied by
 * QuestProgressStorage, named after the sanitized modpack name. When the file is missing, sources
 * are tried in order: a profile image path listed in minecraftinstance.json, fixed icon, pack and
 * server-icon file names in the game directory and then its parent, a file in craftpresence/icons
 * whose letters and digits match the modpack name, and last a thumbnail URL from the same JSON,
 * downloaded over HTTP. Non-PNG images are decoded and re-encoded as PNG. The async variant does
 * the same work on the default async executor and then records the path with QuestProgressStorage.
 */
package com.lantanix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.neoforged.fml.loading.FMLPaths;

public final class ModpackPngManager {
    /**
     * Search order inside one folder: all PNG names come before JPG and JPEG names, so pack.png
     * wins over icon.jpg in the same folder.
     */
    private static final List<String> SOURCE_FILE_NAMES = List.of(
            "icon.png",
            "pack.png",
            "server-icon.png",
            "icon.jpg",
            "pack.jpg",
            "server-icon.jpg",
            "icon.jpeg",
            "pack.jpeg",
            "server-icon.jpeg"
    );

    private ModpackPngManager() {
    }

    public static Optional<Path> ensureModpackPngExists() {
        return ensureModpackPngExists(ModpackNameResolver.resolve());
    }

    /**
     * If the target file already exists it is returned at once, without checking for a newer
     * source. The result is empty when there is no storage folder, no source is found, or every
     * attempt fails.
     */
    public static Optional<Path> ensureModpackPngExists(String modpackName) {
        Optional<Path> directory = QuestProgressStorage.getPngDirectoryPath();
        if (directory.isEmpty()) {
            return Optional.empty();
        }

        Path targetPath = getTargetPngPath(directory.get(), modpackName);
        try {
            // The folder must exist before the copy or ImageIO.write calls, because those calls do
            // not create parent folders.
            Files.createDirectories(directory.get());
            if (Files.exists(targetPath)) {
                return Optional.of(targetPath);
            }

            // Local files are tried before any network request, so the download only happens when
            // no usable file is found on disk.
            Optional<Path> sourcePath = findLocalModpackImageSource(modpackName);
            if (sourcePath.isPresent()) {
                copyImageAsPng(sourcePath.get(), targetPath);
                return Optional.of(targetPath);
            }

            Optional<String> thumbnailUrl = findCurseForgeThumbnailUrl();
            if (thumbnailUrl.isPresent() && downloadImageAsPng(thumbnailUrl.get(), targetPath)) {
                return Optional.of(targetPath);
            }
        } catch (IOException exception) {
            LantaNix.LOGGER.warn("Could not copy modpack PNG to {}", targetPath, exception);
            // After an IOException the target is reported only if a file now exists at that path.
            return Files.exists(targetPath) ? Optional.of(targetPath) : Optional.empty();
        }

        return Optional.empty();
    }

    public static CompletableFuture<Optional<Path>> ensureModpackPngExistsAsync() {
        return ensureModpackPngExistsAsync(ModpackNameResolver.resolve());
    }

    /**
     * The thenApply step runs only after the lookup completes, and it registers the path only when
     * one was found; an empty result is passed through unchanged.
     */
    public static CompletableFuture<Optional<Path>> ensureModpackPngExistsAsync(String modpackName) {
        return CompletableFuture.supplyAsync(() -> ensureModpackPngExists(modpackName)).thenApply(path -> {
            path.ifPresent(existingPath -> QuestProgressStorage.setPngForModpack(modpackName, existingPath));
            return path;
        });
    }

    public static Optional<Path> getExistingModpackPngPath() {
        return getExistingModpackPngPath(ModpackNameResolver.resolve());
    }

    /**
     * This only looks the file up and never creates it; it uses the same name rule as
     * ensureModpackPngExists, so both agree on the path.
     */
    public static Optional<Path> getExistingModpackPngPath(String modpackName) {
        Optional<Path> directory = QuestProgressStorage.getPngDirectoryPath();
        if (directory.isEmpty()) {
            return Optional.empty();
        }

        Path targetPath = getTargetPngPath(directory.get(), modpackName);
        return Files.exists(targetPath) ? Optional.of(targetPath) : Optional.empty();
    }

    private static Optional<Path> findLocalModpackImageSource(String modpackName) {
        Path gameDir = FMLPaths.GAMEDIR.get();
        for (Path minecraftInstanceJsonPath : minecraftInstanceJsonPaths(gameDir)) {
            Optional<Path> profileImagePath = findProfileImagePath(minecraftInstanceJsonPath);
            if (profileImagePath.isPresent()) {
                return profileImagePath;
            }
        }

        // When the game directory has no parent, the list holds the game directory twice, and the
        // second pass just repeats the same checks.
        for (Path directory : List.of(gameDir, gameDir.getParent() == null ? gameDir : gameDir.getParent())) {
            for (String fileName : SOURCE_FILE_NAMES) {
                Path candidate = directory.resolve(fileName);
                if (Files.isRegularFile(candidate)) {
                    return Optional.of(candidate);
                }
            }
        }

        return findCraftPresenceIconPath(gameDir, modpackName);
    }

    /**
     * Names are compared after removing extensions, case and punctuation. For example, modpack
     * "All The Mods 9" becomes "allthemods9", and file "All-The-Mods-9.PNG" strips to
     * "All-The-Mods-9", which also becomes "allthemods9", so they match. Which match wins depends
     * on the order in which the folder is listed.
     */
    private static Optional<Path> findCraftPresenceIconPath(Path gameDir, String modpackName) {
        Path iconsDirectory = gameDir.resolve("craftpresence").resolve("icons");
        if (!Files.isDirectory(iconsDirectory)) {
            return Optional.empty();
        }

        String normalizedModpackName = normalizeImageName(modpackName);
        // A name with no letters or digits normalizes to "". Without this check it would match a
        // file such as ".png", which also normalizes to "".
        if (normalizedModpackName.isEmpty()) {
            return Optional.empty();
        }

        try (Stream<Path> paths = Files.list(iconsDirectory)) {
            return paths
                    .filter(candidate -> Files.isRegularFile(candidate))
                    .filter(ModpackPngManager::isSupportedImageFile)
                    .filter(path -> normalizeImageName(stripImageExtension(path.getFileName().toString()))
                            .equals(normalizedModpackName))
                    .findFirst();
        } catch (IOException exception) {
            LantaNix.LOGGER.debug("Could not search CraftPresence icons in {}", iconsDirectory, exception);
            return Optional.empty();
        }
    }

    /**
     * A top-level profileImagePath takes precedence over the one inside installedModpack. A
     * relative path is resolved against the folder holding the JSON, and the result must be an
     * existing regular file.
     */
    private static Optional<Path> findProfileImagePath(Path minecraftInstanceJsonPath) {
        if (Files.notExists(minecraftInstanceJsonPath)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(minecraftInstanceJsonPath, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || !root.isJsonObject()) {
                return Optional.empty();
            }

            JsonObject object = root.getAsJsonObject();
            Optional<String> profileImagePath = readString(object, "profileImagePath");
            if (profileImagePath.isEmpty() && object.has("installedModpack") && object.get("installedModpack").isJsonObject()) {
                profileImagePath = readString(object.getAsJsonObject("installedModpack"), "profileImagePath");
            }

            if (profileImagePath.isEmpty()) {
                return Optional.empty();
            }

            Path path = Path.of(profileImagePath.get());
            if (!path.isAbsolute()) {
                path = minecraftInstanceJsonPath.getParent().resolve(path);
            }

            return Files.isRegularFile(path) ? Optional.of(path) : Optional.empty();
        } catch (RuntimeException | IOException exception) {
            LantaNix.LOGGER.debug("Could not read CurseForge profile image from {}", minecraftInstanceJsonPath, exception);
            return Optional.empty();
        }
    }

    private static Optional<String> findCurseForgeThumbnailUrl() {
        for (Path minecraftInstanceJsonPath : minecraftInstanceJsonPaths(FMLPaths.GAMEDIR.get())) {
            Optional<String> thumbnailUrl = findCurseForgeThumbnailUrl(minecraftInstanceJsonPath);
            if (thumbnailUrl.isPresent()) {
                return thumbnailUrl;
            }
        }

        return Optional.empty();
    }

    /**
     * Uses the same precedence as findProfileImagePath: a top-level thumbnailUrl first, then the
     * one inside installedModpack.
     */
    private static Optional<String> findCurseForgeThumbnailUrl(Path minecraftInstanceJsonPath) {
        if (Files.notExists(minecraftInstanceJsonPath)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(minecraftInstanceJsonPath, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || !root.isJsonObject()) {
                return Optional.empty();
            }

            JsonObject object = root.getAsJsonObject();
            Optional<String> topLevelThumbnail = readString(object, "thumbnailUrl");
            if (topLevelThumbnail.isPresent()) {
                return topLevelThumbnail;
            }

            if (object.has("installedModpack") && object.get("installedModpack").isJsonObject()) {
                return readString(object.getAsJsonObject("installedModpack"), "thumbnailUrl");
            }
        } catch (RuntimeException | IOException exception) {
            LantaNix.LOGGER.debug("Could not read CurseForge thumbnail URL from {}", minecraftInstanceJsonPath, exception);
        }

        return Optional.empty();
    }

    /**
     * For example, a game directory of /a/b gives [/a/b/minecraftinstance.json,
     * /a/minecraftinstance.json], so the game directory is always checked first.
     */
    private static List<Path> minecraftInstanceJsonPaths(Path gameDir) {
        Path path = gameDir.resolve("minecraftinstance.json");
        Path parent = gameDir.getParent();
        if (parent == null) {
            return List.of(path);
        }

        Path parentPath = parent.resolve("minecraftinstance.json");
        return path.equals(parentPath) ? List.of(path) : List.of(path, parentPath);
    }

    /**
     * A missing key, JSON null or blank string all give empty. Unlike cleanName, a non-blank value
     * is returned untrimmed. A non-primitive value makes getAsString throw, which the callers
     * catch as a RuntimeException.
     */
    private static Optional<String> readString(JsonObject object, String key) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return Optional.empty();
        }

        String value = object.get(key).getAsString();
        return value == null || value.isBlank() ? Optional.empty() : Optional.of(value);
    }

    /**
     * A .png source is copied byte for byte with its attributes; Files.copy fails with
     * FileAlreadyExistsException, an IOException, if the target already exists. Other formats are
     * decoded, and ImageIO.read returns null for a format it cannot read, which becomes an
     * IOException here.
     */
    private static void copyImageAsPng(Path sourcePath, Path targetPath) throws IOException {
        if (sourcePath.getFileName().toString().toLowerCase().endsWith(".png")) {
            Files.copy(sourcePath, targetPath, StandardCopyOption.COPY_ATTRIBUTES);
            return;
        }

        BufferedImage image = ImageIO.read(sourcePath.toFile());
        if (image == null) {
            throw new IOException("Unsupported image format: " + sourcePath);
        }

        ImageIO.write(image, "png", targetPath.toFile());
    }

    /**
     * Waits up to 4 seconds to connect and 8 seconds per read. An HTTP error status makes
     * getInputStream throw an IOException, and a malformed or relative URL throws
     * IllegalArgumentException; both are logged and give false.
     */
    private static boolean downloadImageAsPng(String imageUrl, Path targetPath) {
        try {
            URL url = URI.create(imageUrl).toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", "LantaNix");
            try (InputStream inputStream = connection.getInputStream()) {
                BufferedImage image = ImageIO.read(inputStream);
                if (image == null) {
                    return false;
                }

                ImageIO.write(image, "png", targetPath.toFile());
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IllegalArgumentException | IOException exception) {
            LantaNix.LOGGER.debug("Could not download modpack thumbnail from {}", imageUrl, exception);
            return false;
        }
    }

    /**
     * For example, "Create: Above & Beyond" becomes "Create_ Above _ Beyond.png".
     */
    private static Path getTargetPngPath(Path directory, String modpackName) {
        return directory.resolve(sanitizeFileName(modpackName) + ".png");
    }

    private static boolean isSupportedImageFile(Path path) {
        String fileName = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg");
    }

    /**
     * ".png" and ".jpg" are both four characters long, so one length serves both. For example,
     * "Pack.JPEG" gives "Pack" and "Icon.jpg" gives "Icon"; any other name is returned unchanged.
     */
    private static String stripImageExtension(String fileName) {
        String lowerCaseFileName = fileName.toLowerCase(Locale.ROOT);
        if (lowerCaseFileName.endsWith(".jpeg")) {
            return fileName.substring(0, fileName.length() - ".jpeg".length());
        }

        if (lowerCaseFileName.endsWith(".png") || lowerCaseFileName.endsWith(".jpg")) {
            return fileName.substring(0, fileName.length() - ".png".length());
        }

        return fileName;
    }

    /**
     * Lowercases the value and drops everything that is not a letter or digit. For example,
     * "Dawn-Craft 2" becomes "dawncraft2".
     */
    private static String normalizeImageName(String value) {
        String lowerCaseValue = value.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lowerCaseValue.length());
        for (int index = 0; index < lowerCaseValue.length(); index++) {
            char character = lowerCaseValue.charAt(index);
            if (Character.isLetterOrDigit(character)) {
                builder.append(character);
            }
        }

        return builder.toString();
    }

    /**
     * Replaces each character outside the allowed set with an underscore, one for one, so the
     * output has the same length as the input.
     */
    private static String sanitizeFileName(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            builder.append(isSafeFileNameCharacter(character) ? character : '_');
        }

        return builder.toString();
    }

    /**
     * Character.isLetterOrDigit also accepts non-ASCII letters and digits, so accented or
     * non-Latin pack names keep those characters in the file name.
     */
    private static boolean isSafeFileNameCharacter(char character) {
        return Character.isLetterOrDigit(character)
                || character == ' '
                || character == '-'
                || character == '_'
                || character == '.';
    }
}
