/*
 * Runs the plug-in with storage: mysql against a local database and checks three things: bans and
 * unbans round-trip, an online banner is written to a users table, and a store that cannot be set
 * up or reached refuses logins and warns the banner. Each test writes config.yml before the server
 * starts, and random names keep rows from earlier runs out of the results.
 */
package com.github.renvavex.mybans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * storage: mysql against the MariaDB server at localhost that .ci/run prepares.
 */
class MySQLBanDatabaseTest extends ServerTest {

    void configure(int port, String database) throws Exception {
        Path config = dir.resolve("plugins/MyBans/config.yml");
        Files.createDirectories(config.getParent());
        // Written before start, so saveDefaultConfig finds a config.yml and leaves it alone.
        Files.writeString(config, "storage: mysql\nmysql:\n  hostname: localhost\n  port: " + port + "\n  password: mybans\n  database: " + database + "\n");
    }
    
    // A new name each run, so no rows of an earlier run count.
    static String fresh() {
        return "P" + UUID.randomUUID().toString().substring(0, 8);
    }
    
    @Test
    void consoleBanRefusesLoginAndUnbanLetsIn() throws Exception {
        configure(3306, "mybans");
        String name = fresh();
        String reason = "griefing the spawn, then griefing it again after being warned twice"; // over 60 characters
        String out = run("ban " + name + " " + reason, "join " + name, "unban " + name, "join " + name);
        // The refusal and the admission must be consecutive lines, so the unban took effect before
        // the second join.
        assertTrue(out.contains(name + " was refused: " + reason + "\n" + name + " joined the game"));
    }
    
    @Test
    void databaseThatCantBeSetUpRefusesLogins() throws Exception {
        // The user may connect to it but not make tables there.
        configure(3306, "information_schema");
        // The unusable store turns the join away with a generic error rather than letting it
        // through.
        assertTrue(run("join Steve").contains("Steve was refused: An error has occured. Please try again later."));
    }
    
    @Test
    void banByOnlinePlayerIsStored() throws Exception {
        configure(3306, "mybans");
        String banner = fresh();
        String name = fresh();
        assertTrue(run("join " + banner, banner + ": ban " + name + " spam", "join " + name).contains(name + " was refused: spam"));
        // Reads the table directly: the banner's offline-mode UUID must appear exactly once.
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/mybans", "mybans", "mybans");
                PreparedStatement users = db.prepareStatement("SELECT COUNT(*) FROM `users` WHERE `UUID` = ?")) {
            users.setString(1, uuid(banner).toString());
            ResultSet result = users.executeQuery();
            assertTrue(result.next() && result.getInt(1) == 1);
        }
    }
    
    @Test
    void unreachableDatabaseRefusesLoginsAndTellsBanner() throws Exception {
        int port;
        // Port 0 gets a free port from the system; the socket closes at once, so nothing should be
        // listening there when the plug-in connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        configure(port, "mybans");
        // Started directly instead of through run, so the test keeps the Server and can issue a
        // command from a player who never joined.
        Server server = start();
        server.run("join Steve");
        // Nobody gets in, so the banner is a player who was online before.
        Player alex = new Player("Alex", uuid("Alex"), new PrintStream(output, true), new HashMap<>());
        PluginCommand ban = server.getPluginCommand("ban");
        // Calls the executor itself because run accepts typed commands only from online players.
        ban.executor.onCommand(alex, ban, "ban", new String[] {"Steve"});
        String out = output.toString();
        assertTrue(out.contains("Steve was refused: An error has occured. Please try again later."));
        assertTrue(out.contains("to Alex: \u00A7cIMPORTANT: Can't connect to database to save ban. Contact server administrator."));
    }
}
