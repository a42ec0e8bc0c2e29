/** Stand-in for DataFixerUpper's MapCodec: names how a value is (de)serialised; here it only supplies the value. */
package com.mojang.serialization;

import java.util.function.Supplier;

public class MapCodec<A> {
    /**
     * The factory is dropped in this stub, whereas DataFixerUpper's unit codec decodes to its
     * value.
     */
    protected MapCodec(Supplier<A> factory) {
    }

    /** A codec with no fields that always yields the supplied value. */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }
}
