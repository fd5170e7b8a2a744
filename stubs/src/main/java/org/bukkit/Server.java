// Stand-in for the Bukkit server API: a console start that loads the plug-in named by plugin.yml
// on the classpath, then reads console lines from standard input until its end.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> online = new HashMap<>();

    // The plug-in's data folder is plugins/<name> in the given folder.
    public Server(File folder, PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((name, keys) -> commands.put(name, new PluginCommand(name, keys.get("usage"))));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        while (in.hasNextLine()) {
            server.run(in.nextLine().trim());
        }
    }

    // "join <name>", "<name>: <command line>" typed by an online player, or a console command.
    public void run(String line) throws Exception {
        String[] asPlayer = line.split(": ", 2);
        if (line.startsWith("join ")) {
            String name = line.substring(5);
            UUID uuid = getOfflinePlayer(name).getUniqueId();
            AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(uuid);
            // The event fires on the calling thread here; Bukkit fires it asynchronously, off the
            // main server thread.
            pluginManager.callEvent(event);
            if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                online.put(name, new Player(name, uuid, out, online));
                out.println(name + " joined the game");
            } else {
                out.println(name + " was refused: " + event.getKickMessage());
            }
        } else if (asPlayer.length == 2 && asPlayer[0].matches("\\w+")) {
            if (online.containsKey(asPlayer[0])) {
                dispatch(online.get(asPlayer[0]), asPlayer[1]);
            } else {
                out.println(asPlayer[0] + " is not online");
            }
        } else if (!line.isEmpty()) {
            dispatch(out::println, line);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.usage.replace("<command>", words[0]));
        }
    }

    // Offline-mode UUIDs, the same as at login.
    public OfflinePlayer getOfflinePlayer(String name) {
        // This always gives the offline-mode, name-based UUID; Bukkit in online mode looks up the
        // account's UUID instead.
        return new OfflinePlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public Player getPlayerExact(String name) {
        // Case-sensitive here, unlike Bukkit's getPlayerExact, which ignores case.
        return online.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
