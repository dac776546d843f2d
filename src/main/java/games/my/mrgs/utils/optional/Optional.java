/*
 * Wraps a value that may be missing, with a null field standing for absence; every empty result
 * shares one cached instance, and each accessor either returns the value or falls back.
 */
package games.my.mrgs.utils.optional;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Optional<T> empty() {
        // One shared EMPTY serves every type parameter because it holds no value that could have
        // the wrong type.
        return (Optional<T>) EMPTY;
    }

    @NonNull
    public static <T> Optional<T> of(@NonNull T value) {
        if (value == null) throw new NullPointerException("value is null");
        return new Optional<>(value);
    }

    @NonNull
    public static <T> Optional<T> ofNullable(@Nullable T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    @NonNull
    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }

    @NonNull
    public <U> Optional<U> map(@NonNull Function<? super T, ? extends U> mapper) {
        // A mapper that returns null yields empty rather than a present null, and the mapper is
        // never called when empty.
        return value == null ? empty() : Optional.ofNullable(mapper.apply(value));
    }

    /**
     * The caller evaluates other even when a value is present, while orElseGet's supplier runs
     * only when empty.
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }

    public T orElseGet(@NonNull Supplier<? extends T> other) {
        return value != null ? value : other.get();
    }

    public void ifPresent(@NonNull Consumer<? super T> consumer) {
        if (value != null) consumer.accept(value);
    }
}
