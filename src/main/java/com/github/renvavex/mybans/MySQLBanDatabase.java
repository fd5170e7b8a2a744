/*
 * Stores bans in MySQL in two tables: users maps each player UUID, or the literal "CONSOLE", to a
 * numeric id, and bans holds rows that point at bannee and banner ids with a reason, an Expired
 * flag and an Expires time in milliseconds, where 0 means never. openConnection connects lazily
 * using the plugin config, creates the tables and prepares the shared statements. Every public
 * method calls it first, so a closed connection is reopened on the next call. The shared prepared
 * statements are only used inside synchronized(this). When the database can't be reached, ban
 * checks answer "banned", reason lookups give a generic error text, and unbanning only marks rows
 * expired.
 */
package com.github.renvavex.mybans;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MySQLBanDatabase implements IBanDatabase {

    private MyBans plugin;
    private Connection dbcon;
    
    /**
     * Created by openConnection and bound to dbcon. They are usable only after openConnection has
     * returned true.
     */
    private PreparedStatement isPlayerBanned;
    private PreparedStatement playerBanReason;
    private PreparedStatement unbanPlayer;
    
    public MySQLBanDatabase(MyBans plugin) {
        this.plugin = plugin;
        // The first connection attempt happens here. A failure is only logged, because every later
        // call tries again.
        if (!openConnection()) {
            plugin.getLogger().log(Level.SEVERE, "==== IMPORTANT ====");
            plugin.getLogger().log(Level.SEVERE, "MyBans is unable to connect to the MySQL database required.");
            plugin.getLogger().log(Level.SEVERE, "This potentially means that ALL players may not be allowed to connect.");
        }
    }
    
    /**
     * Requests a MySQL connection, opening a new one if necessary.
     * It also creates the necessary tables if they don't already exist.
     * 
     * @return True if a connection could be established, false otherwise.
     */
    public boolean openConnection() {
        // Kept in dbcon only once its tables and statements are ready.
        Connection con = null;
        try {
            // Cheap check first, so reading settings is skipped when a connection is already open.
            synchronized (this) {
                if (dbcon != null && !dbcon.isClosed())
                    return true;
            }
            
            // Pull connection information out of settings.
            String hostname = plugin.getConfig().getString("mysql.hostname", "localhost");
            String username = plugin.getConfig().getString("mysql.username", "mybans");
            // There is no default, so an unset password is passed on as null.
            String password = plugin.getConfig().getString("mysql.password");
            String database = plugin.getConfig().getString("mysql.database", "mybans");
            int port = plugin.getConfig().getInt("mysql.port", 3306);
            
            // Checked again under the lock, in case another thread connected while the settings
            // were being read.
            synchronized (this) {
                if (dbcon != null && !dbcon.isClosed())
                    return true;
                
                con = DriverManager.getConnection("jdbc:mysql://" + hostname + ":" + port + "/" + database, username, password);
                
                // Now verify the tables exist.
                Statement stmt = con.createStatement();
                
                // The schema has no unique constraint on UUID, so BanPlayer counts matching rows
                // before it inserts one.
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `users` ("
                        + "`UserID` INT UNSIGNED NOT NULL AUTO_INCREMENT,"
                        + "`UUID` CHAR(36) NOT NULL,"
                        + "PRIMARY KEY(`UserID`)"
                        + ");");
                
                // The foreign keys require both users rows to exist before a ban row is inserted,
                // which is why BanPlayer creates them first.
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `bans` ("
                        + "`BanID` INT UNSIGNED NOT NULL AUTO_INCREMENT,"
                        + "`Bannee` INT UNSIGNED NOT NULL,"
                        + "`Banner` INT UNSIGNED NOT NULL,"
                        + "`Reason` TEXT NOT NULL,"
                        + "`Expired` TINYINT(1) NOT NULL DEFAULT 0,"
                        + "`Expires` BIGINT NOT NULL DEFAULT 0,"
                        + "PRIMARY KEY(`BanID`),"
                        + "CONSTRAINT `bans_bannee` FOREIGN KEY (`Bannee`) REFERENCES `users` (`UserID`),"
                        + "CONSTRAINT `bans_banner` FOREIGN KEY (`Banner`) REFERENCES `users` (`UserID`)"
                        + ");");
                stmt.close();
                
                // Counts active bans: not marked expired, and either permanent or ending after the
                // time bound to the second parameter.
                isPlayerBanned = con.prepareStatement("SELECT COUNT(*) FROM `bans`"
                        + " JOIN `users` ON `bans`.`Bannee` = `users`.`UserID` WHERE `bans`.`Expired` = 0 AND `users`.`UUID` = ? AND (`bans`.`Expires` = 0 OR `bans`.`Expires` > ?);");
                
                playerBanReason = con.prepareStatement("SELECT `bans`.`Reason` FROM `bans`"
                        + " JOIN `users` ON `bans`.`Bannee` = `users`.`UserID` WHERE `bans`.`Expired` = 0 AND `users`.`UUID` = ? AND (`bans`.`Expires` = 0 OR `bans`.`Expires` > ?);");
                
                // The multi-table update marks every ban of this UUID as expired, not only the
                // newest one.
                unbanPlayer = con.prepareStatement("UPDATE `bans`, `users` SET `Expired` = 1 WHERE `users`.`UserID` = `bans`.`Bannee` AND `users`.`UUID` = ?;");
                // Assigned last, so a failure during setup leaves dbcon unchanged while the catch
                // block closes the half-made connection.
                dbcon = con;
            }
        } catch(SQLException ex) {
            // Failed to connect to the database, or to set it up.
            plugin.getLogger().log(Level.SEVERE, "Can't connect to database!", ex);
            // con is still null if getConnection itself failed.
            closeQuietly(con);
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean IsPlayerCurrentlyBanned(UUID uuid) {
        // Failing closed means an outage keeps every player out instead of letting banned players
        // in.
        if (!openConnection()) {
            // We can't connect to the database. To prevent people from bypassing bans we assume they are banned.
            return true;
        }
        
        try {
            boolean banned;
            synchronized (this) {
                isPlayerBanned.setString(1, uuid.toString());
                isPlayerBanned.setLong(2, System.currentTimeMillis());
                ResultSet results = isPlayerBanned.executeQuery();
                // COUNT(*) always returns exactly one row, so next() needs no check.
                results.next();
                // Two active bans give a count of 2, which still yields true.
                banned = results.getInt(1) != 0;
                results.close();
            }
            
            return banned;
        } catch(SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Can't verify that player isn't banned.", ex);
            
            // The failure may only be temporary, so treat the player as banned for now without storing a ban.
            return true;
        }
    }

    @Override
    public String GetPlayerBanReason(UUID uuid) {
        if (!openConnection()) {
            return "An error has occured. Please try again later.";
        }
        
        try {
            synchronized (this) {
                playerBanReason.setString(1, uuid.toString());
                playerBanReason.setLong(2, System.currentTimeMillis());
                ResultSet results = playerBanReason.executeQuery();
                
                // The query has no ORDER BY, so when a player has several active bans the database
                // decides which reason comes back.
                if (results.next()) {
                    String reason = results.getString(1);
                    results.close();
                    return reason;
                }
                
                results.close();
            }
        } catch(SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Can't verify that player isn't banned.", ex);
            
            return "An error has occured. Please try again later.";
        }
        
        // Reached when no active ban matches, for example after it has expired.
        return "An error has occured. Please try again later.";
    }
    
    @Override
    public BanDetails GetPlayerBanDetails(UUID uuid) {
        return null;
    }

    @Override
    public void BanPlayer(UUID uuid, String username, String reason, Player banner, long expireTime) {
        // A null banner means the console, which gets only the log and no chat message.
        if(!openConnection()) {
            if (banner != null) {
                banner.sendMessage(ChatColor.RED + "IMPORTANT: Can't connect to database to save ban. Contact server administrator.");
            }
            
            return;
        }
        
        PreparedStatement stmt = null;
        try {
            // This method prepares its own statements on dbcon each call rather than using the
            // shared ones.
            stmt = dbcon.prepareStatement("SELECT COUNT(*) FROM `users` WHERE `UUID` = ?;");
            
            boolean bannerexists;
            boolean banneeexists;
            // Console bans are recorded against a users row whose UUID column holds "CONSOLE",
            // which fits in CHAR(36).
            String banneruuid = banner == null ? "CONSOLE" : banner.getUniqueId().toString();
            ResultSet results;
            
            stmt.setString(1, uuid.toString());
            results = stmt.executeQuery();
            results.next();
            
            banneeexists = results.getInt(1) != 0;
            // Close the result set before running the statement again.
            results.close();
            
            // The same prepared statement is run again with only its parameter replaced.
            stmt.setString(1, banneruuid);
            
            results = stmt.executeQuery();
            results.next();
            bannerexists = results.getInt(1) != 0;
            results.close();
            stmt.close();
            
            // Create the rows if they don't exist.
            stmt = dbcon.prepareStatement("INSERT INTO `users` (`UUID`) VALUES (?);");
            // Only the rows found missing above are inserted.
            if (!banneeexists) {
                stmt.setString(1, uuid.toString());
                stmt.executeUpdate();
            }
            if (!bannerexists) {
                stmt.setString(1, banneruuid);
                stmt.executeUpdate();
            }
            stmt.close();
            
            // Now lookup their ids.
            stmt = dbcon.prepareStatement("SELECT `UserID` FROM `users` WHERE `UUID` = ?;");
            
            int banneeid;
            int bannerid;
            
            stmt.setString(1, uuid.toString());
            results = stmt.executeQuery();
            results.next();
            banneeid = results.getInt(1);
            results.close();
            
            stmt.setString(1, banneruuid);
            results = stmt.executeQuery();
            results.next();
            bannerid = results.getInt(1);
            results.close();
            stmt.close();
            
            // Time to ban them!
            stmt = dbcon.prepareStatement("INSERT INTO `bans`(`Banner`, `Bannee`, `Reason`, `Expires`) VALUES (?, ?, ?, ?);");
            
            stmt.setInt(1, bannerid);
            stmt.setInt(2, banneeid);
            stmt.setString(3, reason);
            stmt.setLong(4, expireTime);
            
            stmt.executeUpdate();
            stmt.close();
        } catch(SQLException ex) {
            // The banner is warned because the ban may not have been stored, and the exception is
            // logged.
            if (banner != null) {
                banner.sendMessage(ChatColor.RED + "IMPORTANT: Can't connect to database to save ban. Contact server administrator.");
            }
            plugin.getLogger().log(Level.SEVERE, "Failed to ban player.", ex);
        } finally {
            // Its result sets close with it.
            closeQuietly(stmt);
        }
    }

    @Override
    public void UnbanPlayer(UUID uuid) {
        // When unreachable the ban stays in place and nothing is reported to the caller.
        if (!openConnection()) {
            // We want to remove a ban but can't? Oh well.
            return;
        }
        
        try {
            synchronized (this) {
                unbanPlayer.setString(1, uuid.toString());
                // The update count is ignored, so unbanning a UUID with no active bans succeeds
                // silently.
                unbanPlayer.execute();
                // No results - this call only updates rows.
            }
        } catch(SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to unban player.", ex);
        }
    }
    
    // Closes what a failure may have left open. Closing twice does nothing, and a failure to close is ignored.
    private static void closeQuietly(AutoCloseable resource) {
        try {
            // Null when the connection or statement was never created.
            if (resource != null)
                resource.close();
        } catch(Exception ex) {
        }
    }

}
