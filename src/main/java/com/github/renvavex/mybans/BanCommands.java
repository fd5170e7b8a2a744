package com.github.renvavex.mybans;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /ban, /tempban and /unban. Returning false has the server show the command's usage.
 */
public class BanCommands implements CommandExecutor {

    // A whole number followed by s, m, h or d, e.g. 30s, 10m, 2h, 7d, and those units in milliseconds.
    private static final Pattern DURATION = Pattern.compile("(\\d{1,9})([smhd])");
    private static final long[] UNITS = {1000L, 60 * 1000L, 60 * 60 * 1000L, 24 * 60 * 60 * 1000L};
    
    private MyBans plugin;
    
    public BanCommands(MyBans plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return false;
        }
        
        // Offline players can be banned too, so the UUID comes from the offline lookup.
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
        if (command.getName().equals("unban")) {
            plugin.database.UnbanPlayer(target.getUniqueId());
            return true;
        }
        
        long expires = 0;
        int reasonStart = 1;
        String reason = "You have been banned!";
        if (command.getName().equals("tempban")) {
            Matcher duration = args.length > 1 ? DURATION.matcher(args[1]) : null;
            if (duration == null || !duration.matches()) {
                return false;
            }
            expires = System.currentTimeMillis() + Long.parseLong(duration.group(1)) * UNITS["smhd".indexOf(duration.group(2))];
            reasonStart = 2;
            reason = "You have been temporarily banned!";
        }
        if (args.length > reasonStart) {
            reason = String.join(" ", Arrays.copyOfRange(args, reasonStart, args.length));
        }
        
        // The console bans as null.
        Player banner = sender instanceof Player ? (Player) sender : null;
        plugin.database.BanPlayer(target.getUniqueId(), target.getName(), reason, banner, expires);
        
        Player online = plugin.getServer().getPlayerExact(args[0]);
        if (online != null) {
            online.kickPlayer(reason);
        }
        return true;
    }

}
