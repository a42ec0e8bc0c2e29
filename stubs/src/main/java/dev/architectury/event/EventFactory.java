/** Stand-in for Architectury's EventFactory: makes events whose invoker fans out to the registered listeners. */
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** An event whose invoker is built by {@code invokerFactory} from the live listener list. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        return new SimpleEvent<>(invokerFactory);
    }

    /**
     * Every listener runs, in registration order. Call with no arguments: the empty varargs array
     * only tells the factory the listener interface.
     */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return createLoop(listenerType(typeGetter));
    }

    public static <T> Event<T> createLoop(Class<T> type) {
        return of(listeners -> proxy(type, (method, args) -> {
            for (T listener : listeners) {
                call(method, listener, args);
            }
            return null;
        }));
    }

    /** Listeners run in turn until one returns an interrupting EventResult, which is returned; else pass. */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return createEventResult(listenerType(typeGetter));
    }

    public static <T> Event<T> createEventResult(Class<T> type) {
        return of(listeners -> proxy(type, (method, args) -> {
            for (T listener : listeners) {
                EventResult result = (EventResult) call(method, listener, args);
                if (result != null && result.interruptsFurtherEvaluation()) {
                    return result;
                }
            }
            return EventResult.pass();
        }));
    }

    /** As createEventResult, for listeners returning CompoundEventResult. */
    @SafeVarargs
    public static <T> Event<T> createCompoundEventResult(T... typeGetter) {
        return createCompoundEventResult(listenerType(typeGetter));
    }

    public static <T> Event<T> createCompoundEventResult(Class<T> type) {
        return of(listeners -> proxy(type, (method, args) -> {
            for (T listener : listeners) {
                CompoundEventResult<?> result = (CompoundEventResult<?>) call(method, listener, args);
                if (result != null && result.interruptsFurtherEvaluation()) {
                    return result;
                }
            }
            return CompoundEventResult.pass();
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> listenerType(T[] typeGetter) {
        // A non-empty array gives IllegalArgumentException here, where Architectury throws
        // IllegalStateException.
        if (typeGetter.length != 0) {
            throw new IllegalArgumentException("Pass no arguments; the array only carries the listener type");
        }
        return (Class<T>) typeGetter.getClass().getComponentType();
    }

    private interface Dispatch {
        Object apply(Method method, Object[] args) throws Throwable;
    }

    /** An instance of the listener interface whose single abstract method runs {@code dispatch}. */
    private static <T> T proxy(Class<T> type, Dispatch dispatch) {
        Object instance = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return "Invoker[" + type.getName() + "]";
                }
            }
            if (method.isDefault()) {
                return java.lang.reflect.InvocationHandler.invokeDefault(self, method, args);
            }
            return dispatch.apply(method, args);
        });
        return type.cast(instance);
    }

    private static Object call(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Listener list plus a lazily built invoker over it. */
    private static final class SimpleEvent<T> implements Event<T> {
        private final Function<List<T>, T> invokerFactory;
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private T invoker;

        private SimpleEvent(Function<List<T>, T> invokerFactory) {
            this.invokerFactory = invokerFactory;
        }

        @Override
        public T invoker() {
            if (invoker == null) {
                invoker = invokerFactory.apply(listeners);
            }
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(Objects.requireNonNull(listener, "listener"));
        }
    }
}
