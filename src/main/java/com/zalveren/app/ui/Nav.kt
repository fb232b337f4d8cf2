/*
 * Holds the screen back stack as Compose snapshot state so readers recompose; go pushes, back
 * never pops the root entry, and top reads the last entry.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Simple stack-based nav model.
 */
class Nav {
    val stack: SnapshotStateList<Screen> = mutableStateListOf<Screen>(Screen.Main(Tab.Home))
    val top: Screen get() = stack.last()
    fun go(s: Screen) { stack.add(s) }
    /** Returns false when already at root. */
    fun back(): Boolean {
        if (stack.size > 1) { stack.removeAt(stack.lastIndex); return true }
        return false
    }
    /**
     * Drops all history, so back right after a tab switch returns false.
     */
    fun tab(t: Tab) { stack.clear(); stack.add(Screen.Main(t)) }
}
