package com.example.new_sonic

/** The two players the app can play with; PlayerPreferences stores the user's choice. */
enum class PlayerType { EXO_PLAYER, VLC_PLAYER }

/** One selectable track: its group (or the VLC track id) and index in that group, and its label. */
data class TrackInfo(val groupIndex: Int, val trackIndex: Int, val name: String)
