/** Stand-in for Minecraft's Component (not served here): chat text (literal or translatable) with style and siblings. */
package net.minecraft.network.chat;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: each part's literal text, or its en_us text (see Language) with the arguments in place. */
    String getString();

    /** This component's own contents, without style or siblings. */
    MutableComponent plainCopy();

    /** A copy with the same contents, style and siblings, that can be changed. */
    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        for (Component sibling : getSiblings()) {
            copy.append(sibling);
        }
        return copy;
    }

    static MutableComponent empty() {
        return MutableComponent.literalOf("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableOf(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return MutableComponent.translatableOf(key, fallback, new Object[0]);
    }
}
