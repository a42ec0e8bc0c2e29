/** Stand-in for DataFixerUpper's MapCodec: names how a value is (de)serialised; here it only supplies the value. */
package com.mojang.serialization;

import java.util.function.Supplier;

public class MapCodec<A> {
    private final Supplier<A> factory;

    protected MapCodec(Supplier<A> factory) {
        this.factory = factory;
    }

    /** A codec with no fields that always yields the supplied value. */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(() -> value);
    }

    public A create() {
        return factory.get();
    }
}
