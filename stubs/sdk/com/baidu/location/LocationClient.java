/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served; the location is
 * the device's). A request answers with Android's own last known fix (GPS, else network) and the
 * address Geocoder gives for it; without a fix it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
    public void setLocOption(LocationClientOption option) { this.option = option; }
    public boolean isStarted() { return started; }
    /**
     * Only sets a flag in this stub, unlike the real client, which starts its location service and
     * can then report fixes on its own.
     */
    public void start() { started = true; }
    public void stop() { started = false; }

    public int requestLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            return 1;
        }
        Address a = null;
        try {
            List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                a = found.get(0);
            }
        } catch (Exception e) {
            // no address: the fix is reported without one
        }
        // The coordinates are Android's own, never converted to the coordinate type set in the
        // option, unlike the real SDK.
        BDLocation location = a == null
                ? new BDLocation(fix.getLatitude(), fix.getLongitude(), null, null, null, null, null, null)
                : new BDLocation(fix.getLatitude(), fix.getLongitude(), a.getAddressLine(0), a.getAdminArea(),
                        a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare());
        // Listeners run at once on the caller's thread here, while the real SDK calls them back
        // later.
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
        return 0;
    }
}
