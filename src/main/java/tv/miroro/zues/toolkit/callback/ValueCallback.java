/*
 * Callback that receives one value of type T and returns nothing.
 */
package tv.miroro.zues.toolkit.callback;

public interface ValueCallback<T> {
  void accept(T t);
}
