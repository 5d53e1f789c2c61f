/*
 * Handles back presses for a fragment by undoing view changes recorded in a list of MyStack
 * entries used as a stack. When the list is empty, the keyboard on the focused view is hidden and
 * the activity finishes. Otherwise the top two entries are undone together: views recorded as
 * "add" are removed and views recorded as "hide" are shown again. Both entries are then popped, so
 * the list is read two entries at a time.
 */
package com.weldenia.babyshow.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends Fragment implements FragmentInterface{
  public List<MyStack> mystack = new ArrayList<MyStack>();

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onBackPressed() {
    if (mystack.size() == 0) {
      View edit = getActivity().getWindow().getCurrentFocus();
      hideKeyboard(edit);
      getActivity().finish();
    } else {
      MyStack mst = mystack.get(mystack.size() - 1);
      if (mst.getOption().equals("add")) {
        View edit = mst.getView().findFocus();
        hideKeyboard(edit);
        mst.getView().clearFocus();
        mst.getRootView().removeView(mst.getView());
      } else if (mst.getOption().equals("hide")) {
        mst.getView().setVisibility(View.VISIBLE);
      }
      // The entry below the top is undone the same way, and neither is popped until both are
      // handled.
      mst = mystack.get(mystack.size() - 2);
      if (mst.getOption().equals("add")) {
        View edit = mst.getView().findFocus();
        hideKeyboard(edit);
        mst.getView().clearFocus();
        mst.getRootView().removeView(mst.getView());
      } else if (mst.getOption().equals("hide")) {
        mst.getView().setVisibility(View.VISIBLE);
      }
      // Requests a redraw of the second entry's parent, possibly from a non-UI thread.
      mst.getRootView().postInvalidate();
      mystack.remove(mystack.size() - 1);
      mystack.remove(mystack.size() - 1);
    }

  }

  /**
   * A null view does nothing; otherwise the soft keyboard for its window is hidden and its focus
   * cleared.
   */
  private void hideKeyboard(View edit) {
    if (edit != null) {
      InputMethodManager imm = (InputMethodManager) getActivity()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
      edit.clearFocus();
    }
  }

}
