/*
 * Shows two tabs of broadcast items, type "1" and type "2", with pull-up paging, plus a detail
 * screen that steps to neighbouring items. The list screen, and later the detail screen, are
 * inflated into the activity's fragment_frame5 container and recorded on mystack. Worker threads
 * call NetworkUtil, append to milkList or muyingList or replace broadcastBean, set errorMessage,
 * then send a numbered message to handler. The handler then dismisses the progress dialog, shows a
 * toast or refreshes the views. refush() copies the current tab's list into BrandAdapter and
 * switches pull-up on or off from that tab's has-next flag.
 */
package com.weldenia.babyshow;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldenia.babyshow.fragment.MyFragment;
import com.weldenia.babyshow.fragment.MyStack;
import com.weldenia.babyshow.model.BroadcastBean;
import com.weldenia.babyshow.util.NetworkUtil;

import greendroid.widget.AsyncImageView;
import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;
import greendroid.widget.PagedView.OnPagedViewChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Brandfragment extends MyFragment {

	/**
	 * List screen, added to the activity's fragment_frame5 rather than to the layout returned by
	 * onCreateView; it is hidden, not removed, when the detail screen opens.
	 */
	private View brandView;

	private FrameLayout fragment_frame5;

	private PullToRefreshListView pullToRefreshListView;

	private ListView listView;

	private ProgressDialog progressDialog;

	private BrandAdapter brandAdapter;

	/**
	 * Accumulates every loaded page of type "1" items; the adapter sees new items only after
	 * refush() copies this list in. muyingList does the same for type "2".
	 */
	private List<BroadcastBean> milkList = new ArrayList<BroadcastBean>();

	private List<BroadcastBean> muyingList = new ArrayList<BroadcastBean>();

	/**
	 * Positions in the three-page detail PagedView: only the middle page shows content, and the
	 * outer two exist so a scroll has somewhere to go.
	 */
	private static final int PAGEVIEW_PREV = 0;
	private static final int PAGEVIEW_MIDDLE = 1;
	private static final int PAGEVIEW_NEXT = 2;

	/**
	 * Page size sent with each list request, also used to decide whether another page exists.
	 */
	private static final int MESSAGE_COUNT = 10;

	/**
	 * 1-based number of the next page to request for type "1"; it advances only when the server's
	 * count shows that more items remain.
	 */
	private int milkPageIndex = 1;
	private boolean hasMilkNextPage = true;
	private int muyingPageIndex = 1;
	private boolean hasMuyingNextPage = true;

	private RadioGroup radioGroup;

	/**
	 * 0 selects the type "1" list and 1 the type "2" list; it is read both by refush() and by the
	 * pull-up worker thread.
	 */
	private int tabIndex;

	/**
	 * Last radio button handled, so re-checking the same button does not refresh again; it starts
	 * at 0, so the first check in initView always runs.
	 */
	private int indexId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("Contentfragment", "Contentfragment_onCreateView");
		return inflater.inflate(R.layout.brand_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		brandView = getActivity().getLayoutInflater().inflate(R.layout.brand,
				null);
		// The container is looked up on the activity, so that activity's layout must contain
		// fragment_frame5 before onActivityCreated runs.
		fragment_frame5 = (FrameLayout) getActivity().findViewById(
				R.id.fragment_frame5);
		fragment_frame5.addView(brandView);
		brandView.findViewById(R.id.backButton).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
		radioGroup = (RadioGroup) brandView.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		pullToRefreshListView = (PullToRefreshListView) brandView
				.findViewById(R.id.listView);
		// The refresh listener is set on the wrapper, but the adapter goes on the inner ListView
		// that it wraps.
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up is served only while the current tab has another page; otherwise
						// the refresh indicator is just closed.
						if (tabIndex == 0 ? hasMilkNextPage : hasMuyingNextPage) {
							pullToRefreshListView.setRefreshingLabel("加载中...");
							pullToRefreshListView.setReleaseLabel("加载中...");
							new Thread(new Runnable() {

								@Override
								public void run() {
									boolean b = false;
									// Network failure uses message 4, the paging error path, so
									// the refresh indicator is closed and a toast is shown.
									if (!NetworkUtil.checkNetwork()) {
										errorMessage = NET_ERROR_MESSAGE;
										handler.sendEmptyMessage(4);
										return;
									} else {
										if (tabIndex == 0) {
											b = getMilkData();
										} else {
											b = getMuyingData();
										}
										if (b) {
											handler.sendEmptyMessage(3);
										} else {
											handler.sendEmptyMessage(4);
										}
									}
								}
							}).start();
						} else {
							// Needed even with nothing to load, or the list would stay in its
							// refreshing state.
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});
		brandAdapter = new BrandAdapter();
		listView.setAdapter(brandAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Fires checkedChangeListener with radio_button01, setting tabIndex to 0 and binding the
		// still empty type "1" list before any data arrives.
		radioGroup.check(R.id.radio_button01);
		getInitData();
		// Set after the check above, which has already called refush() and chosen the mode from
		// hasMilkNextPage.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
	}

	/**
	 * Loads the first page of both tabs behind a non-cancelable dialog that the handler dismisses
	 * on messages 1 and 2.
	 */
	private void getInitData() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在获取数据...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Both lists are cleared on the UI thread before the worker starts appending.
		milkList.clear();
		muyingList.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!NetworkUtil.checkNetwork()) {
					errorMessage = NET_ERROR_MESSAGE;
					handler.sendEmptyMessage(1);
					return;
				}
				// Type "2" is fetched only after type "1" succeeds, and its result does not change
				// the message: once type "1" loads, message 2 is sent whatever happens to type
				// "2".
				boolean b = getMilkData();
				if (b) {
					getMuyingData();
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 获取类型1（milk）的资讯列表的下一页
	 * 
	 * @return 是否获取成功
	 */
	private boolean getMilkData() {
		boolean b = false;
		// Runs on a worker thread; milkPageIndex is read here and advanced below, so each
		// successful call asks for the following page next time.
		Map<String, Object> map = NetworkUtil.getBroadcastBeanList(
				getActivity(), "1", milkPageIndex, MESSAGE_COUNT);
		if (map == null) {
			b = false;
			errorMessage = LOAD_ERROR_MESSAGE;
		} else {
			if (map.containsKey("errorMessage")) {
				b = false;
				errorMessage = (String) map.get("errorMessage");
			} else {
				b = true;
				int count = (Integer) map.get("count");
				// count is compared with the number of items up to this page: with count 25, page
				// 1 needs 10 and page 2 needs 20, so both advance the index; page 3 needs 30, so
				// paging stops.
				if (count < (milkPageIndex * MESSAGE_COUNT)) {
					hasMilkNextPage = false;
				} else {
					hasMilkNextPage = true;
					milkPageIndex++;
				}
				if (map.containsKey("list")) {
					// Items are appended only when the map has a "list" key; success is still
					// reported without one.
					milkList.addAll((List<BroadcastBean>) map.get("list"));
				}
			}
		}
		return b;
	}

	/**
	 * 获取类型2（muying）的资讯列表的下一页
	 * 
	 * @return 是否获取成功
	 */
	private boolean getMuyingData() {
		boolean b = false;
		Map<String, Object> map = NetworkUtil.getBroadcastBeanList(
				getActivity(), "2", muyingPageIndex, MESSAGE_COUNT);
		if (map == null) {
			errorMessage = LOAD_ERROR_MESSAGE;
			b = false;
		} else {
			if (map.containsKey("errorMessage")) {
				b = false;
				errorMessage = (String) map.get("errorMessage");
			} else {
				b = true;
				int count = (Integer) map.get("count");
				if (count < (muyingPageIndex * MESSAGE_COUNT)) {
					hasMuyingNextPage = false;
				} else {
					hasMuyingNextPage = true;
					muyingPageIndex++;
				}
				if (map.containsKey("list")) {
					muyingList.addAll((List<BroadcastBean>) map
							.get("list"));
				}
			}
		}
		return b;
	}

	/**
	 * Feeds the list screen from its own copy of one tab's items; the copy is replaced only
	 * through refush(List).
	 */
	public class BrandAdapter extends BaseAdapter {

		private List<BroadcastBean> broadcastBeanList = new ArrayList<BroadcastBean>();

		@Override
		public int getCount() {
			return broadcastBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return broadcastBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 每个convert view都会调用此方法，获得当前所需要的view样式
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row layout holds both a large first-row layout and a small layout; reuse only
			// inflates when no recycled view is given.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.brand_item, null);
			}
			BroadcastBean broadcastBean = broadcastBeanList.get(position);
			Log.e("tag", "broadcastBean.getImageUrl() = "
					+ broadcastBean.getImageUrl());
			// Row 0 shows the large layout with the big image, and every other row shows the small
			// layout with its time.
			if (position == 0) {
				View firstView = convertView.findViewById(R.id.first_layout);
				firstView.setVisibility(View.VISIBLE);
				// Both layouts are set explicitly each time, because a recycled row may still show
				// the other layout.
				convertView.findViewById(R.id.other_layout).setVisibility(
						View.GONE);
				AsyncImageView imageView = (AsyncImageView) firstView
						.findViewById(R.id.first_image);
				if (broadcastBean.getImageUrl() == null) {
					// A null image URL falls back to a bundled drawable; otherwise the URL is the
					// fixed upload prefix plus the file name.
					imageView.setImageResource(R.drawable.brand_image_big);
				} else {
					imageView.setUrl("http://app.showcase.example/admin/upload/Image/"
							+ broadcastBean.getImageUrl());
				}

				((TextView) firstView.findViewById(R.id.first_title))
						.setText(broadcastBean.getTittle());
			} else {
				View otherView = convertView.findViewById(R.id.other_layout);
				otherView.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.first_layout).setVisibility(
						View.GONE);
				AsyncImageView imageView = (AsyncImageView) otherView
						.findViewById(R.id.image_view);
				if (broadcastBean.getSmallImageUrl() == null) {
					imageView.setImageResource(R.drawable.brand_image_small1);
				} else {
					imageView.setUrl("http://app.showcase.example/admin/upload/Image/"
							+ broadcastBean.getSmallImageUrl());
				}
				((TextView) otherView.findViewById(R.id.tittle)).setText(broadcastBean
						.getTittle());
				((TextView) otherView.findViewById(R.id.time)).setText(broadcastBean.getTime());
			}
			// The bean travels on the view's tag, so the click handler opens the item this row
			// currently shows, even after the row is reused.
			convertView.setTag(broadcastBean);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BroadcastBean broadcastBean = (BroadcastBean) v.getTag();
					showBrandDetailView(broadcastBean);
				}
			});
			return convertView;
		}

		/**
		 * Clears before copying; the caller's list is left as it was, and later growth of that
		 * list does not show up until this is called again.
		 */
		public void refush(List<BroadcastBean> broadcastBeanList) {
			this.broadcastBeanList.clear();
			this.broadcastBeanList.addAll(broadcastBeanList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Created when the fragment is constructed, so its messages are handled on that thread's
	 * looper; worker threads use it to return UI work to that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Detail item loaded: scroll back to the middle page, redraw it from the new
			// broadcastBean, then allow the next page change.
			case 0:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				scrollToPage(PAGEVIEW_MIDDLE);
				pageViewAdapter.notifyDataSetChanged();
				// Reset only after the scroll back, so a page change reported during that scroll
				// finds the flag still false and starts no new fetch.
				isChangeEnable = true;
				break;
			// Initial load failed: the toast shows the errorMessage that the worker set.
			case 1:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
						.show();
				break;
			// Initial load succeeded: falls through to case 3 so that the list is refreshed as
			// well.
			case 2:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			// A page was appended: closes the refresh indicator and rebinds the current tab, which
			// also updates the pull-up mode.
			case 3:
				pullToRefreshListView.onRefreshComplete();
				refush();
				break;
			// List load failed, either on paging or on a network check.
			case 4:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
						.show();
				break;
			// Detail load failed: the middle page is restored and redrawn from the bean already
			// held, and page changes are allowed again.
			case 5:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				scrollToPage(PAGEVIEW_MIDDLE);
				pageViewAdapter.notifyDataSetChanged();
				isChangeEnable = true;
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_button01:
				// Switching tabs rebinds the adapter to the data already loaded; no request is
				// made here.
				if (indexId != R.id.radio_button01) {
					tabIndex = 0;
					refush();
					Log.d("tag", "!!!! = 0");
					indexId = R.id.radio_button01;
				}
				break;
			case R.id.radio_button02:
				if (indexId != R.id.radio_button02) {
					indexId = R.id.radio_button02;
					tabIndex = 1;
					refush();
					Log.d("tag", "!!!! = 1");
				}
				break;
			// Any other id falls back to the type "1" tab.
			default:
				if (indexId != R.id.radio_button01) {
					indexId = R.id.radio_button01;
					tabIndex = 0;
					refush();
					Log.d("tag", "!!!! = 0");
				}
				break;
			}
		}
	};

	/**
	 * tabIndex values other than 1 are treated as tab 0.
	 */
	private void refush() {
		switch (tabIndex) {
		case 0:
			brandAdapter.refush(milkList);
			if (hasMilkNextPage) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_END);
			} else {
				pullToRefreshListView.setMode(Mode.DISABLED);
			}
			break;
		case 1:
			brandAdapter.refush(muyingList);
			if (hasMuyingNextPage) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_END);
			} else {
				pullToRefreshListView.setMode(Mode.DISABLED);
			}
			break;
		default:
			brandAdapter.refush(milkList);
			if (hasMilkNextPage) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_END);
			} else {
				pullToRefreshListView.setMode(Mode.DISABLED);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private View brandDetailView;
	private PagedView pagedView;

	/**
	 * Opens the detail screen for a clicked row, hiding the list and adding the detail view to the
	 * same container.
	 */
	private void showBrandDetailView(BroadcastBean broadcastBean) {
		// Sets the id that the first getOneBroadcastBean call will request.
		qusBroadcastBeanId = broadcastBean.getId();
		brandView.setVisibility(View.GONE);
		// Both the hidden list and the added detail view are pushed onto mystack, in that order.
		mystack.add(new MyStack(fragment_frame5, brandView,
				"hide"));
		brandDetailView = getActivity().getLayoutInflater().inflate(
				R.layout.brand_detail, null);
		fragment_frame5.addView(brandDetailView);
		mystack.add(new MyStack(fragment_frame5, brandDetailView,
				"add"));
		addBrandDetailView(broadcastBean);
	}

	private void addBrandDetailView(BroadcastBean bean) {
		// The row's bean is shown at once; the fetch below replaces it with the loaded one.
		broadcastBean = bean;
		brandDetailView.findViewById(R.id.backButton).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
		pagedView = (PagedView) brandDetailView.findViewById(R.id.paged_view);
		pagedView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN passes through, so taps still reach the buttons, while drags cannot
				// turn the page; pages change only through the previous and next buttons.
				int action = event.getAction();
				// 拦截移动、取消和抬起事件，禁止手动滑动翻页
				if (action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_UP) {
					return true;
				}
				return false;
			}
		});
		pagedView.setAdapter(pageViewAdapter);
		pagedView.setOnPageChangeListener(new OnPagedViewChangeListener() {

			@Override
			public void onStopTracking(PagedView pagedView) {
			}

			@Override
			public void onStartTracking(PagedView pagedView) {
			}

			@Override
			public void onPageChanged(PagedView pagedView, int previousPage,
					int newPage) {
				// The flag keeps a second fetch from starting while one is running; handler cases
				// 0 and 5 set it back to true.
				if (isChangeEnable) {
					isChangeEnable = false;
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setMessage("正在获取数据...");
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}

					new Thread(new Runnable() {
						@Override
						public void run() {
							getOneBroadcastBean();
						}
					}).start();
				}
			}
		});
		// This first fetch uses the id set in showBrandDetailView().
		if (isChangeEnable) {
			isChangeEnable = false;
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("正在获取数据...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					getOneBroadcastBean();
				}
			}).start();
		}
	}

	/**
	 * Three fixed pages, all drawn from the shared broadcastBean field; only PAGEVIEW_MIDDLE has
	 * content.
	 */
	private PagedAdapter pageViewAdapter = new PagedAdapter() {

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.brand_detail_item, null);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				convertView.setLayoutParams(layoutParams);
			}
			View contentLayout = convertView.findViewById(R.id.content_layout);

			switch (position) {
			case PAGEVIEW_PREV:
				contentLayout.setVisibility(View.GONE);
				break;
			case PAGEVIEW_MIDDLE:
				contentLayout.setVisibility(View.VISIBLE);
				showView(contentLayout);
				// A previous or next id counts as missing when it is null, empty or the text
				// "null", and then its button is hidden.
				if (broadcastBean.getPrevid() != null
						&& !broadcastBean.getPrevid().equals("")
						&& !broadcastBean.getPrevid().equals("null")) {
					contentLayout.findViewById(R.id.previous).setVisibility(
							View.VISIBLE);
				} else
					contentLayout.findViewById(R.id.previous).setVisibility(
							View.GONE);
				if (broadcastBean.getNextid() != null
						&& !broadcastBean.getNextid().equals("")
						&& !broadcastBean.getNextid().equals("null")) {
					contentLayout.findViewById(R.id.next).setVisibility(
							View.VISIBLE);
				} else {
					contentLayout.findViewById(R.id.next).setVisibility(
							View.GONE);
				}
				break;
			case PAGEVIEW_NEXT:
				contentLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return convertView;
		}

		// Appending "" turns each value into a String, so a null field is shown as the text
		// "null".
		private void showView(View contentLayout) {
			((TextView) contentLayout.findViewById(R.id.tittle))
					.setText(broadcastBean.getTittle() + "");
			((TextView) contentLayout.findViewById(R.id.laiyuan))
					.setText("来源：" + broadcastBean.getSource());
			((TextView) contentLayout.findViewById(R.id.time))
					.setText(broadcastBean.getTime() + "");
			((TextView) contentLayout.findViewById(R.id.message))
					.setText(broadcastBean.getMessage() + "");
			AsyncImageView imageView = ((AsyncImageView) contentLayout.findViewById(R.id.image));
			if (broadcastBean.getImageUrl() == null) {
				imageView.setImageResource(R.drawable.brand_image_small1);
			} else {
				imageView.setUrl("http://app.showcase.example/admin/upload/Image/"
						+ broadcastBean.getImageUrl());
			}
			contentLayout.findViewById(R.id.previous).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is set before the scroll, because the resulting onPageChanged
							// starts a fetch that reads qusBroadcastBeanId; broadcastBean is read
							// at click time, so it is the bean currently shown.
							qusBroadcastBeanId = broadcastBean.getPrevid();
							pagedView.scrollToPrevious();
						}
					});
			contentLayout.findViewById(R.id.next).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							qusBroadcastBeanId = broadcastBean.getNextid();
							pagedView.scrollToNext();
						}
					});
		}
	};

	/**
	 * The item on the detail screen: set from the clicked row, replaced by each successful fetch,
	 * and read by pageViewAdapter.
	 */
	private BroadcastBean broadcastBean;
	private boolean isChangeEnable = true;
	private String qusBroadcastBeanId = "";
	/**
	 * Written by worker threads just before they send a failure message, and read by the handler
	 * for the toast.
	 */
	private String errorMessage = "";
	private static final String NET_ERROR_MESSAGE = "网络异常";
	private static final String LOAD_ERROR_MESSAGE = "加载失败";

	/**
	 * Runs on a worker thread. A null map, an "errorMessage" key or a missing "bean" all send
	 * message 5. Success stores the bean and sends 0.
	 */
	private void getOneBroadcastBean() {
		// Uses the id set by the clicked row or by the previous or next button.
		Map<String, Object> map = NetworkUtil.getOneBroadcastBean(
				getActivity(), qusBroadcastBeanId);
		if (map == null) {
			errorMessage = LOAD_ERROR_MESSAGE;
			handler.sendEmptyMessage(5);
			return;
		} else {
			if (map.containsKey("errorMessage")) {
				errorMessage = (String) map.get("errorMessage");
				handler.sendEmptyMessage(5);
				return;
			}
		}
		if (map.containsKey("bean")) {
			broadcastBean = (BroadcastBean) map.get("bean");
		} else {
			errorMessage = LOAD_ERROR_MESSAGE;
			handler.sendEmptyMessage(5);
			return;
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Needs pagedView, which is only set once addBrandDetailView has run.
	 */
	private void scrollToPage(int index) {
		pagedView.scrollToPage(index);
	}
}
