/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.lm.billing;

public interface ChangeListener {
  void onChanged();
}
