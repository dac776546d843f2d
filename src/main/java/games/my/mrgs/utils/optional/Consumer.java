/*
 * One-value callback returning nothing; Optional.ifPresent calls it with the value.
 */
package games.my.mrgs.utils.optional;

public interface Consumer<T> {
    void accept(T value);
}
