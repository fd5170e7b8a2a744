/*
 * Checks the file-backed ban store end to end through the console server: logins are refused or
 * let in according to bans.yml, the commands write that file, and bad arguments print usage and
 * store nothing. Some tests write bans.yml by hand; others make bans by command and read the YAML
 * back.
 */
package com.github.renvavex.mybans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The file store: bans.yml in plugins/MyBans.
 */
class MyBansTest extends ServerTest {

    Path bans() {
        return dir.resolve("plugins/MyBans/bans.yml");
    }
    
    void writeBan(String name, long expires) throws Exception {
        Files.createDirectories(bans().getParent());
        // Puts one ban under bans.<uuid> with message and expires, the keys the tempban test reads
        // back; expires is in epoch milliseconds, and 0 is what /ban stores.
        Files.writeString(bans(), "bans:\n  " + uuid(name) + ":\n    message: griefing\n    expires: " + expires + "\n");
    }
    
    @Test
    void bannedPlayerIsRefusedWithReason() throws Exception {
        writeBan("Steve", 0);
        assertTrue(run("join Steve").contains("Steve was refused: griefing"));
    }
    
    @Test
    void expiredBanLetsPlayerInAndLeavesBansYml() throws Exception {
        // An expiry of 1000 ms after the epoch is long past, so the join passes, and the store
        // must also drop the entry from the file.
        writeBan("Steve", 1000);
        assertTrue(run("join Steve").contains("Steve joined the game"));
        assertFalse(Files.readString(bans()).contains(uuid("Steve").toString()));
    }
    
    @Test
    void playerWithoutBanJoins() throws Exception {
        assertTrue(run("join Alex").contains("Alex joined the game"));
    }
    
    @Test
    void banRefusesLogin() throws Exception {
        assertTrue(run("ban Steve griefing", "join Steve").contains("Steve was refused: griefing"));
    }
    
    @Test
    void unbanLetsPlayerIn() throws Exception {
        assertTrue(run("ban Steve griefing", "unban Steve", "join Steve").contains("Steve joined the game"));
    }
    
    @Test
    void tempbanByPlayerKicksAndStoresExpiry() throws Exception {
        // Steve must be online to type the command, and Alex must be online to be kicked.
        String out = run("join Alex", "join Steve", "Steve: tempban Alex 1h spamming");
        assertTrue(out.contains("Alex was kicked: spamming"));
        YamlConfiguration stored = YamlConfiguration.loadConfiguration(bans().toFile());
        assertEquals("spamming", stored.getString("bans." + uuid("Alex") + ".message"));
        long expires = stored.getLong("bans." + uuid("Alex") + ".expires", 0);
        // A 1h tempban ends about 3,600,000 ms after now; the minute of slack covers the time
        // between the command and this check.
        assertTrue(Math.abs(expires - System.currentTimeMillis() - 60 * 60 * 1000) < 60 * 1000);
    }
    
    @Test
    void badArgumentsShowUsageAndStoreNothing() throws Exception {
        // 'soon' fails the duration pattern and a bare 'ban' has no player, so both return false
        // and print plugin.yml's usage.
        String out = run("tempban Alex soon", "ban");
        assertTrue(out.contains("/tempban <player> <duration> [reason...]"));
        assertTrue(out.contains("/ban <player> [reason...]"));
        assertFalse(Files.exists(bans()));
    }
    
    @Test
    void banWithoutReasonGivesDefaultReason() throws Exception {
        String out = run("ban Steve", "tempban Alex 10m", "join Steve", "join Alex");
        assertTrue(out.contains("Steve was refused: You have been banned!"));
        assertTrue(out.contains("Alex was refused: You have been temporarily banned!"));
    }
}
