// Stand-in for the host (Brigadier): plain, written from the mod's calls; not the library.
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the input from index start on. */
public record Suggestion(int start, String text) {
}
