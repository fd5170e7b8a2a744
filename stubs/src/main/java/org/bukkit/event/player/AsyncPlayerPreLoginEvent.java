// Stand-in for the Bukkit server API.
package org.bukkit.event.player;

import java.util.UUID;

public class AsyncPlayerPreLoginEvent {

    public enum Result {
        /**
         * Bukkit also has KICK_FULL, KICK_WHITELIST and KICK_OTHER.
         */
        ALLOWED, KICK_BANNED
    }

    private final UUID uuid;
    private Result result = Result.ALLOWED;
    private String message = "";

    public AsyncPlayerPreLoginEvent(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
