/*
 * Hosts the browser screen on top of the engine's activity. Menu, key and most lifecycle events go
 * to a Base helper, and the class adds shake detection with a sound, map view lifecycle
 * forwarding, clearing of password fields on pause, and result callbacks. onCreate sets the start
 * page, then calls super, then prepares the accelerometer and the sound. onResume registers the
 * sensor listener and onStop unregisters it, so shakes are only reported between those calls. A
 * detected shake runs the open page body's onshake script through that page's script executor.
 */
package com.wellebex.mobile.hsbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.map.MapView;
import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zywx.wbpalmstar.engine.EBrowserActivity;

public class HSBrowser extends EBrowserActivity {
    private SystemBarTintManager mTintManager;
    private Base mBase;

    private SensorManager sensorManager;
    /**
     * Compared with the speed value worked out in the sensor listener, which is the summed axis
     * change per millisecond times 10000.
     */
    private int SHAKE_THRESHOLD = 2500;
    /**
     * Starts at 0, so the first sample passes the 100 ms gate with diffTime equal to the whole
     * clock value; speed then comes out near zero and the first sample never counts as a shake.
     */
    private long lastUpdate = 0;
    /**
     * Time of the last accepted shake, used for a 2000 ms cool-down.
     */
    private long lastShake = 0;

    /**
     * Previous accelerometer readings; they start at 0 and are overwritten after every processed
     * sample.
     */
    private float last_x = 0;
    private float last_y = 0;
    private float last_z = 0;

    private Sensor accSensor = null;

    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;

    /**
     * Copy-on-write, so a listener may add or remove listeners while onActivityResult is looping
     * over the list without breaking the loop.
     */
    private List<OnRcvResultListener> mRcvResultListners = new CopyOnWriteArrayList<OnRcvResultListener>();

    /**
     * Public and may be null; every lifecycle method that forwards to it checks for null first.
     */
    public MapView mvMapView;

    @Override
    public void onCreate(Bundle icicle) {
        // mBase is set before super.onCreate, so it already exists if the superclass calls any
        // overridden method that uses it.
        mBase = new Base(this);
        // The start page comes from the hsbrowser.initpath system property, with a fixed default,
        // and is stored before the engine starts in super.onCreate.
        ActivityStore.initpath=System.getProperty("hsbrowser.initpath", "http://203.0.113.10:8082/p2pBank/T_INDEX.hsml");
        super.onCreate(icicle);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        loadSound();
        // Base is initialised last, after the engine, the sensor and the sound pool are ready.
        mBase.init();
    }

    private void applySelectedColor() {
        mTintManager = new SystemBarTintManager(this);

        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        mTintManager.setTintColor(0x99FFFFFF);
    }

