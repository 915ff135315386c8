/*
 * Shows a route between two coordinates on a map. The coordinates come in the launching intent's
 * extras. Driving is searched first, and the "more" popup menu can switch to walking or transit.
 * onCreate parses the two coordinate arrays into the start and end plan nodes, and every later
 * search reuses them. Each search result arrives in the shared listener. It replaces the overlay
 * held in routeOverlay with a new overlay for the first route line, routes marker clicks to it and
 * zooms the map to fit. The activity's pause, resume and destroy calls are passed on to the map
 * view.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.fm.lock.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class RouteOverlayActivity extends NewBaseActivity{


	/**
	 * Coordinate pairs from the intent extras. Index 0 is used as latitude and index 1 as
	 * longitude. Each must hold at least two number strings, otherwise parsing in onCreate throws.
	 */
	String[] startArr = null;
	String[] endArr = null;
	MapView mMapView;
	/**
	 * Created in onCreate and released in onDestroy. Every search result comes back through
	 * listener.
	 */
	RoutePlanSearch mSearch = null;   // 搜索模块
	//路线
	RouteLine route = null;
	/**
	 * The overlay currently drawn, kept so the next result can take it off the map. It is null
	 * until the first successful result.
	 */
	OverlayManager routeOverlay = null;
	BaiduMap mBaidumap = null;
	//定义起点 终点变量
	PlanNode stNode;
	/**
	 * Built once in onCreate. The popup menu reuses both nodes, so every travel mode plans between
	 * the same two points.
	 */
	PlanNode enNode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_overlay);
		// Both "startArr" and "endArr" must be in the extras. A missing one leaves its array null,
		// and the index reads below then throw.
		Bundle bundle = getIntent().getExtras();
		startArr = bundle.getStringArray("startArr");
		endArr = bundle.getStringArray("endArr");
		// initViews sets mBaidumap, which the listener draws onto, so it runs before any search is
		// started.
		initBarViews();
		initViews();
		//初始化  路径规划模块搜索
		mSearch = RoutePlanSearch.newInstance();
		// 设置路径规划结果监听事件
		mSearch.setOnGetRoutePlanResultListener(listener);
		//设置 经纬度
		//开始节点
		stNode = PlanNode.withLocation(new LatLng(Double.parseDouble(startArr[0]), Double.parseDouble(startArr[1])));
		//结束节点
		enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(endArr[0]), Double.parseDouble(endArr[1])));
		// The nodes parsed above are used here. For example, startArr {"39.9", "116.4"} becomes
		// LatLng(39.9, 116.4). The default driving search is then issued from a background thread.
		new Thread(new Runnable() {
			//默认驾车路线
			@Override
			public void run() {
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode)
						.to(enNode));
			}
		}).start();

	}

	 /**
     * 初始化控件 文字默认
     */
    @Override
	protected void initViews() {
    	super.initViews();
    	// This is only the initial title. The popup menu overwrites it with the label of the
    	// chosen travel mode.
    	title_textview.setText("地图导航");
    	// 地图初始化  
	mMapView = (MapView) findViewById(R.id.map);  
	   // The single map that every route overlay is added to and whose marker-click listener is
	   // replaced with each result.
	   mBaidumap=mMapView.getMap();
	 
    }
    /**
     * MapView is given the activity's lifecycle calls so its rendering pauses and resumes with the
     * screen.
     */
    @Override
    protected void onPause() {
    	mMapView.onPause();
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	mMapView.onResume();
    	super.onResume();
    }
    @Override
    protected void onDestroy() {
    	// Releases the planner and then the map view, both created during onCreate.
    	mSearch.destroy();
    	mMapView.onDestroy();
        super.onDestroy();
    }
    /**
     * All three callbacks follow one pattern. On a null result or any error code they show a "not
     * found" toast and stop. On success they take the first route line, remove the previous
     * overlay, draw a mode-specific overlay and zoom to fit it.
     */
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
		
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RouteOverlayActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Only the first route line is used. An empty route list would throw from get(0).
				route = result.getRouteLines().get(0);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				WalkingRouteOverlay overlay = new MyWalkRouteOverlay(mBaidumap);
				routeOverlay = overlay;
				// The overlay also handles marker clicks, so its markers respond to taps. Earlier
				// overlays are removed from the map before a new mode is drawn.
				mBaidumap.setOnMarkerClickListener(overlay);
				// The overlay needs its route data before addToMap can build markers and lines.
				// zoomToSpan then fits the camera to what was added.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				
			}

			
		}
		
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RouteOverlayActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				route = result.getRouteLines().get(0);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				// The transit branch keeps the same order as walking: remove the old overlay, hold
				// the new one, register clicks, set data, add, zoom.
				TransitRouteOverlay overlay = new MyTransitOverlay(mBaidumap);
				routeOverlay = overlay;
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				
			}

			
		}
		
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RouteOverlayActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				route = result.getRouteLines().get(0);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				// The driving result, including the first automatic search, is drawn with the same
				// steps as the other two modes.
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
				routeOverlay = overlay;
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				
			}

			
		}
		
		
	};

	/**
	 * 驾车
	 *
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * Replaces the default start and end marker icons with the icon_st and icon_en drawables.
		 * The transit and walking overlays below override them the same way.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	/**
	 * 公交路线
	 * 
	 *
	 */
	private class MyTransitOverlay extends TransitRouteOverlay {

		public MyTransitOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	/**
	 * 步行
	 *
	 */
	private class MyWalkRouteOverlay extends WalkingRouteOverlay {

		public MyWalkRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}
	
	/**
	 * The popup is built once, on the first tap, and later taps only toggle it. The entries come
	 * from route_more_menu_array, and their order must match the positions handled below. Position
	 * 0 opens the slide menu, and positions 1 to 3 rerun the search as driving, walking or
	 * transit.
	 */
	@Override
    public void onMorePopupClick(View v) {
    	if(morePopupWindow == null){
       	 LayoutInflater layoutInflater = getLayoutInflater();
            final View view = layoutInflater.inflate(R.layout.more_dialog_popup, null,false);
            // Kept in the inherited field, so the inflated view and listeners are reused for every
            // later tap.
            morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            morePopupWindow.setContentView(view);
            ListView lv = (ListView) view.findViewById(R.id.menu_more_listview);
            menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.route_more_menu_array));
            lv.setAdapter(menuMoreListViewAdapter);
            morePopupWindow.setFocusable(true);
            morePopupWindow.setTouchable(true);
            morePopupWindow.setOutsideTouchable(true);
          //清除背景色
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            morePopupWindow.setBackgroundDrawable(dw);
            lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					if(pos == 0){
						Intent intent_profile = new Intent(mContext, SlideMenuActivity.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, if SlideMenuActivity is already in the
						// task, the activities above it, this one included, are finished.
						intent_profile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_profile);
					}
					if(pos == 1){
						// The new result replaces the current overlay through listener, since each
						// mode reuses stNode and enNode.
						mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode)
						.to(enNode));
						// The title is set at once, before any result arrives. It shows the chosen
						// mode even when the search then fails with a toast.
						title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
					}
					if(pos == 2){
						mSearch.walkingSearch((new WalkingRoutePlanOption())
								.from(stNode)
								.to(enNode));
						title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
					}
					if(pos == 3){
						mSearch.transitSearch((new TransitRoutePlanOption())
								.from(stNode)
								.to(enNode));
								title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
					}
					
					// Dismissed after every position, including ones that match no branch.
					morePopupWindow.dismiss();
				}
            
            });
            //触摸弹窗时关闭
            view.setOnTouchListener(new OnTouchListener() {
             // Returning false lets the touch go on to the click listener, which also dismisses.
             public boolean onTouch(View v, MotionEvent event) {
               	morePopupWindow.dismiss();
                  return false;
             }
            });
     
            view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
            
       }
       // A second tap on the anchor while the popup is open closes it.
       if(morePopupWindow.isShowing()){
      	 morePopupWindow.dismiss();
       }else{
      	 // Shown below the anchor view, 15 pixels lower than the default drop-down position.
      	 morePopupWindow.showAsDropDown(v, 0, 15);
       }
    }
}
