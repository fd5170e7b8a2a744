// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

// An online player: what is sent to them, and their kick, is printed.
public class Player extends OfflinePlayer implements CommandSender {

    private final PrintStream out;
    private final Map<String, Player> online;

    public Player(String name, UUID uuid, PrintStream out, Map<String, Player> online) {
        super(name, uuid);
        this.out = out;
        this.online = online;
    }

    @Override
    public void sendMessage(String message) {
        out.println("to " + getName() + ": " + message);
    }

    public void kickPlayer(String message) {
        online.remove(getName());
        out.println(getName() + " was kicked: " + message);
    }
}
