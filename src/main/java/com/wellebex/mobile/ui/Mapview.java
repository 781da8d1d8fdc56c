/*
 * Shows a map element with markers, a popup per marker, the user's location and an optional
 * walking route, all driven by the element's attributes and child elements. The constructor makes
 * sure the application-wide BMapManager exists, takes the shared MapView from the HSBrowser host
 * and sets up MKSearch. initComponent reads the attributes, then initMap builds the popup, adds
 * markers (compileXml), centres the map, starts location updates and asks for a route. Route
 * results come back through mkSearchListener and location fixes through MyLocationListenner, and
 * both can run after unbindElement has released the map.
 */
package com.wellebex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.Node;
import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.hsbrowser.HSBrowserApplication;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.tool.BMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapview.java
 *1、实现百度地图的基本标记，标注，定位，步行路线功能
 *2、标记框（marker）的标题显示样式等一些其它功能
 */
public class Mapview extends Box {

	public AlertDialog.Builder Dialog;

	/**
	 * Replaced by applyStyle from the render state and set to null by releaseResouces.
	 */
	protected Insets margin = new Insets(0, 0, 0, 0); // 四个方向的值

	/**
	 * Set to false by initComponent and to true by unbindElement.
	 */
	public boolean delete;

	/**
	 * Owned by the HSBrowser host (its mvMapView); set to null on release, so the callbacks check
	 * it before drawing.
	 */
	private MapView mapView;

	private Handler handler = null;

	private Context context;

	private MapController mapController;

	/**
	 * One popup shared by all markers: MyOverlay.onTap shows it and a tap on empty map hides it.
	 */
	private PopupOverlay pop = null;
	
	/**
	 * Map centre chosen by initMap, always in Baidu coordinates.
	 */
	private GeoPoint infogp;

	private MyOverlay mOverlay = null;

	/**
	 * Reset by initMap so that only the first fix after init moves the map and runs the onlocated
	 * script.
	 */
	private boolean isFirstLoc = true;
	
	public boolean showUserLocation;

	private MKSearch mkSearch;
	/**
	 * Each holds "lat,lng" split on the comma; walkSearch needs exactly two parts in both. The
	 * location listener can fill startPoint.
	 */
	private String[] startPoint;
	private String[] endPoint;

	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	/**
	 * Copy of the marker overlay's items, rebuilt by each compileXml; initMap averages them to
	 * find a centre.
	 */
	private ArrayList<OverlayItem> mItems = null;
	LocationData locData = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Popup backgrounds, parallel by index to the marker overlay's items; onTap looks them up by
	 * the tapped index, so compileXml adds one entry per marker.
	 */
	private List<Integer> itemBackList ;
	/**
	 * Script of the last tapped marker, run when its popup is clicked.
	 */
	private String onclickEvent = null;
	MyLocationOverlay myLocationOverlay;

