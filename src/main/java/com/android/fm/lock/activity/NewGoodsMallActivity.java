/*
 * Shows a paged product list that can be filtered by a server-supplied category, ordered by one of
 * four fixed sort options, or narrowed by a keyword search. Every filter, sort, search, pull-down
 * or bottom action updates the shared cid, oid, page and isLoadMore fields, then calls
 * productlistRequest. Its response handler either replaces or appends to the products list, which
 * is also handed to the list adapter. Two lazily built popups share one grid layout: one lists the
 * categories fetched by productCategoryRequest, the other lists the built-in sort options.
 */
package com.android.fm.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.amap.api.location.AMapLocation;
import com.android.fm.lock.R;
import com.android.fm.lock.adapter.GoodsPopupListViewAdapter;
import com.android.fm.lock.adapter.NewGoodsListViewAdapter;
import com.android.fm.lock.application.FMApplication;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.CategoryResponse;
import com.android.fm.lock.vo.CategoryVo;
import com.android.fm.lock.vo.PageInfoVo;
import com.android.fm.lock.vo.ProductVo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pulltorefresh.pullableview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewGoodsMallActivity extends NewBaseActivity {
	private static final String TAG = NewGoodsMallActivity.class.getSimpleName();

	/**
	 * Copied from the application in onCreate; stays null when none is available, in which case
	 * the adapter gets no location and the distance sort sends no coordinates.
	 */
	AMapLocation bdLocation;

	boolean categoryExpand = false;
	boolean optionsExpand = false;

	DropDownListView goods_listview;
	NewGoodsListViewAdapter goodsListViewAdapter;

	/**
	 * The initial "-1" matches the "全部分类" entry that productCategoryRequest puts first, and "0"
	 * matches the first sort option (position 0). oid otherwise holds a sort position "0" to "3",
	 * or "4" for a keyword search.
	 */
	String cid = "-1";
	String oid = "0";
	/**
	 * The same list is passed to goodsListViewAdapter; the response handler clears it or appends
	 * to it, then notifies the adapter.
	 */
	List<ProductVo> products = new ArrayList<ProductVo>();
	/**
	 * True makes a successful response append to products, and lets a failed request roll page
	 * back; false makes a success replace the list.
	 */
	boolean isLoadMore = true;
	int page = 1;
	TextView product_category_textview;

	TextView product_options_textview;

	ImageView img1;
	ImageView img2;

	GoodsPopupListViewAdapter optionsListViewAdapter;

	GoodsPopupListViewAdapter listViewAdapter;

	List<CategoryVo> category = new ArrayList<CategoryVo>();
	List<CategoryVo> optionsCategory = new ArrayList<CategoryVo>();
	PopupWindow categoryPopupWindow;

	EditText search_edittext;
	ProgressBar progressbar;

	TextView empty_title_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.n_goods_layout);
		Log.d("TAG", TAG);
		connectionManager = ConnectionManager.getInstance(this);
		if (FMApplication.getInstance().mBdLocation != null) {
			this.bdLocation = FMApplication.getInstance().mBdLocation;
			LogUtil.d("test", "bdLocation:" + bdLocation.getLatitude() + ","
					+ bdLocation.getLongitude());
		}
		initBarViews();
		initViews();
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();

		// The two requests run independently, so the first product page is fetched with cid "-1"
		// before the categories arrive.
		productCategoryRequest();
		productlistRequest();
	}

	@Override
	protected void initViews() {
		super.initViews();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		empty_view = findViewById(R.id.empty_view);
		empty_title_textview = (TextView) findViewById(R.id.empty_title_textview);
		goods_listview = (DropDownListView) findViewById(R.id.goods_listview);

		// Doubling the scroll friction makes a fling stop sooner.
		goods_listview.setFriction(ViewConfiguration.getScrollFriction() * 2);
		goods_listview.setShowFooterWhenNoMore(true);
		goods_listview.setHeaderReleaseText("正在刷新...");
		goods_listview.setHeaderDefaultText("点击刷新");
		goods_listview.setHeaderLoadingText("正在刷新...");
		goods_listview.setFooterLoadingText("正在加载更多商品...");
		goods_listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Pulling down restarts at page 1 and replaces the list instead of appending.
				page = 1;
				isLoadMore = false;
				productlistRequest();
			}
		});

		goods_listview.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// page is raised before the request; if the request fails, onFailure lowers it
				// again.
				isLoadMore = true;
				page++;
				productlistRequest();
			}
		});
		goods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's header view takes position 0
				Intent intent = new Intent(mContext,
						NewProductDetailActivity.class);
				intent.putExtra("product", products.get(position - 1));
				startActivity(intent);
			}
		});
		goodsListViewAdapter = new NewGoodsListViewAdapter(this);
		if (bdLocation != null) {
			goodsListViewAdapter.setLocation(bdLocation);
		}
		goodsListViewAdapter.setProduct(products);
		goods_listview.setAdapter(goodsListViewAdapter);
		product_category_textview = (TextView) findViewById(R.id.product_category_textview);
		product_options_textview = (TextView) findViewById(R.id.product_options_textview);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		listViewAdapter = new GoodsPopupListViewAdapter(this);
		optionsListViewAdapter = new GoodsPopupListViewAdapter(this);
		// Must run before setCategoryVos so the adapter gets the four filled-in options.
		initOptionsCategory();
		optionsListViewAdapter.setCategoryVos(optionsCategory);

		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_edittext.setOnKeyListener(onKeyListener);
		search_edittext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_edittext.requestFocus();
			}
		});
	}

	/**
	 * The add order below makes each entry's list position equal its cid, because the grid handler
	 * sends the position as oid: tapping the fourth entry (position 3, "最近距离") sends oid "3" and
	 * so includes coordinates. Reordering these adds changes which sort each entry requests.
	 */
	private void initOptionsCategory() {
		CategoryVo categoryVo1 = new CategoryVo();
		categoryVo1.cid = "3";
		categoryVo1.title = "最近距离";

		CategoryVo categoryVo2 = new CategoryVo();
		categoryVo2.cid = "1";
		categoryVo2.title = "最高积分";

		CategoryVo categoryVo3 = new CategoryVo();
		categoryVo3.cid = "2";
		categoryVo3.title = "最低积分";

		CategoryVo categoryVo4 = new CategoryVo();
		categoryVo4.cid = "0";
		categoryVo4.title = "最受欢迎";

		optionsCategory.add(categoryVo4);
		optionsCategory.add(categoryVo2);
		optionsCategory.add(categoryVo3);
		optionsCategory.add(categoryVo1);
	}

	public void categoryClick(View view) {
		onCategoryClick(view);
	}

	public void optionsClick(View view) {
		onOptionsCategoryClick(view);
	}

	protected PopupWindow optionsPopupWindow;

	public void onOptionsCategoryClick(View view) {
		// Built only on the first tap; later taps reuse the same window, adapter and listeners.
		if (optionsPopupWindow == null) {
			View content_view = getLayoutInflater().inflate(
					R.layout.dialog_grid_popup, null, false);

			GridView gridView = (GridView) content_view
					.findViewById(R.id.popup_gridview);

			optionsPopupWindow = new PopupWindow(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			optionsPopupWindow.setContentView(content_view);

			optionsPopupWindow.setFocusable(true);
			optionsPopupWindow.setTouchable(true);
			optionsPopupWindow.setOutsideTouchable(true);

			ColorDrawable dw = new ColorDrawable(0xb0000000); // 半透明
			optionsPopupWindow.setBackgroundDrawable(dw);
			gridView.setAdapter(optionsListViewAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					product_options_textview
							.setText(optionsListViewAdapter.getCategoryVos()
									.get(position).title);
					// Resets the adapter's position map, then flags only the tapped position, so
					// one entry is marked.
					optionsListViewAdapter.initMaps();
					optionsListViewAdapter.getMaps().put(position, true);
					optionsListViewAdapter.notifyDataSetChanged();
					isLoadMore = false;
					page = 1;
					// Uses the grid position, not the entry's cid; see initOptionsCategory for why
					// they match.
					oid = String.valueOf(position);
					productlistRequest();
					optionsPopupWindow.dismiss();
				}
			});

			// Touches that no child of the grid consumes land here and close the popup; returning
			// false lets the click listener below see the event as well.
			content_view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					optionsPopupWindow.dismiss();
					return false;
				}
			});

			content_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					optionsPopupWindow.dismiss();
				}
			});
		}
		// Anchored under the tapped view and shifted 10 pixels to the right.
		optionsPopupWindow.showAsDropDown(view, 10, 0);
	}

	@Override
	public void onMorePopupClick(View view) {

	}

	public void onCategoryClick(View view) {
		if (categoryPopupWindow == null) {
			View content_view = getLayoutInflater().inflate(
					R.layout.dialog_grid_popup, null, false);

			GridView gridView = (GridView) content_view
					.findViewById(R.id.popup_gridview);

			categoryPopupWindow = new PopupWindow(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			categoryPopupWindow.setContentView(content_view);

			categoryPopupWindow.setFocusable(true);
			categoryPopupWindow.setTouchable(true);
			categoryPopupWindow.setOutsideTouchable(true);

			ColorDrawable dw = new ColorDrawable(0xb0000000); // 半透明
			categoryPopupWindow.setBackgroundDrawable(dw);
			gridView.setAdapter(listViewAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					product_category_textview
							.setText(listViewAdapter.getCategoryVos()
									.get(position).title);
					// Sets the message the empty view will show if this category returns no
					// products.
					empty_title_textview.setText("抱歉,未搜索到与【"+listViewAdapter.getCategoryVos()
									.get(position).title+"】相关的商品...");
					listViewAdapter.initMaps();
					listViewAdapter.getMaps().put(position, true);
					listViewAdapter.notifyDataSetChanged();
					isLoadMore = false;
					page = 1;
					// cid comes from the adapter's entry, so position 0 gives "-1" once the
					// categories have loaded.
					cid = listViewAdapter.getCategoryVos().get(position).cid;
					productlistRequest();
					categoryPopupWindow.dismiss();
				}
			});

			content_view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					categoryPopupWindow.dismiss();
					return false;
				}
			});

			content_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					categoryPopupWindow.dismiss();
				}
			});
		}
		categoryPopupWindow.showAsDropDown(view, 10, 0);
	}

	/**
	 * Refresh requests the current page and replaces the list; load more raises page and appends
	 * to it.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = false;
			productlistRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			page++;
			productlistRequest();
		}

	}

	/**
	 * A failed request or one that cannot be parsed is ignored, so the category popup stays empty.
	 */
	private void productCategoryRequest() {
		httpClient.post(API.SERVER_IP + API.PRODUCT_CATEGORY_URL, null,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							CategoryResponse response = (CategoryResponse) JsonUtil
									.jsonToBean(responseString, CategoryResponse.class);
							if (response.success) {
								LogUtil.d("test", responseString);
								// "all categories" entry placed first
								CategoryVo firstVo = new CategoryVo();
								firstVo.cid = "-1";
								firstVo.title = "全部分类";
								// Prepending the "-1" entry makes position 0 in the popup select
								// every category, matching cid's initial value.
								category.add(firstVo);
								category.addAll(response.category);
								listViewAdapter.setCategoryVos(category);
								listViewAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * JsonUtil fills this from the product-list response; pageinfo.page is compared with the
	 * requested page to decide the footer style.
	 */
	class ProductResposne {
		public boolean success;
		public List<ProductVo> product = new ArrayList<ProductVo>();
		public PageInfoVo pageinfo = new PageInfoVo();
	}

	private void productlistRequest() {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		// sort type "3" orders by distance, "4" is a keyword search
		if (oid.equals("3") && bdLocation != null) {
			// Coordinates go out only for the distance sort with a known location; otherwise the
			// request carries only cid, tid and page.
			params.put("long", bdLocation.getLongitude());
			params.put("lat", bdLocation.getLatitude());
		}
		
		if(oid.equals("4")){
			// oid stays "4" after a search, so paging keeps sending the current box text as kw
			// until a sort option is chosen.
			params.put("kw", search_edittext.getText().toString());
		}
		params.put("tid", oid);
		params.put("page", page);
		LogUtil.e("test", "get params:" + params.toString());
		httpClient.post(API.SERVER_IP +API.PRODUCT_LIST_URL, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.getInstance(mActivity).showToast(
								"网络异常，请检查网络后重试");
						progressbar.setVisibility(View.GONE);
						// Undoes the increment made by a load-more action, so retrying asks for
						// the same page; page never drops below 1.
						if (isLoadMore && page > 1) {
							page--;
						}
						// Both completions are called because either the header or the footer may
						// be showing its loading state.
						goods_listview.onBottomComplete();
						goods_listview.onDropDownComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							ProductResposne response = (ProductResposne) JsonUtil
									.jsonToBean(responseString, ProductResposne.class);
							LogUtil.e("test", "product resposne:" + responseString);
							goods_listview.setVisibility(View.VISIBLE);
							if (response.success) {
								goods_listview.setVisibility(View.VISIBLE);
								empty_view.setVisibility(View.GONE);
								progressbar.setVisibility(View.GONE);
								// A new filter, sort, search or refresh replaces the list; only
								// load-more appends.
								if (!isLoadMore) {
									products.clear();
								}
								products.addAll(response.product);

								goodsListViewAdapter.notifyDataSetChanged();
								// If the response reports page 5 while page is 2, true is passed
								// and the footer keeps offering more; at page 5 of 5, false is
								// passed.
								if (response.pageinfo.page > page) {
									goods_listview.setOnBottomStyle(true);
								} else {
									goods_listview.setOnBottomStyle(false);
								}
							} else {
								// An unsuccessful response empties the list and shows the empty
								// view with the message set by the last category or search choice.
								products.clear();
								goodsListViewAdapter.notifyDataSetChanged();
								goods_listview.setVisibility(View.GONE);
								empty_view.setVisibility(View.VISIBLE);
								
							}
							goods_listview.onBottomComplete();
							goods_listview.onDropDownComplete();
						} catch (Exception e) {
							// A parse error only hides the progress bar; the list and loading
							// indicators are left as they were.
							progressbar.setVisibility(View.GONE);
						}
					}
				});

	}

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Any Enter key event starts a search: the keyboard is hidden, and the request
			// restarts at page 1 with the list replaced.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				methodManager.hideSoftInputFromWindow(mActivity
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				oid = "4";
				isLoadMore = false;
				page = 1;
				// Prepares the empty-view message with the typed keyword before the request is
				// sent.
				empty_title_textview.setText("抱歉,未搜索到与【"+search_edittext.getText()
						.toString()+"】相关的商品...");
				productlistRequest();
				LogUtil.e("test", "on key down...");
			}
			// Returning false leaves the key event to the EditText's own handling.
			return false;
		}
	};
}
