package games.my.mrgs.utils.optional;

/**
 * Takes two values, e.g. a result and an error (one of them null).
 */
public interface BiConsumer<T, U> {
    void accept(T first, U second);
}