    /**
     * 加载摇一摇音效文件
     */
    private void loadSound() {
        if (mSoundPool == null) {
            // Plays at most two streams at once on the system audio stream.
            mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        }
        if (mSoundPoolMap == null) {
            mSoundPoolMap = new HashMap<Integer, Integer>();
        }
        // The sound loads on a separate thread. Key 0 is only put once load returns, so
        // playShakeSound does nothing until then, and also if the asset failed to open.
        new Thread() {
            @Override
            public void run() {
                try {
                    mSoundPoolMap.put(0, mSoundPool.load(getAssets().openFd(
                            "shake_sound.wav"), 1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 播放摇一摇音效
     */
    private void playShakeSound() {
        if (mSoundPool != null) {
            Integer soundid = mSoundPoolMap.get(0);
            if (soundid != null) {
                // Both volumes are 1, priority is 0 and there is no loop; a rate of 1.2f plays the
                // sound 20% faster.
                mSoundPool.play(soundid, 1, 1, 0, 0, 1.2f);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*
     * 此为创建菜单方法 具体见Base.java
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mBase.menuflated(menu);
    }

    /**
     * Inflates a new map view with no parent and resumes it at once. Later pause, resume, save and
     * destroy calls go to whichever view the field then holds.
     */
    public void resetMapview() {
        mvMapView = (MapView) LayoutInflater.from(this).inflate(R.layout.map, null);
        mvMapView.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mBase.onPrepareOptionsMenu(menu);
    }

    /*
     * 此为菜单点击ACTION方法,在Base.java中
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mBase.menuitemselected(item);
    }

    /*
     * 此方法onStart在Activity创建时或从其他Activity转到此Activity时调用,一般与onCreate不同在于onCreate在Activity状态初始化时调用
     */
    @Override
    protected void onStart() {
        super.onStart();
        mBase.start();
    }

    /**
     * Activity从停止状态重新启动时调用此方法,同一Activity从另一页面跳转回来时调用
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mBase.restart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // cwFlag comes from the engine activity. When it is 0, Base handles the key; otherwise the
        // engine's own key handling runs.
        if (cwFlag == 0) {
            return mBase.keyPressed(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBase.stop();
        // Pairs with the registration in onResume.
        sensorManager.unregisterListener(sensorEventListener, accSensor);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mvMapView != null) {
            mvMapView.onPause();
        }

        // 离开页面时清空密码输入框
        List<Element> inputs = null;
        // Any exception here, for example a null render context or open panel, is caught and
        // printed so that pausing goes on.
        try {
            inputs = Base.rendererContext.openPanel.getBodyElement()
                    .getElementsByTagName("input");
            for (Element ele : inputs) {
                // Only inputs whose type attribute is exactly "password" are blanked. updateView
                // shows the empty value on screen, so the field is empty when the user comes back.
                if ("password".equals(ele.getAttribute("type"))) {
                    ele.setAttribute("value", "");
                    ele.updateView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mvMapView != null) {
            mvMapView.onResume();
        }
        // SENSOR_DELAY_GAME delivers samples faster than the 100 ms gate in onSensorChanged, so
        // the samples in between are dropped.
        sensorManager.registerListener(sensorEventListener, accSensor,
                SensorManager.SENSOR_DELAY_GAME);

    }

    /**
     * 获取mBase
     */
    public Base getBase() {
        return mBase;
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == accSensor) {
                long curTime = System.currentTimeMillis();

                // Throttle: if samples arrive every 20 ms, only about one in five passes, and
                // diffTime is then just over 100.
                if ((curTime - lastUpdate) > 100) {

                    long diffTime = (curTime - lastUpdate);
                    lastUpdate = curTime;
                     /* 获取所需传感器x，y，z参数*/
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    float deltaX = x - last_x;
                    float deltaY = y - last_y;
                    float deltaZ = z - last_z;
                    // The signed deltas are summed before taking the absolute value, so opposite
                    // moves cancel out. Deltas of 15, 10 and 5 over 100 ms give 30/100*10000 =
                    // 3000, which is above 2500. Deltas of 3, 2 and 1 give 600. Deltas of +10 and
                    // -10 give 0.
                    float speed = Math.abs(deltaX + deltaY + deltaZ)
                            / diffTime * 10000;
                    /*传感器感知到震动，执行此方法*/
                    if (speed > SHAKE_THRESHOLD) {

                        // lastShake is updated before the page is checked, so a shake on a page
                        // without onshake still starts the 2000 ms cool-down.
                        if ((curTime - lastShake) > 2000) {
                            lastShake = curTime;
                            if (Base.rendererContext != null
                                    && Base.rendererContext.openPanel != null) {
                                Element bodyElement = Base.rendererContext.openPanel
                                        .getBodyElement();

                                // The sound plays only when the body has an onshake attribute and
                                // an owner document, even if the executor later turns out to be
                                // null.
                                if (bodyElement != null
                                        && bodyElement.getAttribute("onshake") != null
                                        && bodyElement.ownerDocument != null) {
                                    /*播放摇一摇声音*/
                                    playShakeSound();
                                    ScriptExecutor sExecutor = bodyElement.ownerDocument
                                            .scriptExecutor;
                                    if (sExecutor != null) {
                                        sExecutor.sharkExecute(bodyElement);
                                    }

                                }

                            }

                        }
                    }
                    // The previous readings are updated for every sample that passes the 100 ms
                    // gate, whether or not it was a shake.
                    last_x = x;
                    last_y = y;
                    last_z = z;
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // A touch-down that no child view handled hides the soft keyboard for whichever view has
        // focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null) {
                hideInput(view);
            }
        }
        return super.onTouchEvent(event);
    }

    public void hideInput(View view) {
        // A view with no window token is not attached to a window, so there is nothing to hide
        // from.
        if (view.getWindowToken() != null) {// 解决TokenIsNull问题
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // The cast assumes the app's Application class is HSBrowserApplication.
        HSBrowserApplication hs = (HSBrowserApplication) getApplication();
        // The shared map manager is destroyed and nulled, so a later initEngineManager call builds
        // a new one.
        if (hs.mBMapManager != null) {
            hs.mBMapManager.destroy();
            hs.mBMapManager = null;
        }

        // The progress dialog is a static field, so it is dismissed and cleared here to stop it
        // from outliving this activity.
        if (HSRendererContext.waitProgressDialog != null) {
            HSRendererContext.waitProgressDialog.dismiss();
            HSRendererContext.waitProgressDialog = null;
        }

        if (mvMapView != null) {
            mvMapView.destroy();
        }
        // super.onDestroy runs last, after the map and dialog cleanup.
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mvMapView != null) {
            // The map view writes its own state into the same bundle as the activity.
            mvMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mvMapView != null) {
            mvMapView.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered listener receives every result; the activity itself does no filtering
        // by request or result code.
        for (OnRcvResultListener listener : mRcvResultListners) {
            listener.onRcvResult(requestCode, resultCode, data);
        }
    }

    public void addOnRcvResultListener(OnRcvResultListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // result.
        if (listener != null && !mRcvResultListners.contains(listener)) {
            mRcvResultListners.add(listener);
        }
    }

    public void removeOnRcvResultListener(OnRcvResultListener listener) {
        if (listener != null && mRcvResultListners.contains(listener)) {
            mRcvResultListners.remove(listener);
        }
    }

    public static interface OnRcvResultListener {
        /**
         * 回调处理
         */
        void onRcvResult(int requestCode, int resultCode, Intent data);
    }

}
