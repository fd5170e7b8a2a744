/*
 * Refuses a banned player before login finishes: for each pre-login event it asks the ban store
 * given at construction whether the UUID is banned, and if so disallows the login as KICK_BANNED
 * with the stored reason.
 */
package com.github.renvavex.mybans;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Refuses a banned player's login with the ban's reason.
 */
public class LoginListener implements Listener {

    private IBanDatabase database;
    
    public LoginListener(IBanDatabase database) {
        this.database = database;
    }
    
    @EventHandler
    public void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        UUID uuid = event.getUniqueId();
        if (database.IsPlayerCurrentlyBanned(uuid)) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, database.GetPlayerBanReason(uuid));
        }
    }

}
