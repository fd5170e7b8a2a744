package com.github.renvavex.mybans;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server, which loads MyBans from plugin.yml, in a fresh folder.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    
    Server start() throws Exception {
        return new Server(dir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
    }
    
    // Types the lines at a newly started server's console and returns all it printed.
    String run(String... lines) throws Exception {
        Server server = start();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
    
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
