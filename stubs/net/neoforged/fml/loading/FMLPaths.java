// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game directory comes from the system property magicalchalk.gameDir (default "run"). */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public static final String GAME_DIR_PROPERTY = "magicalchalk.gameDir";

    public Path get() {
        Path gameDir = Path.of(System.getProperty(GAME_DIR_PROPERTY, "run")).toAbsolutePath().normalize();
        Path path = this == GAMEDIR ? gameDir : gameDir.resolve("config");
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
