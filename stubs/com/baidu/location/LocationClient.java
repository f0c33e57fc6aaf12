// Stand-in for Baidu location SDK's LocationClient (not on Maven Central; native-only SDK): hands on to Android's LocationManager and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan <= 0) {
                manager.removeUpdates(this);
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        String provider = pickProvider();
        if (provider == null) {
            report(failure(BDLocation.TypeCriteriaException, "no enabled location provider"));
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && option.scanSpan <= 0) {
                deliver(last);
                return;
            }
            manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            report(failure(BDLocation.TypeServerError, "no location permission"));
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void restart() {
        stop();
        start();
    }

    /** The stand-in has no hot-spot detection, so no request is sent. */
    public boolean requestHotSpotState() {
        return false;
    }

    private String pickProvider() {
        if (manager == null) {
            return null;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        switch (option.locationMode) {
            case Device_Sensors:
                return gps ? LocationManager.GPS_PROVIDER : null;
            case Battery_Saving:
                return network ? LocationManager.NETWORK_PROVIDER : null;
            default:
                if (gps && option.openGps) {
                    return LocationManager.GPS_PROVIDER;
                }
                return network ? LocationManager.NETWORK_PROVIDER : (gps ? LocationManager.GPS_PROVIDER : null);
        }
    }

    private static BDLocation failure(int locType, String description) {
        BDLocation result = new BDLocation();
        result.locType = locType;
        result.locTypeDescription = description;
        return result;
    }

    private void deliver(final Location location) {
        final BDLocation result = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        result.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.locTypeDescription = gps ? "GPS location successful" : "NetWork location successful";
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            report(result);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(result.latitude, result.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        result.countryCode = address.getCountryCode();
                        result.country = address.getCountryName();
                        result.city = address.getLocality();
                        result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                report(result);
            }
        }, "LocationClient-geocode").start();
    }

    private void report(final BDLocation result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
