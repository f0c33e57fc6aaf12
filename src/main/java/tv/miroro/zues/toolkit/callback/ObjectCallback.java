/*
 * Callback taking any number of untyped values and returning nothing.
 */
package tv.miroro.zues.toolkit.callback;

public interface ObjectCallback {
  void invoke(Object... values);
}