	/**
	 * Only walking route results are handled; the other callbacks do nothing.
	 */
	MKSearchListener mkSearchListener = new MKSearchListener() {

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int error) {
			// Dismissed first so the dialog shown by walkSearch also closes when the result is
			// thrown away.
			mProgressDialog.dismiss();
			// The map was released (unbound) while the search ran: there is nothing to draw on.
			if (mapView == null) {
				return;
			}
			// 起点或终点有歧义，需要选择具体的城市列表或地址列表
			if (error == 4) {
				// 遍历所有地址
				ArrayList<MKPoiInfo> mStartPoiList = result.getAddrResult().mStartPoiList;
				ArrayList<MKPoiInfo> mEndPoiList = result.getAddrResult().mEndPoiList;
				return;
			}
			// On success only the first route of the first plan is drawn; the map is then zoomed
			// to the route's span and moved to the start point.
			if (error == 0 && result != null) {
				RouteOverlay routeOverlay = new RouteOverlay((Activity) context,
						mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(result.getPlan(0).getRoute(0));
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(result.getStart().pt);
			} else {
				Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result,
				int error) {
		}
	};

	/**
	 * 构造方法
	 * @param appContext
	 * @param handler
	 */
	public Mapview(Context appContext,Handler handler) {
		// The BMapManager is created and initialised once per application and reused, and it must
		// exist before MKSearch.init below uses it.
		super(appContext, handler);
		this.handler = handler;
		this.context = appContext;
		HSBrowserApplication app = (HSBrowserApplication) Base.activity.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(
					appContext);
			app.mBMapManager
					.init(appContext.getResources().getString(R.string.maps_api_key),
							app.mkGeneralListener);
		}
		((HSBrowser)appContext).resetMapview();
		// The host resets its map first and this box then adds that map as its child.
		mapView = ((HSBrowser) appContext).mvMapView;
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapManager,
				mkSearchListener);
		mProgressDialog = new ProgressDialog(appContext);
		mProgressDialog.setMessage("加载中，请稍等...");
		addView(mapView);
	}



	@Override
	public void initComponent(Context appContext) {
		delete = false;
		// parseBoolean gives false for a missing attribute or any value other than "true" (case
		// ignored).
		this.showUserLocation = Boolean.parseBoolean(element.getAttribute("showuserlocation"));//默认设置是否定位
		itemBackList = new ArrayList<Integer>();
		String endpoint = element.getAttribute("endpoint");//方向标记终点
		String startpoint = element.getAttribute("startpoint");//方向标记起点
		// Missing attributes leave the arrays null, so no route is asked for until a location fix
		// supplies the start.
		if(endpoint != null)
		   this.endPoint =endpoint.split(",");
		if(startpoint != null)
		   this.startPoint = startpoint.split(",");
		initMap();
	}

	public void initMap() {
		isFirstLoc = true;
		mapView.setClickable(true); // 设置点击
		mapView.setEnabled(true);
		mapView.setBuiltInZoomControls(true); // 显示地图放大缩小控件
		mapController = mapView.getController();
		mapController.setZoom(12); // 初始化缩放大小
		// A popup click runs the marker's onclick script, but only while an element is bound, then
		// hides the popup.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				if(onclickEvent != null && onclickEvent.length()>0 && element !=null)
					element.ownerDocument.scriptExecutor.execute(element,onclickEvent);
				pop.hidePop();
			}
		};
		pop = new PopupOverlay(mapView,popListener); // 窗口响应动作
		// Must run before the centring below, which reads the mItems that compileXml fills.
		compileXml();
		try {
			// Centre priority: the element's own "lat,lng" value, else the average of the markers,
			// else a fixed default point. For example "30.5,120.25" becomes GeoPoint(30500000,
			// 120250000) before conversion.
			if (checkIsOk(element.getAttribute("value"))) {// 地图中对应的点
				String[] centerPoint = element.getAttribute("value").split(",");
				 GeoPoint fromPt = new GeoPoint(
						 (int)(Double.valueOf(centerPoint[0]) * 1E6),
						 (int)(Double.valueOf(centerPoint[1]) * 1E6));
		         //将google地图、soso地图、aliyun地图、mapabc地图和amap地图
		         //所用坐标的国测局坐标转换成百度坐标
			     infogp= CoordinateConvert.fromGcjToBaidu(fromPt);
				mapController.setCenter(infogp);// 设置地图中心点
			} else if(mItems.size() > 0){
				// Summed in doubles so that many E6 values cannot overflow an int. Markers at
				// (30000000, 120000000) and (32000000, 122000000) average to (31000000,
				// 121000000).
				double centerLat = 0;
				double centerLong = 0;
				for (OverlayItem marker : mItems) { // 取所有标记点坐标的平均值作为中心
					GeoPoint infogp = marker.getPoint();
					centerLat += infogp.getLatitudeE6();
					centerLong += infogp.getLongitudeE6();
				}
				// The markers' points are already Baidu coordinates (compileXml converts them).
				infogp = new GeoPoint((int) (centerLat / mItems.size()),
						(int) (centerLong / mItems.size()));
				mapController.setCenter(infogp);// 设置地图中心点
			}else{
				String DEFAULT_POINT = "39.9071,116.407";
				String[] centerPoint = DEFAULT_POINT.split(",");
				 GeoPoint fromPt = new GeoPoint(
						 (int)(Double.valueOf(centerPoint[0]) * 1E6),
						 (int)(Double.valueOf(centerPoint[1]) * 1E6));
				 infogp= CoordinateConvert.fromGcjToBaidu(fromPt);
				 mapController.setCenter(infogp);// 设置地图中心点
			}
		} catch (Exception e) {
		}
		// Runs after compileXml, which clears the overlays, so the location overlay added here
		// stays on the map.
		getLocation();
		walkSearch(false);
	}

	
	public void walkSearch(boolean isGcjPoint){
		// A route is asked for only when both ends have exactly two parts, for example
		// "30.5,120.25".
		boolean isroutePlanNeed =this.startPoint!=null && startPoint.length == 2
				  && this.endPoint!=null && endPoint.length == 2;
		if(isroutePlanNeed){
			// Dismissed in onGetWalkingRouteResult.
			mProgressDialog.show();
			MKPlanNode start = new MKPlanNode();
			GeoPoint startgp = new GeoPoint((int) (Double.valueOf(startPoint[0]) * 1e6),
					(int) (Double.valueOf(startPoint[1]) * 1e6));
			// Chooses whether the points are converted from GCJ coordinates; every call shown
			// passes false, so the points are used as given.
			if(isGcjPoint){
				startgp=CoordinateConvert.fromGcjToBaidu(startgp);//坐标转换
			}
			start.pt = startgp;
			MKPlanNode end = new MKPlanNode();
			GeoPoint endgp = new GeoPoint((int) (Double.valueOf(endPoint[0]) * 1e6),
					(int) (Double.valueOf(endPoint[1]) * 1e6));
			if(isGcjPoint){
				endgp=CoordinateConvert.fromGcjToBaidu(endgp);//坐标转换
			}
			end.pt =endgp;
			mkSearch.setDrivingPolicy(5);
			// The city arguments are null, so both ends are given by their points alone; the
			// result arrives in onGetWalkingRouteResult.
			mkSearch.walkingSearch(null, start, null, end);
		}
	}
		
	/**
	 * 增加标记
	 */
	public void compileXml() {
		// A new overlay on each call replaces the previous markers.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.sign),
				mapView);
		//temp坐标保留
		GeoPoint gpTemp = null;
		if (element.getChildNodes().size() > 0) {
			OverlayItem item = null;
			List<Node> nodes = element.getChildNodes();
			if (nodes.size() > 0) {
				for (Node node : nodes) {
					// Node type 1 is an element node; text and other nodes are skipped.
					if (node.nodeType != 1) // 只处理元素节点
						continue;
					Element child = (Element) node;
					if (checkIsOk(child.getAttribute("value"))) {
						String[] infoPoint = child.getAttribute("value").split(
								",");
						try {
							 GeoPoint fromPt = new GeoPoint(
									 (int)(Double.valueOf(infoPoint[0]) * 1E6),
									 (int)(Double.valueOf(infoPoint[1]) * 1E6));
							 // Marker values are converted from GCJ to Baidu coordinates, so
							 // mItems holds only Baidu points.
							 gpTemp = CoordinateConvert.fromGcjToBaidu(fromPt);
							if (child.getAttribute("caption") == null) {
								item = new OverlayItem(gpTemp, "",
										""); // 若地图类xml中没有 caption属性
							} else {
								item = new OverlayItem(gpTemp,
										child.getAttribute("caption"), ""); // 地图标签名及内容
							}
							// True unless the attribute is present and is not "true": if it is
							// missing or "true" the marker gets the info background, if it is
							// "false" it gets info2.
							boolean showRightButton = ( child.getAttribute("showrightbutton")!=null && (!child.getAttribute("showrightbutton").equals("true"))) ?false:true;
							int backImg = showRightButton?R.drawable.info:R.drawable.info2;
							itemBackList.add(backImg);
							// The snippet carries the marker's onclick script, which onTap copies
							// into onclickEvent.
							item.setSnippet( child.getAttribute("onclick") );
							item.setMarker(getResources().getDrawable( R.drawable.sign));
							mOverlay.addItem(item); // 增加标签项目 标志物 大头针
													// 一个标签项目对应一个标签
						} catch (Exception e) {
						}

					}
				}
			}
		}
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		// Clearing also removes any route or location overlay already on the map.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(mOverlay); // 添加用户标记
		mapView.refresh(); // 地图重绘

	}

	private void getLocation() {
		myLocationOverlay = new MyLocationOverlay(mapView);
		mLocClient = new LocationClient(context);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 5000 ms, so the listener keeps being called.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// The overlay shares locData, which the listener updates in place.
		myLocationOverlay.setData(locData);
		// Location is still tracked when it is not shown, for the route start and for onlocated.
		if(showUserLocation){
			mapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mapView.refresh();
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (locData != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				// The first fix supplies the route start when no valid startpoint was given. After
				// that startPoint has two parts, so later fixes do not search again. The fix is
				// already in bd09ll, so it is passed without conversion.
				if (startPoint == null || startPoint.length != 2) {
					startPoint = new String[2];
					startPoint[0] = String.valueOf(location.getLatitude());
					startPoint[1] = String.valueOf(location.getLongitude());
					walkSearch(false);
				}
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
			}
			if (myLocationOverlay != null)
				myLocationOverlay.setData(locData);
			if (mapView != null)
				mapView.refresh();
			// Only the first fix after initMap moves the map and runs onlocated.
			if (isFirstLoc) {
				if (mapController != null)
					mapController
							.animateTo(new GeoPoint( (int) (locData.latitude * 1E6),(int) (locData.longitude * 1E6)));
				updateToNewLocation();
				isFirstLoc = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 首次定位成功后执行元素的onlocated脚本
	 */
	private void updateToNewLocation() {
		// Skipped once unbindElement has set element to null.
		if (element != null && element.getAttribute("onlocated") != null) {
		    element.ownerDocument.scriptExecutor.execute(element,element.getAttribute("onlocated"));
		}
	}

	/**
	 * Needs at least two characters after trimming and a comma: "1,2" passes, while "," and "12"
	 * fail. The numbers themselves are not checked.
	 */
	public boolean checkIsOk(String checkString) {
		if (checkString == null || checkString.trim().length() <= 1
				|| (!checkString.trim().contains(",")))
			return false;
		return true;
	}

	/**
	 * 重新设置控件样式，如定位属性等
	 */
	@Override
	public void applyStyle() {
		if (element == null)
			return;

        element.refreshRenderState();

        // Inside a FrameLayout only visibility and size are read; the existing layout parameters
        // are kept.
        if (getParent() != null && getParent() instanceof FrameLayout) {//判断当前View的父容器是否为FrameLayout类型
			RenderState rs = element.getRenderState();

			visibility = rs.getVisibility();
			width = rs.getWidth();
			height = rs.getHeight();

			// A visibility of 1 means visible; any other value hides the view with GONE, so it
			// takes no space.
			if(visibility == 1) {

				this.setVisibility(View.VISIBLE);
			}else {

				this.setVisibility(View.GONE);
			}
		} else {
			// Otherwise the layout parameters are replaced by wrap-content ones that carry gravity
			// and margins.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(lp);
			RenderState rs = element.getRenderState();

			visibility = rs.getVisibility();
			align = rs.getAlign();
			valign = rs.getVAlign();
			width = rs.getWidth();
			height = rs.getHeight();
			margin = rs.getMarginInsets();

			if(visibility == 1) {
				this.setVisibility(View.VISIBLE);
			}else {
				this.setVisibility(View.GONE);
			}

			// Starts from the default gravity of the new parameters.
			int gravity = lp.gravity;
			if(align == 0) {
				// Each mask keeps the gravity bits of the other axis, so each
				// branch changes only its own axis. Align or valign values outside 0 to 2 leave
				// that axis unchanged.
				gravity = Gravity.LEFT |(gravity&Gravity.VERTICAL_GRAVITY_MASK);
			}else if(align == 1) {
				gravity = Gravity.CENTER_HORIZONTAL|(gravity&Gravity.VERTICAL_GRAVITY_MASK);
			}else if(align == 2) {
				gravity = Gravity.RIGHT|(gravity&Gravity.VERTICAL_GRAVITY_MASK);
			}

			if(valign == 0) {
				gravity = (gravity&Gravity.HORIZONTAL_GRAVITY_MASK)|Gravity.TOP;
			}else if(valign == 1) {
				gravity = (gravity&Gravity.HORIZONTAL_GRAVITY_MASK)|Gravity.CENTER_VERTICAL;
			}else if(valign == 2) {
				gravity = (gravity&Gravity.HORIZONTAL_GRAVITY_MASK)|Gravity.BOTTOM;
			}

			lp.gravity = gravity;

			// Margins can be missing from the render state; the parameters then keep zero margins.
			if(margin !=null){

				lp.leftMargin = margin.left;
				lp.topMargin = margin.top;
				lp.rightMargin = margin.right;
				lp.bottomMargin = margin.bottom;
			}
			rs.release();
		}
	}

	/**
	 * 解除元素绑定并释放资源
	 */
	@Override
	public void unbindElement() {
		delete = true;
		// Location updates are stopped before release so that no more fixes arrive. Setting
		// element to null makes the popup and onlocated checks skip their scripts.
		if(mLocClient!=null){
			mLocClient.stop();
			mLocClient=null;
		}
		element = null;
		releaseResouces();
		removeAllViews();
		removeAllViewsInLayout();
	}
	
	/**
	 * 释放所有资源
	 */
	@Override
	public void releaseResouces() {
		this.margin = null;
		this.font = null;
		this.fontColor = null;
		this.width = null;
		this.height = null;
		// The shared map is destroyed and the host's reference is cleared, so the host no longer
		// holds the destroyed map.
		if(mapView!=null){
			mapView.removeAllViews();
			mapView.removeAllViewsInLayout();
			mapView.getOverlays().clear();
			mapView.destroy();
			mapView = null;
			((HSBrowser)context).mvMapView = null;
		}
		mapController = null;
		if(mItems!=null){
			mItems.clear();
			mItems = null;
		}
		if(mkSearch!=null){
			mkSearch = null;
		}
		if(itemBackList!=null && itemBackList.size()>0){
			itemBackList.clear();
		}
		
	}

	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			 // The popup is drawn from a Button turned into a bitmap. Its background is the
			 // itemBackList entry at the same index and its text is the marker's caption.
			 Button infoButton=new Button(context);
			 infoButton.setTextSize(12);
			 infoButton.setTextColor(Color.WHITE);
			 infoButton.setWidth(186);
			 infoButton.setHeight(68);
			 infoButton.setBackgroundResource(itemBackList.get(index));
			 infoButton.setPadding(0, 14,5, 26);
			 infoButton.setText(getItem(index).getTitle());
			onclickEvent = getItem(index).getSnippet();//点击监听
			pop.showPopup(BMapUtil.getBitmapFromView(infoButton),
					getItem(index).getPoint(), 50);//标记框偏上方设定
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map away from the markers hides the popup. It returns false so the map
			// still handles the tap.
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

	}

}
