/*
 * Holds one undoable view change: the view, the parent it sits in, and an option string that
 * MyFragment's back handling compares with "add" or "hide".
 */
package com.weldenia.babyshow.fragment;

import android.view.View;
import android.view.ViewGroup;

public class MyStack {
  private ViewGroup rootView;
  private View view;
  /**
   * Any other value is left untouched on undo, but the entry is still popped.
   */
  private String option; 
  
  public MyStack(ViewGroup rootView, View view, String option) {
    super();
    this.rootView = rootView;
    this.option = option; 
    this.view = view;
  }

  public ViewGroup getRootView() {
    return rootView;
  }

  public void setRootView(ViewGroup rootView) {
    this.rootView = rootView;
  }

  public View getView() {
    return view;
  }

  public void setView(View view) {
    this.view = view;
  }

  public String getOption() {
    return option;
  }

  public void setOption(String option) {
    this.option = option;
  }

}
