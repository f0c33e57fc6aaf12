/*
 * Wraps one Baidu LocationClient. The constructor creates the client and applies the cached
 * default option before any other call. Listeners are registered on that client. start, stop and
 * restart act only when the client's started state allows it, and they run under the lock.
 * setOption stops a running client before swapping options and does not start it again, so callers
 * must call start afterwards. Listener, option and query calls do not take the lock.
 */
package com.meldavel.drarero.live.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
    /**
     * Assigned only in the constructor, so every other method relies on it being non-null.
     */
    private LocationClient locationClient = null;
    /**
     * Built on the first createDefaultOption call and cached, so later calls return this same
     * object.
     */
    private LocationClientOption defaultOption;
    /**
     * Holds only what setOption stored. The default option applied in the constructor is never
     * placed here.
     */
    private LocationClientOption option;
    /**
     * Per-instance monitor that start, stop and restart hold while they check and change the
     * started state.
     */
    private Object lock = new Object();

    public LocationManager(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                // The client gets the default option here, so start works even when setOption is
                // never called.
                locationClient.setLocOption(createDefaultOption());
            }
        }
    }

    /**
     * 注册监听器
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        // A null listener returns false and leaves the client untouched.
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 注销监听器
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置配置
     */
    public boolean setOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // A running client is stopped before the new option is applied, and it stays stopped
            // until start is called again.
            if (locationClient.isStarted())
                locationClient.stop();
            this.option = option;
            locationClient.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 创建默认定位配置
     */
    public LocationClientOption createDefaultOption() {
        // Later calls skip this block, so any changes a caller makes to the returned object stay
        // in the option used by later callers.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();

            LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
            String tempcoor = "wgs84";
            int span = 0;
            boolean isNeedAddress = true;
            boolean isNeedLocationDescribe = true;
            boolean isNeedDeviceDirect = false;
            boolean locationNotify = false;
            boolean ignoreKillProcess = true;
            // setIsNeedLocationDescribe is called twice with true, so the later call leaves the
            // value true.
            boolean isNeedLocationDescribe2 = true;
            boolean isNeedLocationPoiList = true;
            boolean SetIgnoreCacheException = false;
            boolean isOpenGps = true;
            boolean isNeedAltitude = false;

            //可选，设置定位模式，高精度，低功耗，仅设备
            defaultOption.setLocationMode(tempMode);

            //可选，设置返回的定位结果坐标系; wgs84（国际坐标系）
            defaultOption.setCoorType(tempcoor);

            //可选，设置发起定位请求的间隔
            defaultOption.setScanSpan(span);

            //可选，设置是否需要地址信息
            defaultOption.setIsNeedAddress(isNeedAddress);

            //可选，设置是否需要地址描述
            defaultOption.setIsNeedLocationDescribe(isNeedLocationDescribe);

            //可选，设置是否需要设备方向结果
            defaultOption.setNeedDeviceDirect(isNeedDeviceDirect);

            //可选，设置是否当gps有效时按照1S/1次频率输出GPS结果
            defaultOption.setLocationNotify(locationNotify);

            //可选，设置stop的时候是否不杀死定位进程
            defaultOption.setIgnoreKillProcess(ignoreKillProcess);

            //可选，设置是否需要地址描述
            defaultOption.setIsNeedLocationDescribe(isNeedLocationDescribe2);

            //可选，设置是否需要附近的poi列表
            defaultOption.setIsNeedLocationPoiList(isNeedLocationPoiList);

            //可选，设置是否收集CRASH信息
            defaultOption.SetIgnoreCacheException(SetIgnoreCacheException);

            //可选，是否需要打开GPS进行定位
            defaultOption.setOpenGps(isOpenGps);

            //可选，设置是否需要海拔高度信息
            defaultOption.setIsNeedAltitude(isNeedAltitude);
        }
        return defaultOption;
    }

    /**
     * 获取配置
     */
    public LocationClientOption getOption() {
        // If setOption was never called, this returns a new empty option and keeps it, not the
        // default the client is using.
        if (option == null)
            option = new LocationClientOption();
        return option;
    }

    /**
     * 开始定位
     */
    public void start() {
        synchronized (lock) {
            // A second start on a running client does nothing.
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

    public void restart() {
        synchronized (lock) {
            // restart does nothing on a stopped client, so start is needed there instead.
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.restart();
            }
        }
    }

    public boolean isStarted() {
        return locationClient.isStarted();
    }

    /**
     * 热点状态请求
     */
    public boolean checkHotSpotState() {
        // The SDK's boolean from requestHotSpotState is returned without change.
        boolean result = locationClient.requestHotSpotState();
        return result;
    }

}
