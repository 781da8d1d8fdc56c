/*
 * Holds app-wide state. On creation it initialises the map manager with the API key from
 * resources. If GPS or network location is enabled, it also starts a location client whose
 * listener stores latitude, longitude and city as strings, and stops the client once a fix repeats
 * the stored coordinates exactly. File requests are posted to a background HandlerThread created
 * on first use, which turns each message into an intent for RemoteFileService. It also keeps a
 * script executor reference and a list of directory-select listeners that are notified together.
 */
package com.wellebex.mobile.hsbrowser;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.remotefile.DirSelectListener;
import com.wellebex.mobile.remotefile.RemoteFile;
import com.wellebex.mobile.remotefile.RemoteFileService;

import java.net.URI;
import java.util.Vector;

import org.zywx.wbpalmstar.widgetone.WidgetOneApplication;

public class HSBrowserApplication extends WidgetOneApplication {
	public static final String SERVICE_ACTION = "com.wellebex.locationservice";
	private final static String TAG = "HSBrowserApplication";
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private ScriptExecutor scriptExecutor = null;
	/**
	 * Empty until the first fix. The stop check compares new values against these, so the first
	 * fix can never stop the client.
	 */
	private String latitude = "";
	private String lontitude = "";
	private String city = "";
	//百度地图
	public BMapManager mBMapManager = null;
	/**
	 * 异步后台任务线程
	 */
	private HandlerThread mTaskThread;
	/**
	 * Created together with mTaskThread by whichever requestFiledown method is called first; both
	 * methods then reuse it.
	 */
	private TaskHandler mTaskHandler;

	public String appName = null;

	public void setLontitude(String val) {
		lontitude = val;
	}

	public void setLatitude(String val) {
		latitude = val;
	}

	public void setCity(String val) {
		city = val;
	}

	public String getLontitude() {
		return lontitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getCity() {
		return city;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appName = getPackageName();
		// The map manager is set up before location, and whether or not location gets enabled.
		initEngineManager(this);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// If neither provider is enabled, no client is started and the coordinates stay empty
		// strings.
		if (locationManager != null
				&& (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
		}
	}
	
	// 构造BMapManager时需要mkGeneralListener
	public MKGeneralListener mkGeneralListener = new MKGeneralListener() {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	};
	/**
	 * 初始化mBMapManager避免重复初始化
	 * 
	 */
	public void initEngineManager(Context context) {
		// An existing manager is reused, but init is still called on every call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// When init returns false, a toast reports the error and the manager is kept anyway.
		if (!mBMapManager.init(
				getResources().getString(R.string.maps_api_key),
				mkGeneralListener)) {
			Toast.makeText(this, R.string.mapiniterror,
					Toast.LENGTH_LONG).show();
		}		
	}  

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// String.valueOf of a double is never null or empty, so the stop condition below
			// depends only on the two equals checks. For example, a first fix of "31.2" compared
			// with "" keeps running, and a second identical fix stops the client.
			String tmpLatitude = String.valueOf(location.getLatitude());
			String tmpLotitude = String.valueOf(location.getLongitude());
			String tmpLatitudeOld = getLatitude();
			String tmpLotitudeOld = getLontitude();
			setLatitude(String.valueOf(location.getLatitude()));
			setLontitude(String.valueOf(location.getLongitude()));

			// The city is updated only for network fixes; other fix types keep the previous city.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				setCity(location.getCity());
			}
			// 位置不再变化时停止定位
			if (tmpLatitude != null && tmpLatitude.length() > 0
					&& tmpLatitude.equals(tmpLatitudeOld)
					&& tmpLotitude != null && tmpLotitude.equals(tmpLotitudeOld)) {
				if (mLocationClient != null) {
					mLocationClient.unRegisterLocationListener(myListener);
					if (mLocationClient.isStarted())
						mLocationClient.stop();
				}
				// Once the client is nulled, no shown code starts location again, so the stored
				// coordinates stay fixed from then on.
				mLocationClient = null;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Same store-then-stop logic as onReceiveLocation, but without updating the city.
			if (poiLocation == null) {
				return;
			}
			String tmpLatitude = String.valueOf(poiLocation.getLatitude());
			String tmpLotitude = String.valueOf(poiLocation.getLongitude());
			String tmpLatitudeOld = getLatitude();
			String tmpLotitudeOld = getLontitude();

			setLatitude(tmpLatitude);
			setLontitude(tmpLotitude);
			if (tmpLatitude != null && tmpLatitude.length() > 0
					&& tmpLatitude.equals(tmpLatitudeOld)
					&& tmpLotitude != null && tmpLotitude.equals(tmpLotitudeOld)) {
				if (mLocationClient != null) {
					mLocationClient.unRegisterLocationListener(myListener);
					if (mLocationClient.isStarted()) {
						mLocationClient.stop();
					}
				}
				mLocationClient = null;
			}
		}
	}	
	
