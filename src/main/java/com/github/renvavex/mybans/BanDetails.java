package com.github.renvavex.mybans;

/**
 * What IBanDatabase.GetPlayerBanDetails returns. Nothing reads it yet.
 */
public class BanDetails {

}
