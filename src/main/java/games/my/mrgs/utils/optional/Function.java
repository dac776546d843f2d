/*
 * Maps one value to another; Optional.map applies it to a present value.
 */
package games.my.mrgs.utils.optional;

public interface Function<T, R> {
    R apply(T value);
}
