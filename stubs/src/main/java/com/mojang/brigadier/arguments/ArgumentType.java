// Stand-in for the host (Brigadier): plain, written from the mod's calls; not the library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value of type T from the input. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
