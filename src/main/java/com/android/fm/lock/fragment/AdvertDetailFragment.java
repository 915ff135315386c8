/*
 * Shows one advert picked from a local cache and opens its detail screen when the advert is
 * tapped. When the view is first built, requestAdvertList sends the category to the advert list
 * endpoint and inserts any returned advert not already cached. It then reloads all cached adverts
 * for that category and shows the one at aIndex. Tapping the detail button advances aIndex and
 * counts a view in the cache. On return, onResume shows the advert at the new index, wrapping to
 * the first when the index runs past the list. Images come from ImageDownLoader's memory cache, or
 * are downloaded when the network is up.
 */
package com.android.fm.lock.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.fm.lock.R;
import com.android.fm.lock.activity.AdvertListActivity;
import com.android.fm.lock.activity.NewAdvertDetailActivity;
import com.android.fm.lock.db.CacheDBHelper;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.vo.AdvertVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 广告
 */
public class AdvertDetailFragment extends Fragment implements
		AMapLocationListener {

	ImageView advert_imageview;
	ImageView view_detail_imgview;
	TextView view_detail_textview;

	/**
	 * Category code held as numeric text. requestAdvertList maps it to request parameters and also
	 * uses it to key cached rows, so it needs to be set before the view is first created for the
	 * first request to use it.
	 */
	String type = "0";
	CacheDBHelper cacheDBHelper;
	/**
	 * Cached adverts for the current category, replaced after each successful list response.
	 * onResume reads it, so nothing is re-picked there until the first response has arrived.
	 */
	List<CacheVo> advertVos = new ArrayList<CacheVo>();
	CacheVo advertVo;
	ImageDownLoader mImageDownLoader;

	View rootView;
	Bitmap bitmap;

	/**
	 * Index of the advert to show. It is raised on each tap of the detail button and reset to 0
	 * wherever it reaches the list size.
	 */
	int aIndex = 0;

	AMapLocation aMapLocation;
	Handler requestHandler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			LogUtil.d("test", "request advert list...");
			requestAdvertList();
		}
	};

	ProgressBar progressBar;

	// 压缩图
	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init();
		// The inflated view is kept for the fragment's lifetime, so views are bound, helpers
		// created and the request posted only the first time onCreateView runs.
		if (rootView == null) {
			LogUtil.d("test", "create AdvertDetailFragment init view...");
			rootView = inflater.inflate(R.layout.advert_detail_fragment, null,
					false);
			cacheDBHelper = new CacheDBHelper(getActivity());
			mImageDownLoader = new ImageDownLoader(getActivity());

			initViews(rootView);
			// Posting puts the request on the main thread's queue, so it starts after onCreateView
			// has returned the view.
			requestHandler.post(runnable);
		} else {
			LogUtil.d("test", "use AdvertDetailFragment cache view...");
		}
		// A View can have only one parent, so the kept view is detached from its old container
		// before being returned. Otherwise adding it again would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void init() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		advert_imageview = (ImageView) view.findViewById(R.id.advert_imageview);
		view_detail_imgview = (ImageView) view
				.findViewById(R.id.view_detail_imgview);
		view_detail_textview = (TextView) view
				.findViewById(R.id.view_detail_textview);
		// ImageLoader options: cache in memory and on disk, show the loading drawable while
		// loading or on failure, and decode as RGB_565 (two bytes per pixel).
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.normal_loading)
				.showStubImage(R.drawable.normal_loading)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		view_detail_imgview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is raised before the detail screen opens, so returning to this
				// fragment makes onResume show the next cached advert.
				aIndex++;
				LogUtil.d("test", "aindex:" + aIndex);
				if (advertVo != null) {
					cacheDBHelper.open();
					// Records the view as a visit: the in-memory copy's view_times is raised and
					// written, so later taps on the same advert keep counting.
					cacheDBHelper.updateCacheViewTimes(advertVo.id, "6",
							++advertVo.view_times);
					cacheDBHelper.close();
					Intent intent = new Intent(getActivity(),
							NewAdvertDetailActivity.class);
					intent.putExtra("cacheVo", advertVo);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Maps type to server parameters. "-3" sends type 2 and "-1" sends type 0. "-2" sends type 3,
	 * plus longitude and latitude only when aMapLocation is set. A positive value sends type 1
	 * with sort set to that value, and "0" sends no type at all.
	 */
	private void requestAdvertList() {
		RequestParams params = new RequestParams();
		if (type.equals("-3")) {
			params.put("type", 2);
		}
		if (type.equals("-1")) {
			params.put("type", 0);
		}
		if (type.equals("-2")) {
			if (aMapLocation != null) {
				params.put("long", aMapLocation.getLongitude());
				params.put("lat", aMapLocation.getLatitude());
			}
			params.put("type", 3);
		}
		// Integer.parseInt throws NumberFormatException for non-numeric text before any request is
		// made, so type has to stay numeric.
		if (Integer.parseInt(type) > 0) {
			params.put("type", 1);
			params.put("sort", type);
		}
		LogUtil.d("test", "params:" + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP + API.ADV_LIST_URL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure only the spinner is hidden, and the advert already on screen
						// stays as it was.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						LogUtil.d("test", "adv  list:" + response);
						progressBar.setVisibility(View.GONE);
						try {
							AdvertListActivity.AdvertResponseVo vo = (AdvertListActivity.AdvertResponseVo) JsonUtil
									.jsonToBean(response, AdvertListActivity.AdvertResponseVo.class);
							if (vo.success) {
								List<AdvertVo> advertSeatVos = vo.items;
								LogUtil.d("test", "advertSeatVos  size:"
										+ advertSeatVos.size());
								cacheDBHelper.open();
								try {
								// A row is inserted only when none exists with the same id, kind
								// "6" and type. Repeated responses therefore add no duplicates,
								// and an existing row keeps its stored view count.
								for (int i = 0; i < advertSeatVos.size(); i++) {
									CacheVo cacheVo = cacheDBHelper
											.queryCacheById(
													advertSeatVos.get(i).id,
													"6", type);
									if (cacheVo == null) {
										CacheVo temp = new CacheVo();
										temp.title = advertSeatVos.get(i).ad_title;
										temp.img_url = advertSeatVos.get(i).ad_images;
										temp.id = advertSeatVos.get(i).id;
										temp.type = "6";
										temp.isclick = String.valueOf(type);
										temp.view_times = 1;
										temp.website = advertSeatVos.get(i).ad_link;
										long id = cacheDBHelper
												.insertCaches(temp);
										Log.d("test", "insert id:" + id);
									}
								}

								// The list is reread from the cache rather than taken from the
								// response, so adverts cached earlier still appear even if this
								// response omitted them.
								advertVos = cacheDBHelper.queryAllCaches("6",
										String.valueOf(type));
								LogUtil.d("test", " type:" + type);
								LogUtil.d("test", " cache advertVos.size:"
										+ advertVos.size());

								// Example: with 3 cached adverts and aIndex 3, the index resets to
								// 0 and the first advert is shown. With aIndex 1, the second
								// advert is shown.
								if (advertVos.size() > 0) {
									if (aIndex < advertVos.size()) {
										advertVo = advertVos.get(aIndex);
									} else {
										aIndex = 0;
										advertVo = advertVos.get(aIndex);
									}
									bitmap = mImageDownLoader
											.getBitmapCache(advertVo.img_url);
									// The detail button and caption are made visible only once an
									// image is set, either from the memory cache or after a
									// download. With no network and no cached bitmap, neither is
									// changed.
									if (bitmap != null) {
										advert_imageview.setImageBitmap(bitmap);
										view_detail_imgview
												.setVisibility(View.VISIBLE);
										view_detail_textview
												.setVisibility(View.VISIBLE);
									} else {
										if (NetworkUtil
												.isNetworkAvailable(getActivity())) {
											// Downloads the image scaled for 480 by 800. The
											// callback checks the view and the bitmap because the
											// result arrives after this handler has returned.
											mImageDownLoader
													.loadImage(
															advertVo.img_url,
															480,
															800,
															new ImageDownLoader.AsyncImageLoaderListener() {

																@Override
																public void onImageLoader(
																		Bitmap bitmap) {
																	if (advert_imageview != null
																			&& bitmap != null) {
																		advert_imageview
																				.setImageBitmap(bitmap);
																		view_detail_imgview
																				.setVisibility(View.VISIBLE);
																		view_detail_textview
																				.setVisibility(View.VISIBLE);
																	}
																}

															});
										}

									}
								}
								} finally {
									// The cache is closed even if an error is thrown after open.
									cacheDBHelper.close();
								}
							}
						} catch (Exception e) {
							// Parse or cache errors are logged, and the screen keeps whatever it
							// was showing.
							Log.e("test", "advert list handling failed", e);
						}

					}
				});
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-picks the advert for the current aIndex with the same wrap rule as the list response,
		// so a tap that raised aIndex shows the next advert on return. Unlike the response path,
		// it does not touch the detail button's or caption's visibility.
		if (advertVos.size() > 0) {
			if (aIndex < advertVos.size()) {
				advertVo = advertVos.get(aIndex);
			} else {
				aIndex = 0;
				advertVo = advertVos.get(aIndex);
			}
			Bitmap bitmap = mImageDownLoader.getBitmapCache(advertVo.img_url);
			if (bitmap != null) {
				advert_imageview.setImageBitmap(bitmap);
			} else {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					mImageDownLoader.loadImage(advertVo.img_url, 480, 800,
							new ImageDownLoader.AsyncImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap) {
									if (advert_imageview != null && bitmap != null) {
										advert_imageview.setImageBitmap(bitmap);
									}
								}

							});

				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap last stored in the field by the list response and drops the
		// reference. Bitmaps set in onResume or in download callbacks are not held here.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			LogUtil.d("test", "bitmap recycle...");
		}
	}

	/**
	 * Reloads the cached adverts of the given category and shows the one at aIndex through
	 * ImageLoader. It expects at least one cached advert, since the wrap branch reads index 0.
	 */
	private void loadAdvCacheData(String category) {
		LogUtil.d("test", "currentindex:" + type);
		cacheDBHelper.open();
		advertVos = cacheDBHelper.queryAllCaches("6", category);

		cacheDBHelper.close();
		if (aIndex < advertVos.size()) {
			advertVo = advertVos.get(aIndex);
		} else {
			aIndex = 0;
			advertVo = advertVos.get(aIndex);
		}

		ImageLoader.getInstance().displayImage(advertVo.img_url,
				advert_imageview);
	}

}
