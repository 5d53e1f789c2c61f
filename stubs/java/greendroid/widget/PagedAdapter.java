/*
 * Stand-in for GreenDroid's greendroid.widget.PagedAdapter, which no registry serves: written here
 * from this app's callers. An adapter whose views are the pages of a PagedView.
 */
package greendroid.widget;

import android.widget.BaseAdapter;

public abstract class PagedAdapter extends BaseAdapter {
}
