/*
 * Checks where ensureModpackPngExists gets the modpack image for a name: a thumbnail URL in
 * minecraftinstance.json, an icon under craftpresence/icons, a JPEG in the game folder, or a
 * profileImagePath. Each source gets a distinct image width, so widthOf shows which file was
 * copied. Each step asks under a new name.
 */
package com.lantanix;

import static com.lantanix.TestHost.gameDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModpackPngManagerTest {
    @TempDir
    Path tempDir;

    @Test
    void pngComesFromTheProfileAnIconCraftPresenceOrTheThumbnail() throws Exception {
        TestHost.start(tempDir, TestHost.dataFolderConfig(tempDir));
        Path instanceJson = gameDir.resolve("minecraftinstance.json");
        // With no image source at all, the result is empty rather than an exception.
        assertEquals(Optional.empty(), ModpackPngManager.ensureModpackPngExists("None"));

        byte[] thumbnail = pngBytes(3);
        // A loopback HTTP server on a free port (port 0) serves a 3-pixel PNG as the thumbnail.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, thumbnail.length);
            exchange.getResponseBody().write(thumbnail);
            exchange.close();
        });
        http.start();
        try {
            Files.writeString(instanceJson, "{\"installedModpack\": {\"thumbnailUrl\": \"http://127.0.0.1:" + http.getAddress().getPort() + "/thumb.png\"}}");
            assertEquals(3, widthOf(ModpackPngManager.ensureModpackPngExists("Thumb")));
        } finally {
            http.stop(0);
        }

        // The test expects "The Pack" to match the icon file the-pack.png.
        writeImage(gameDir.resolve("craftpresence/icons/the-pack.png"), "png", 5);
        assertEquals(5, widthOf(ModpackPngManager.ensureModpackPngExists("The Pack")));

        writeImage(gameDir.resolve("pack.jpg"), "jpg", 6);
        Optional<Path> converted = ModpackPngManager.ensureModpackPngExists("Jpeg Pack");
        assertEquals(6, widthOf(converted));
        // Bytes 1 to 3 of every PNG file are the ASCII "PNG" of its signature, which proves the
        // JPEG was re-encoded as PNG.
        assertEquals("PNG", new String(Files.readAllBytes(converted.get()), 1, 3));

        writeImage(gameDir.resolve("profile/art.png"), "png", 7);
        // The profile image path is resolved relative to the game folder.
        Files.writeString(instanceJson, "{\"profileImagePath\": \"profile/art.png\"}");
        assertEquals(7, widthOf(ModpackPngManager.ensureModpackPngExists("Profile Pack")));
    }

    private static void writeImage(Path file, String format, int size) throws IOException {
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), format, file.toFile());
    }

    private static byte[] pngBytes(int size) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * Asserting presence first makes an empty result fail as an assertion rather than inside
     * get().
     */
    private static int widthOf(Optional<Path> png) throws IOException {
        assertTrue(png.isPresent());
        return ImageIO.read(png.get().toFile()).getWidth();
    }
}
