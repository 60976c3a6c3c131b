/*
 * Saves and reads the chosen player type in the private "player_prefs" file, storing the enum
 * constant's name.
 */
package com.example.new_sonic

import android.content.Context

object PlayerPreferences {
    private const val PREFS_KEY = "player_prefs"
    private const val PLAYER_TYPE_KEY = "player_type"

    fun getPlayerType(context: Context): PlayerType {
        val sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        val playerName = sharedPreferences.getString(PLAYER_TYPE_KEY, PlayerType.EXO_PLAYER.name)
        // With nothing saved this falls back to EXO_PLAYER, while a stored name matching no
        // constant makes valueOf throw IllegalArgumentException.
        return PlayerType.valueOf(playerName ?: PlayerType.EXO_PLAYER.name)
    }

    fun setPlayerType(context: Context, type: PlayerType) {
        val sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        sharedPreferences.edit().putString(PLAYER_TYPE_KEY, type.name).apply()
    }
}
