// Stand-in for the Bukkit server API.
package org.bukkit;

public enum ChatColor {
    RED;

    @Override
    public String toString() {
        return "\u00A7c";
    }
}
