/*
 * Declares a single back-press callback that fragments implement.
 */
package com.weldenia.babyshow.fragment;

public interface FragmentInterface {
  void onBackPressed();
}
