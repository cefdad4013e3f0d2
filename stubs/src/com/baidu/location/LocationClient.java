// Stand-in for Baidu location's com.baidu.location.LocationClient (not served here): there is no
// positioning here. A started client delivers, on the main thread, the location that a test or
// the start has set with setLocation, and none while none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> sStarted = new ArrayList<LocationClient>();
    private static BDLocation sLocation;

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption;

    public LocationClient(Context context) {
    }

    /**
     * Sets the location that started clients deliver (null: none); clients already started
     * deliver it at once.
     */
    public static void setLocation(BDLocation location) {
        sLocation = location;
        for (LocationClient client : new ArrayList<LocationClient>(sStarted)) {
            client.deliver();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (!sStarted.contains(this)) {
            sStarted.add(this);
        }
        deliver();
    }

    public void stop() {
        sStarted.remove(this);
    }

    private void deliver() {
        if (sLocation == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = sLocation;
                if (location == null || !sStarted.contains(LocationClient.this)) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
