/*
 * A dictionary fragment for YingYu entries, with two switchable first screens: a flat list sorted
 * by PinyinComparator with a side index bar and a live search header, or a category grid with its
 * own search box. Picking a category or searching opens a result list screen, and opening an entry
 * opens a detail screen. Each screen is a view inflated into the activity's fragment_frame1, and
 * the inherited mystack records each change as a MyStack tagged "hide" or "add". Every load clears
 * and refills the one shared list field. Detail screens turn an entry's text fields into Page
 * objects shown in a PagedView with a PageControlView indicator.
 */
package com.weldenia.babyshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.babyshow.R;
import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.fragment.MyFragment;
import com.weldenia.babyshow.fragment.MyStack;
import com.weldenia.babyshow.model.YingYu;
import com.weldenia.babyshow.util.PinyinComparator;
import com.weldenia.babyshow.view.PageControlView;
import com.weldenia.babyshow.view.SideBar;

import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The public show methods read dictView and fragment_frame1, so initView must already have run, as
 * onActivityCreated does.
 */
public class Dictfragment extends MyFragment {

	private ListView mListView;
	private SideBar indexBar;
	// 要用的控件
	private CheckBox switchBtn;
	private FrameLayout fragment_frame1;
	private YinYuAdapter adapter;
	private TypeYinYuAdapter typeYinYuAdapter;
	/**
	 * Reused by every load in the fragment: the full list, searches, category queries and search
	 * results each clear it and refill it before refreshing an adapter.
	 */
	private List<YingYu> list = new ArrayList<YingYu>();

	View dictView;
	View dictDetailView;
	View typeListView; // 第二个界面
	View typeDetailView; // 第三个界面
	private ViewGroup defaultLayout;
	private ViewGroup typeLayout;
	private View head;
	private View typeListHead;
	private EditText dictViewDefaultViewSearch;
	private EditText dictViewTypeViewSearch;

	private int viewType = 1; // 0默认视图；1分类视图（默认）

	/**
	 * Rebuilt by initDetailData for each opened entry and read by pageViewAdapter, so it must be
	 * filled before detailView attaches that adapter.
	 */
	private List<Page> pages;

	/**
	 * Replaced on every detailView call, so setActivePage always drives the indicator of the
	 * newest detail screen.
	 */
	private PageControlView pageControl;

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
		return inflater.inflate(R.layout.dict_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		initView();

	}

	// region 重写方法
	@Override
	public void onStart() {

		super.onStart();
		// Sends the "fragment_start" broadcast with start=true each time the fragment starts,
		// including restarts after the app was in the background.
		Intent intent = new Intent("fragment_start");
		intent.putExtra("start", true);
		getActivity().sendBroadcast(intent);
	}

	// endregion