	public void setScriptExecutor(ScriptExecutor scriptExecutor) {
		this.scriptExecutor = scriptExecutor;
	}

	public ScriptExecutor getScriptExecutor() {
		return scriptExecutor;
	}
	
	/**
	 * 获取远程文件信息
	 */
	public void requestFiledown( URI remoteuri) {
		if(mTaskHandler==null){
			mTaskThread = new HandlerThread("HSBrowserApplication-AsyncThread");
			mTaskThread.start();
			mTaskHandler = new TaskHandler(mTaskThread.getLooper());
		}
		Message msg=mTaskHandler.obtainMessage(TaskHandler.MESSAGE_GET_FILEINFO);
		Bundle bundle=new Bundle();
		// The java.net.URI is converted to an android Uri through its string form so that it can
		// go into the Bundle as a Parcelable.
		bundle.putParcelable("remoteuri", Uri.parse(remoteuri.toString()));

		msg.setData(bundle);
		mTaskHandler.sendMessage(msg);
	}
	
	public void requestFiledown(RemoteFile remoteFile){
		if(mTaskHandler==null){
			mTaskThread = new HandlerThread("HSBrowserApplication-AsyncThread");
			mTaskThread.start();
			mTaskHandler = new TaskHandler(mTaskThread.getLooper());
		}
		
		Message msg=mTaskHandler.obtainMessage(TaskHandler.MESSAGE_START_FILEDOWN);
		Bundle bundle=new Bundle();
		bundle.putParcelable("remotefile", remoteFile);
			
		msg.setData(bundle);
		mTaskHandler.sendMessage(msg);
	}
	
	private class TaskHandler extends Handler{
		/**
		 * The message codes choose the service action: 4 becomes "download" with a RemoteFile
		 * extra, and 5 becomes "getremotefileinfo" with a remoteuri extra.
		 */
		private static final int MESSAGE_START_FILEDOWN = 4;
		private static final int MESSAGE_GET_FILEINFO = 5;
		
		public TaskHandler(Looper looper) {
			super(looper);
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This empty Bundle is replaced by the message's data in both handled cases.
			Bundle downdata=new Bundle();
			switch (msg.what) {
			case MESSAGE_START_FILEDOWN:
				Intent fileIntent=new Intent(HSBrowserApplication.this,RemoteFileService.class);
				fileIntent.setAction("download");
				downdata=msg.getData();
				fileIntent.putExtras(downdata);
				// The service is started from the background thread; the message's bundle is
				// copied into the intent as extras.
				startService(fileIntent);
				break;
			case MESSAGE_GET_FILEINFO:
				fileIntent=new Intent(HSBrowserApplication.this,RemoteFileService.class);
				fileIntent.setAction("getremotefileinfo");
				downdata=msg.getData();
				fileIntent.putExtras(downdata);
				startService(fileIntent);				
				break;
			default:
				break;
			}
			
		}
		
	}

	/**
	 * The Vector does not skip duplicates, so a listener added twice is notified twice. A screen
	 * that adds itself removes itself when it is destroyed.
	 */
	private Vector<DirSelectListener> dirselListeners=new Vector<DirSelectListener>();  
	
	public void notifyAllDirSelectListeners(String rootpath){
		// Listeners are called in the order they were added, on the caller's thread.
		for (DirSelectListener listener : dirselListeners) {
			listener.doselect(rootpath);
		}
	}
	
	public void addDirSelectListener(DirSelectListener listener){
		dirselListeners.add(listener);
	}

	public void removeDirSelectListener(DirSelectListener listener){
		dirselListeners.remove(listener);
	}
}
