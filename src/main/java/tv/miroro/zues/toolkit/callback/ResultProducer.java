/*
 * Produces a value of type T from any number of untyped parameters.
 */
package tv.miroro.zues.toolkit.callback;

public interface ResultProducer<T> {
  T produce(Object... params);
}