	private void initView() {
		/**
		 * 获取并初始化界面控件
		 */

		dictView = getActivity().getLayoutInflater().inflate(R.layout.dict,
				null);
		// Looked up on the activity, not the fragment's own view; each initView call adds one more
		// dictView into this frame.
		fragment_frame1 = (FrameLayout) getActivity().findViewById(
				R.id.fragment_frame1);
		fragment_frame1.addView(dictView);

		dictView.findViewById(R.id.backButton).setOnClickListener(
				onclickListener);

		switchBtn = (CheckBox) dictView.findViewById(R.id.switchBtn);
		// Checked exactly when viewType is 0; since viewType starts at 1, the box starts unchecked
		// and the category screen shows first.
		switchBtn.setChecked((viewType == 0) ? true : false);
		switchBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking gives viewType 0 (flat list, reloaded), unchecking gives 1
						// (category grid).
						viewType = isChecked ? 0 : 1;
						defaultOrTypeView();
					}
				});

		defaultLayout = (ViewGroup) dictView.findViewById(R.id.default_layout);
		mListView = (ListView) defaultLayout.findViewById(R.id.listView);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		indexBar = (SideBar) defaultLayout.findViewById(R.id.sideBar);

		head = LayoutInflater.from(getActivity()).inflate(R.layout.search_head,
				null);
		// The header is added before setAdapter, an order older Android ListView versions require.
		mListView.addHeaderView(head);
		adapter = new YinYuAdapter(getActivity());
		mListView.setAdapter(adapter);
		indexBar.setListView(mListView);

		/**
		 * 添加删除键的点击事件
		 */
		head.findViewById(R.id.search_cancel_but).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the text fires the watcher below, which reloads the full list
						// and hides this button.
						dictViewDefaultViewSearch.setText("");

					}
				});

		/**
		 * 添加搜索输入点击事件
		 */
		dictViewDefaultViewSearch = (EditText) head
				.findViewById(R.id.editText1);
		dictViewDefaultViewSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search key is handled; returning false lets the system go
						// on with its default handling of the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (v.getText().toString().equals("")) {

								// initData only fills list, so the shared refresh after this
								// branch is what updates the adapter.
								initData();
							} else {
								DataService dataService = new DataService(
										getActivity());
								list.clear();
								list.addAll(dataService
										.searchDictionary(v.getText()
												.toString()));
								Log.e("tag", "list.size() = " + list.size());
							}
							adapter.refresh(list);
							hideKeyboard(dictViewDefaultViewSearch);
						}
						return false;
					}
				});

		/**
		 * 添加搜索输入文字改变事件
		 */
		dictViewDefaultViewSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("tag", "dictViewDefaultViewSearch.getText().toString() = "
						+ dictViewDefaultViewSearch.getText().toString());
				// Runs on every edit: empty text restores the full sorted list, and any other text
				// replaces it with search results and shows the cancel button.
				if (dictViewDefaultViewSearch.getText().toString()
						.equals("")) {
					initData();
					adapter.refresh(list);
					head.findViewById(R.id.search_cancel_but).setVisibility(
							View.GONE);
				} else {
					DataService dataService = new DataService(getActivity());
					list.clear();
					list.addAll(dataService
							.searchDictionary(dictViewDefaultViewSearch
									.getText().toString()));
					Log.e("tag", "list.size() = " + list.size());

					head.findViewById(R.id.search_cancel_but)
							.setVisibility(View.VISIBLE);
					adapter.refresh(list);
				}
			}

		});

		// region gridView添加数据
		typeLayout = (ViewGroup) dictView.findViewById(R.id.type_layout);
		GridView gridView = (GridView) typeLayout.findViewById(R.id.gridView);
		DicTypeAdapter dicTypeAdapter = new DicTypeAdapter(getActivity());
		// The grid adapter is local; its items are what open category lists through
		// showTypeDicViewByTypeOrSearch with isType true.
		gridView.setAdapter(dicTypeAdapter);
		// endregion

		// region 分类视图输入框点击搜索事件
		dictViewTypeViewSearch = (EditText) typeLayout
				.findViewById(R.id.editText1);
		dictViewTypeViewSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Passing false opens a result screen titled as search results, filled
							// from searchDictionary.
							showTypeDicViewByTypeOrSearch(v.getText()
									.toString(), false);
							hideKeyboard(dictViewTypeViewSearch);
						}
						return false;
					}
				});

		dictViewTypeViewSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The empty check stops recursion: setText("") below fires this watcher again, and
				// that second call does nothing. So the first character typed opens a result
				// screen for it and empties the field.
				if (!dictViewTypeViewSearch.getText().toString().equals("")) {
					Log.e("tag", "dictViewTypeViewSearch.getText().toString() = " + dictViewTypeViewSearch.getText().toString());
					showTypeDicViewByTypeOrSearch(dictViewTypeViewSearch
							.getText().toString(), false);
					dictViewTypeViewSearch.setText("");
					hideKeyboard(dictViewTypeViewSearch);
				}
			}
		});
		// endregion

		defaultOrTypeView();
	}

	// region 隐藏软键盘
	private void hideKeyboard(EditText edit) {
		// Chosen by Java's overload rules whenever the argument's static type is EditText; unlike
		// the View overload it does not check for null or clear focus.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	// endregion

	/**
	 * 判断第一个界面是显示默认界面还是分类界面
	 */
	private void defaultOrTypeView() {
		// The flat list is reloaded from the database on every switch to it, while the category
		// screen only changes visibility.
		if (viewType == 0) {
			defaultLayout.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.GONE);
			initData();
			adapter.refresh(list);
		} else {
			defaultLayout.setVisibility(View.GONE);
			typeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 默认界面listview加载数据
	 */
	private void initData() {
		// Does not refresh any adapter; each caller passes list to refresh itself.
		DataService dataService = new DataService(getActivity());
		list.clear();
		list.addAll(dataService.qryDictionary());
		// Only the full list is sorted; search and category results keep the order the query
		// returns them in.
		Collections.sort(list, new PinyinComparator());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared by the back buttons of the dictionary, type-list and detail screens, and
			// delegates to the inherited onBackPressed.
			onBackPressed();
		}
	};

	/**
	 * Called from the flat list; it records hiding dictView before adding the detail view, so the
	 * mystack entries follow the on-screen order.
	 */
	public void showDetailView(YingYu yingYu) {
		/**
		 * 隐藏DictView
		 */
		hideKeyboard(dictView.findFocus());
		dictView.setVisibility(View.GONE);
		mystack.add(new MyStack(fragment_frame1, dictView, "hide"));

		/**
		 * 声明dictionaryDetal
		 */
		dictDetailView = getActivity().getLayoutInflater().inflate(
				R.layout.ying_yu_detail, null);
		fragment_frame1.addView(dictDetailView);
		// initDetailData must come first because the adapter created in detailView reads pages.
		initDetailData(yingYu);
		detailView(yingYu);
		mystack.add(new MyStack(fragment_frame1, dictDetailView, "add"));

	}

	/**
	 * Same steps as showDetailView, but it hides the category result screen last set by
	 * showTypeDicViewByTypeOrSearch, so that method must have run first.
	 */
	public void showTypeDetailView(YingYu yingYu) {
		/**
		 * 隐藏分类列表界面
		 */
		hideKeyboard(typeListView.findFocus());
		typeListView.setVisibility(View.GONE);
		mystack.add(new MyStack(fragment_frame1, typeListView, "hide"));

		/**
		 * 声明dictionaryDetal
		 */
		dictDetailView = getActivity().getLayoutInflater().inflate(
				R.layout.ying_yu_detail, null);
		fragment_frame1.addView(dictDetailView);
		initDetailData(yingYu);
		detailView(yingYu);
		mystack.add(new MyStack(fragment_frame1, dictDetailView, "add"));

	}

	/**
	 * findFocus returns null when nothing in the tree has focus, hence the check; clearing focus
	 * keeps the hidden screen from holding the input.
	 */
	private void hideKeyboard(View edit) {
		if (edit != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			edit.clearFocus();
		}
	}

	/**
	 * 婴语日记列表点击事件跳转到婴语详细界面
	 */
	public void showDetailViewFromDairy(YingYu yingYu) {

		// With more than one mystack entry, the view in the top entry is hidden and recorded again
		// as "hide". With one or none, the dictionary screen is rebuilt by initView and then
		// hidden.
		int size = mystack.size();
		if (size > 1) {
			hideKeyboard(mystack.get(size - 1).getView().findFocus());
			mystack.get(size - 1).getView().setVisibility(View.GONE);
			mystack.add(new MyStack(fragment_frame1, mystack.get(size - 1)
					.getView(), "hide"));
		} else {
			Log.e("tag", "!!!!!!!!!!!!!!!!!!!!");
			// Adds a new dictView to fragment_frame1 and rewires every field that initView sets.
			initView();
			hideKeyboard(dictView.findFocus());
			dictView.setVisibility(View.GONE);
			mystack.add(new MyStack(fragment_frame1, dictView, "hide"));

		}

		/**
		 * 声明dictionaryDetal
		 */
		dictDetailView = getActivity().getLayoutInflater().inflate(
				R.layout.ying_yu_detail, null);
		fragment_frame1.addView(dictDetailView);
		initDetailData(yingYu);
		detailView(yingYu);
		mystack.add(new MyStack(fragment_frame1, dictDetailView, "add"));
	}

	/**
	 * 填充数据到对应控件上
	 * 
	 * @param yingYu
	 */
	private void detailView(YingYu yingYu) {
		// The back button and title belong to the newly inflated dictDetailView, so they are bound
		// on each call.
		dictDetailView.findViewById(R.id.backButton).setOnClickListener(
				onclickListener);
		((TextView) dictDetailView.findViewById(R.id.dict_detail_title))
				.setText(yingYu.getName());

		PagedView pagedView = (PagedView) dictDetailView
				.findViewById(R.id.paged_view);
		PagedAdapter adapter = new pageViewAdapter();
		pagedView.setAdapter(adapter);

		pageControl = (PageControlView) dictDetailView
				.findViewById(R.id.pageControl);
		// The indicator count equals pages.size(), which ranges from 0 to 5 depending on which
		// entry fields are non-empty.
		pageControl.setCount(adapter.getCount());
		// Syncs the indicator with the page the PagedView starts on before any swipe.
		setActivePage(pagedView.getCurrentPage());

		pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

			@Override
			public void onStopTracking(PagedView pagedView) {

			}

			@Override
			public void onStartTracking(PagedView pagedView) {
			}

			@Override
			public void onPageChanged(PagedView pagedView, int previousPage,
					int newPage) {
				// Keeps the dots in step with swipes; previousPage is not needed because
				// snapCurrentIndex takes an absolute index.
				setActivePage(newPage);
			}
		});

	}

	private void setActivePage(int page) {
		pageControl.snapCurrentIndex(page);
	}

	/**
	 * Opens a result screen: with isType true, text is a category name used for the query and as
	 * the title; with false, text is a search string.
	 */
	public void showTypeDicViewByTypeOrSearch(final String text, final boolean isType) {

		/**
		 * 隐藏DictView
		 */
		hideKeyboard(dictView.findFocus());
		dictView.setVisibility(View.GONE);
		mystack.add(new MyStack(fragment_frame1, dictView, "hide"));

		typeListView = getActivity().getLayoutInflater().inflate(
				R.layout.dict_type_list, null);
		fragment_frame1.addView(typeListView);
		// The result screen is recorded as "add" right after dictView is recorded as "hide".
		mystack.add(new MyStack(fragment_frame1, typeListView, "add"));

		ListView typeListViewListView = (ListView) typeListView
				.findViewById(R.id.listView);
		typeListHead = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_head, null);
		typeListViewListView.addHeaderView(typeListHead);
		typeListViewListView.setCacheColorHint(Color.TRANSPARENT);
		typeYinYuAdapter = new TypeYinYuAdapter(getActivity());
		typeListViewListView.setAdapter(typeYinYuAdapter);

		// list is cleared again just below, so at this point it only empties the shared list
		// before the query.
		list.clear();
		DataService dataService = new DataService(getActivity());
		list.clear();
		if (isType) {
			list.addAll(dataService.qryDictionaryByCategory(text));
			Log.e("tag", "list.size() = " + list.size());
		} else {
			list.addAll(dataService.searchDictionary(text));
			Log.e("tag", "list.size() = " + list.size());
		}
		// With isType false this first fill is repeated once setText at the end fires the watcher
		// with the same text.
		typeYinYuAdapter.refresh(list);

		((TextView) typeListView.findViewById(R.id.dict_type)).setText(isType ? text : "搜索结果");
		typeListView.findViewById(R.id.backButton).setOnClickListener(
				onclickListener);

		final EditText typeListViewSearchEditText = (EditText) typeListHead
				.findViewById(R.id.editText1);

		// Clearing the field fires the watcher, which restores the category entries, or an empty
		// list for a search screen.
		typeListHead.findViewById(R.id.search_cancel_but).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						typeListViewSearchEditText.setText("");

					}
				});

		typeListViewSearchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							DataService dataService = new DataService(
									getActivity());
							// The outer text and isType are captured finals, so this screen can
							// always restore its original category.
							list.clear();

							// Searching with an empty field brings back a category's entries, or
							// leaves search results empty.
							if (v.getText().toString().equals("")) {
								if (isType) {
									list.addAll(dataService.qryDictionaryByCategory(text));
								}
								Log.e("tag", "list.size() = " + list.size());
							} else {
								list.addAll(dataService.searchDictionary(v
										.getText().toString()));
								Log.e("tag", "list.size() = " + list.size());
							}
							typeYinYuAdapter.refresh(list);
							hideKeyboard(typeListViewSearchEditText);
						}
						return false;
					}
				});

		typeListViewSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text brings back the category's entries, or leaves search results empty.
				DataService dataService = new DataService(getActivity());
				list.clear();
				// A search screen has no category to fall back on, so empty text gives an empty
				// list there.
				if (typeListViewSearchEditText.getText().toString()
						.equals("")) {
					if (isType) {
						list.addAll(dataService.qryDictionaryByCategory(text));
					}
					typeListHead.findViewById(R.id.search_cancel_but)
							.setVisibility(View.GONE);
				} else {
					list.addAll(dataService
							.searchDictionary(typeListViewSearchEditText
									.getText().toString()));
					typeListHead.findViewById(R.id.search_cancel_but)
							.setVisibility(View.VISIBLE);
				}
				Log.e("tag", "list.size() = " + list.size());

				typeYinYuAdapter.refresh(list);
			}
		});

		if(!isType){
			// The listeners are attached before this call, so setting the text fires the watcher:
			// it repeats the search and shows the cancel button.
			typeListViewSearchEditText.setText(text);
		}
	}

	private void initDetailData(YingYu yingYu) {
		// Pages are added in a fixed order (reading, story, expert advice, what parents should do,
		// tips), and any null or empty field is skipped, so page numbers vary by entry.
		pages = new ArrayList<Page>();
		if (yingYu.getDefinition() != null
				&& !yingYu.getDefinition().equals("")) {
			Page page = new Page();
			page.setTitle("【婴语解读】");
			// Each newline is followed by eight spaces so later paragraphs get the same indent
			// that getView puts before the first line. Only definition and story go through ToDBC.
			page.setText(Dictfragment.ToDBC(yingYu.getDefinition().replace("\n",
					"\n        ")));
			pages.add(page);
		}

		if (yingYu.getStory() != null && !yingYu.getStory().equals("")) {
			Page page = new Page();
			page.setTitle("【婴语故事】");
			page.setText(Dictfragment.ToDBC(yingYu.getStory().replace("\n",
					"\n        ")));
			pages.add(page);
		}

		if (yingYu.getComment() != null && !yingYu.getComment().equals("")) {
			Page page = new Page();
			page.setTitle("【安和母婴营养研究中心专家团建议】");
			// Comment, solution and tips are indented the same way but not passed through ToDBC.
			page.setText(yingYu.getComment().replace("\n", "\n        "));
			pages.add(page);
		}

		if (yingYu.getSolution() != null && !yingYu.getSolution().equals("")) {
			Page page = new Page();
			page.setTitle("【父母应该怎么做】");
			page.setText(yingYu.getSolution().replace("\n", "\n        "));
			pages.add(page);
		}

		if (yingYu.getTips() != null && !yingYu.getTips().equals("")) {
			Page page = new Page();
			page.setTitle("【特别提醒】");
			page.setText(yingYu.getTips().replace("\n", "\n        "));
			pages.add(page);
		}
	}

	class Page {

		private String title;
		private String text;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	class pageViewAdapter extends PagedAdapter {
		/**
		 * The page count comes from the current pages list, so an entry with every field empty
		 * gives zero pages.
		 */
		public int getCount() {
			return pages.size();
		}

		public Object getItem(int position) {
			return pages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.ying_yu_detail_item, parent, false);
			}

			View layout = convertView
							.findViewById(R.id.dict_detail_item_layout);
			// The first page gets the right-hand background, the last the left-hand one, and any
			// others the centre one. With 3 pages, positions 0, 1, 2 get right, centre, left; with
			// a single page, position 0 matches the first test and gets right.
			if (position == 0)// 如果是第一页
				layout.setBackgroundResource(R.drawable.yingyu_detail_bg_right);
			else if (position == getCount() - 1)
				layout.setBackgroundResource(R.drawable.yingyu_detail_bg_left);
			else
				layout.setBackgroundResource(R.drawable.yingyu_detail_bg_center);

			((TextView) convertView.findViewById(R.id.yingyu_detail_tittle))
					.setText(pages.get(position).title);
			((TextView) convertView.findViewById(R.id.yingyu_detail_text)).setText("        "
					+ pages.get(position).text);
			((ImageView) convertView.findViewById(R.id.logo_image))
					.setImageResource((position % 2 == 0) ? R.drawable.logo01
							: R.drawable.logo02);

			// The logo alternates by position: even positions show logo01 and odd ones logo02.
			return convertView;
		}
	}

	/**
	 * Replaces characters one by one in a copied array and returns a new string; the input must
	 * not be null.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// In Unicode, 12288 is the ideographic space; it becomes the ASCII space 32.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// The range 65281 to 65374 holds the full-width forms of ASCII 33 to 126, so
			// subtracting 65248 maps each back, for example 65281 to 33 and 65374 to 126. Any
			// other character is left unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
