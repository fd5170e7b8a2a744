/*
 * Operations every ban store provides, keyed by player UUID; the file and MySQL classes implement
 * it.
 */
package com.github.renvavex.mybans;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface IBanDatabase {

	public boolean IsPlayerCurrentlyBanned(UUID uuid);
	public String GetPlayerBanReason(UUID uuid);
	public BanDetails GetPlayerBanDetails(UUID uuid);
	public void BanPlayer(UUID uuid, String username, String reason, Player banner, long expireTime);
	public void UnbanPlayer(UUID uuid);
	
}
