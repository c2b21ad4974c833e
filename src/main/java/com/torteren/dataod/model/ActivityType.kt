/*
 * Names the two kinds of shortcut action; ShortcutDto parcels them by constant name, so renaming
 * one changes what it writes and reads.
 */
package com.torteren.dataod.model

enum class ActivityType {
  GAME_BOOST,
  CLEAN_PHONE
}
