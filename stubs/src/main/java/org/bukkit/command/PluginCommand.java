// Stand-in for the Bukkit server API.
package org.bukkit.command;

// A command declared in plugin.yml.
public class PluginCommand extends Command {

    public final String usage;
    public CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
