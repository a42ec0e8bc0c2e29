/** Stand-in for brigadier's ArgumentType: the kind of value an argument node takes (no parser here yet). */
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
