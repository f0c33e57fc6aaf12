/*
 * Runs a single location request through LocationManager with a Baidu location listener, saves a
 * successful fix and reports it to the server. Constructing the helper starts the request at once.
 * The listener turns a BDLocation into a GetLocationInfo, marking GPS, network and offline fixes
 * with code 200 and the listed error types with -1. It then unregisters and stops the client,
 * saves code-200 results through PrefsManager and passes the result to reportLocation, which acts
 * only when HttpManager holds a token and the fix succeeded.
 */
package com.meldavel.drarero.live.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.GetLocationInfo;
import com.meldavel.drarero.live.location.LocationManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;

import org.json.JSONObject;

import tv.miroro.record.customview.toast.AdaptiveToast;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;

public class LocationHelper {

    /**
     * Replaced by each startLocation call; the listener stops whichever client this field holds
     * when the callback runs.
     */
    private LocationManager locationClient;
    private Context context;

    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // A null result or a server error returns before the client is stopped, so the
            // listener stays registered and the client keeps running.
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                return;
            }

            GetLocationInfo retData = new GetLocationInfo();
            // GPS, network and offline fixes copy the same fields: coordinates, country, city and
            // address.
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                LogUtils.info("lz", "locType--> " + bdLocation.getLocType() + ",  GPS定位结果");
                retData.code = 200;
                retData.locWhere = bdLocation.getLocationWhere();
                retData.locType = bdLocation.getLocType();
                retData.locTypeDes = bdLocation.getLocTypeDescription();
                retData.latitude = bdLocation.getLatitude();
                retData.lontitude = bdLocation.getLongitude();
                retData.countryCode = bdLocation.getCountryCode();
                retData.localCountry = bdLocation.getCountry();
                retData.cityCode = bdLocation.getCityCode();
                retData.city = bdLocation.getCity();
                retData.addr = bdLocation.getAddrStr();


            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                LogUtils.info("lz", "locType--> " + bdLocation.getLocType() + ",  网络定位结果");
                retData.code = 200;
                retData.locWhere = bdLocation.getLocationWhere();
                retData.locType = bdLocation.getLocType();
                retData.locTypeDes = bdLocation.getLocTypeDescription();
                retData.latitude = bdLocation.getLatitude();
                retData.lontitude = bdLocation.getLongitude();
                retData.countryCode = bdLocation.getCountryCode();
                retData.localCountry = bdLocation.getCountry();
                retData.cityCode = bdLocation.getCityCode();
                retData.city = bdLocation.getCity();
                retData.addr = bdLocation.getAddrStr();

            } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                LogUtils.info("lz", "locType--> " + bdLocation.getLocType() + ",  离线定位结果");
                retData.code = 200;
                retData.locWhere = bdLocation.getLocationWhere();
                retData.locType = bdLocation.getLocType();
                retData.locTypeDes = bdLocation.getLocTypeDescription();
                retData.latitude = bdLocation.getLatitude();
                retData.lontitude = bdLocation.getLongitude();
                retData.countryCode = bdLocation.getCountryCode();
                retData.localCountry = bdLocation.getCountry();
                retData.cityCode = bdLocation.getCityCode();
                retData.city = bdLocation.getCity();
                retData.addr = bdLocation.getAddrStr();

            } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                retData.code = -1;
                retData.locType = bdLocation.getLocType();
                LogUtils.info("lz", "locType--> 62,  server定位失败，没有对应的位置信息");

            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                retData.code = -1;
                retData.locType = bdLocation.getLocType();
                // Only the network exception case tells the user, with a short toast; the other
                // failures are only logged.
                AdaptiveToast.makeToast(context, context.getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
                LogUtils.info("lz", "locType--> 62,  网络连接失败，一般由于手机无有效网络连接导致，请检查手机是否能够正常上网");

            } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                retData.code = -1;
                retData.locType = bdLocation.getLocType();
                LogUtils.info("lz", "locType--> " + bdLocation.getLocType() + ",  一般关闭飞行模式或者打开wifi就可以再次定位成功");

            } else if (bdLocation.getLocType() == BDLocation.TypeServerDecryptError) {
                retData.code = -1;
                retData.locType = bdLocation.getLocType();
                LogUtils.info("lz", "locType--> " + bdLocation.getLocType()
                        + ",  server解密定位请求失败，请检查SO文件是否加载正常");

            }
            // Unregistering and stopping after a handled result ends the request; locating again
            // needs another startLocation call.
            if (locationClient != null) {
                locationClient.unregisterListener(locationListener);
                locationClient.stop();
            }

            LogUtils.info("lz", "current location info  --->" + retData.toString());
            // Only successful fixes reach saveLocation; a failed result is still passed on, but
            // reportLocation ignores it.
            if (retData != null && retData.code == 200) {
                PrefsManager.getInstance().saveLocation(retData);
            }

            reportLocation(retData);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);

            LogUtils.info("lz", "locType--> " + locType + ", diagnosticType--> " + diagnosticType + ", diagnosticMessage--> " + diagnosticMessage);

        }
    };

    public LocationHelper(Context context) {
        this.context = context;
        startLocation(context);
    }

    /**
     * Creates a new client each time, registers the shared listener, applies the default option
     * and starts it; the result arrives later on the listener.
     */
    public void startLocation(Context context) {
        locationClient = new LocationManager(context);
        locationClient.registerListener(locationListener);
        locationClient.setOption(locationClient.createDefaultOption());
        locationClient.start();
    }

    private void reportLocation(GetLocationInfo info) {
        // Without a token nothing is sent, and the location event is not reported either.
        if (StringUtils.isEmpty(HttpManager.getInstance().token)) {
            LogUtils.info("lz", "token null");
            return;
        }
        if (info != null && info.code == 200) {
            // getGeographicInfo receives no location data from here. In the reply, a JSON code of
            // 0 counts as success, and a missing code reads as -1.
            HttpManager.getInstance().getGeographicInfo(new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String resultCode, JSONObject jResult) {
                    int code = jResult.optInt("code", -1);
                    String message = jResult.optString("message");

                    if (code == 0) {
                        LogUtils.info("lz", "地理位置信息更新成功");
                    } else {
                        LogUtils.info("lz", "地理位置信息更新失败");
                    }

                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogUtils.info("lz", "errorMsg--> " + errorMsg);

                }
            });
            // Reported right after getGeographicInfo is called, whatever the server answers. The
            // language is whatever CountryManager.initLanguage last set, or empty if it never ran.
            EventReporter.report("_localCountry", info.localCountry, "_localLanguage", CountryManager.currentLanguage);
        }
    }

    public boolean isLocationEnabled(Context context) {
        // From API 19 the single LOCATION_MODE setting is read, and a missing setting counts as
        // disabled; older versions count location as enabled when any provider is listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
        } else {
            String locationMode = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationMode);
        }
    }


}
