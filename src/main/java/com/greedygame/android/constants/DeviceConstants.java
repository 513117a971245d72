/*
 * Gathers device, network, identity and location attributes into one string map, which other code
 * reads by short key through getValue. A lazily created singleton calls each collector once in its
 * constructor. Most collectors return a cached map entry when one exists and otherwise query
 * Android system services, shared preferences or reflection, then store the result. The
 * advertising ID may arrive later from a background thread that writes into the map under the
 * instance lock. Location can be re-read through refreshLocation. Most methods that touch the map
 * are synchronized on the instance, which matches that background write.
 */
package com.greedygame.android.constants;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.GetPlayData;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.PermissionManager;
import com.greedygame.android.utilities.DisplayUtils;
import com.greedygame.android.utilities.StringUtils;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DeviceConstants {

    /**
     * Value stored under "ct" for Wi-Fi, kept apart from the TelephonyManager network type codes,
     * which are zero or positive.
     */
    private static final int CONNECTION_TYPE_WIFI = -1;
    private static DeviceConstants mInstance;
    /**
     * Cache and output of all collectors. Values may be null, since HashMap permits them, so
     * containsKey rather than a null check decides whether a value was already computed.
     */
    private final HashMap<String, String> deviceMap;
    private Context gameContext;
    private final SharedPrefHelper dataHandler;
    /**
     * Last known fix from whichever provider answered first; it stays null until one is found.
     */
    private Location location;
    private String mAdvId;


    /**
     * Only the map entries matter here; the return values are discarded. getAI5 already fills "ai"
     * and "uuid", so the later getAndroidID and getUUID calls hit the cache.
     */
    private DeviceConstants() {
        this.gameContext = GreedyGameAgent.getAppContext();
        this.deviceMap = new HashMap<String, String>();
        this.dataHandler = SharedPrefHelper.getSharedPrefHelper();

        getCarrierName();
        getAdvId();
        getMCCMNC();
        getAI5();
        getDeviceID();
        getAndroidID();
        getUUID();
        getDeviceModel();
        getDeviceOS();
        getLocation();
        getScreenDensity();
        getLocationAccuracy();
        getDeviceIPv4();
        getConnectionType();
        isOnRoaming();
        getConnectionName();
        getDeviceResolution();
    }

    /**
     * Synchronizing the static method stops two concurrent first calls from building two
     * instances.
     */
    public synchronized static DeviceConstants getInstance() {

        if (mInstance == null) {
            mInstance = new DeviceConstants();
        }
        return mInstance;
    }

    public Context getContext() {
        return gameContext;
    }


    private synchronized String getCarrierName() {
        String carrierName;
        if (this.deviceMap.containsKey("carrier")) {
            carrierName = this.deviceMap.get("carrier");
        } else {
            carrierName = getTelephonyManager().getNetworkOperatorName();
            this.deviceMap.put("carrier", carrierName);
        }
        return carrierName;
    }

    /**
     * The value is taken from preferences first. If it is empty, a background lookup starts and
     * this call returns null, and "advid" stays absent from the map until that thread stores it.
     */
    private String getAdvId() {
        String advid;

        if (this.deviceMap.containsKey("advid")) {
            advid = this.deviceMap.get("advid");
        } else {
            this.mAdvId = dataHandler.getPrefs("adv_id", null);
            if (TextUtils.isEmpty(this.mAdvId)) {
                getAdvIdHelper();
            } else {
                deviceMap.put("advid", this.mAdvId);
            }
            advid = this.mAdvId;
        }

        return advid;
    }

    private synchronized String getMCCMNC() {
        TelephonyManager tel;
        String networkOperator;
        if (this.deviceMap.containsKey("mcc")) {
            networkOperator = this.deviceMap.get("mcc");
        } else {
            tel = getTelephonyManager();

            // TelephonyManager returns the MCC followed by the MNC as one string.
            networkOperator = tel.getNetworkOperator();
            deviceMap.put("mcc", networkOperator);
        }
        return networkOperator;
    }

    /**
     * MD5 of the Android ID, or of the persisted UUID when the Android ID is empty. If both are
     * empty, nothing is stored, so a later call tries again.
     */
    private synchronized String getAI5() {
        String ai5;
        if (this.deviceMap.containsKey("ai5")) {
            ai5 = this.deviceMap.get("ai5");
        } else {
            String androidId = getAndroidID();
            if (StringUtils.isNullOrEmpty(androidId)) {
                androidId = getUUID();
            }
            // Lets check if the androidId is null again...
            if (!StringUtils.isNullOrEmpty(androidId)) {
                ai5 = StringUtils.getMd5Hash(androidId);
                this.deviceMap.put("ai5", ai5);
            } else {
                ai5 = null;
            }
        }
        return ai5;
    }

    private synchronized String getDeviceID() {
        String deviceID;
        if (this.deviceMap.containsKey("deviceid")) {
            deviceID = this.deviceMap.get("deviceid");
        } else {
            deviceID = null;
            // Without READ_PHONE_STATE nothing is cached, so each later call checks the permission
            // again.
            if (PermissionManager.getInstance().has(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager;
                telephonyManager = getTelephonyManager();

                if (telephonyManager != null) {
                    deviceID = telephonyManager.getDeviceId();
                    this.deviceMap.put("deviceid", deviceID);
                }
            }
        }
        return deviceID;
    }


    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) this.gameContext.getSystemService(Context.TELEPHONY_SERVICE);
    }


    private synchronized String getAndroidID() {
        String androidId;
        if (this.deviceMap.containsKey("ai")) {
            androidId = this.deviceMap.get("ai");
        } else {
            androidId = Settings.Secure.getString(this.gameContext.getContentResolver(), Settings
                    .Secure.ANDROID_ID);
            deviceMap.put("ai", androidId);
        }
        return androidId;
    }


    private synchronized String getUUID() {
        String uniqueID;
        if (this.deviceMap.containsKey("uuid")) {
            uniqueID = deviceMap.get("uuid");
        } else {
            // The generated UUID is written to preferences under "uuid_id", so the same value is
            // returned on later launches.
            uniqueID = dataHandler.getPrefs("uuid_id", null);
            if (TextUtils.isEmpty(uniqueID)) {
                uniqueID = UUID.randomUUID().toString();
                dataHandler.add("uuid_id", uniqueID);
            }
            deviceMap.put("uuid", uniqueID);
        }
        return uniqueID;
    }


    private synchronized String getDeviceModel() {
        String device;
        if (this.deviceMap.containsKey("model")) {
            device = this.deviceMap.get("model");
        } else {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The manufacturer passes through StringUtils.capitalize, then a space, then the
            // model.
            device = StringUtils.capitalize(manufacturer) + " " + model;
            this.deviceMap.put("model", device);
        }
        return device;
    }


    private synchronized String getDeviceOS() {
        String eventOsString;
        if (this.deviceMap.containsKey("os")) {
            eventOsString = this.deviceMap.get("os");
        } else {
            StringBuilder builder = new StringBuilder();

            builder.append("android : ").append(Build.VERSION.RELEASE);

            // Scans every public VERSION_CODES constant for one equal to SDK_INT. Example: SDK 24
            // on release 7.0 yields "android : 7.0 : N : sdk=24".
            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                // Stays -1 when the read fails, so a failed field can never match SDK_INT.
                int fieldValue = -1;
                String fieldName = field.getName();

                try {
                    // These fields are static, so the object argument is ignored.
                    fieldValue = field.getInt(new Object());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger().e("[3.2.0] DeviceOs calculation IllegalArgExc", e);
                } catch (IllegalAccessException e) {
                    Logger.getLogger().e("[3.2.0] DeviceOs calculation IllegalAccessExc", e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Logger.getLogger().e("[3.2.0] DeviceOs calculation NullPointerExc", e);
                    e.printStackTrace();
                }

                if (fieldValue == Build.VERSION.SDK_INT) {
                    builder.append(" : ").append(fieldName).append(" : ");
                    builder.append("sdk=").append(fieldValue);
                }
            }
            this.deviceMap.put("os", builder.toString());
            eventOsString = builder.toString();
        }

        return eventOsString;
    }

    /**
     * Clearing the field forces getLocation to query the providers again. If no new fix is found,
     * "ll" and "lla" keep their previous values in the map.
     */
    public String refreshLocation() {
        this.location = null;
        return getLocation();
    }

    /**
     * Returns "latitude,longitude" or null; the map entries are written by setLocationHelper, not
     * here.
     */
    private synchronized String getLocation() {

        if (this.location == null) {
            setLocationHelper();
        }

        String locationDataString;
        if (this.location != null) {
            double longitude = this.location.getLongitude();
            double latitude = this.location.getLatitude();
            locationDataString = latitude + "," + longitude;
        } else {
            locationDataString = null;
        }
        return locationDataString;
    }


    private void getAdvIdHelper() {
        // Runs off the calling thread. The result is saved to preferences, so a later getAdvId
        // finds it there without starting another thread.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (GreedyGameAgent.getAppContext() != null) {
                    GetPlayData gpd = new GetPlayData();
                    Logger.getLogger().i("[3.2.1] Finding Advertiser ID : ");
                    String advertisingId = gpd.getAdvertiserID();
                    SharedPrefHelper data = SharedPrefHelper.getSharedPrefHelper();

                    if (advertisingId != null) {
                        data.add("adv_id", advertisingId);
                        // Locks the same monitor as the synchronized getters and getValue, so
                        // readers see the map and mAdvId update together.
                        synchronized (DeviceConstants.this) {
                            DeviceConstants.this.deviceMap.put("advid", advertisingId);
                            DeviceConstants.this.mAdvId = advertisingId;
                        }
                        Logger.getLogger().d("[3.2.3] Advertiser ID : " + advertisingId + " storage : " + data.getPrefs("adv_id", ""));
                    } else {
                        Logger.getLogger().d("[3.2.3] Advertiser ID Not Found: ");
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Tries the network provider, then GPS, then the passive provider, stopping at the first
     * non-null last known location. GPS and passive additionally require ACCESS_FINE_LOCATION.
     */
    private void setLocationHelper() {
        try {
            if (PermissionManager.getInstance().hasLocationPerms()) {

                LocationManager lm = (LocationManager)
                        gameContext.getSystemService(Context.LOCATION_SERVICE);
                // getting network status
                boolean isNetworkEnabled = lm
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isNetworkEnabled) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        deviceMap.put("ll", location.getLatitude() + "," + location.getLongitude());
                        deviceMap.put("lla", String.valueOf(location.getAccuracy()));
                    }
                }
                // no network location: fall back to the GPS provider
                if (location == null) {
                    if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        boolean isGPSEnabled = lm
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if (isGPSEnabled) {
                            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                deviceMap.put("ll", location.getLatitude() + "," + location.getLongitude());
                                deviceMap.put("lla", String.valueOf(location.getAccuracy()));
                            }
                        }
                    }
                }

                if (location == null) {
                    if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_FINE_LOCATION)) {

                        boolean isPassiveEnabled = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
                        if (isPassiveEnabled) {
                            location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            if (location != null) {
                                deviceMap.put("ll", location.getLatitude() + "," + location.getLongitude());
                                deviceMap.put("lla", String.valueOf(location.getAccuracy()));
                            }
                        }
                    }
                }
            }
        } catch (SecurityException se) {
            // Failures are only logged, and location keeps whatever value it had when the
            // exception was thrown.
            Logger.getLogger().e("[3.2.4] Security Exception in figuring out location. Permission issue?", se);
        } catch (Exception e) {
            Logger.getLogger().e("[3.2.4] Exception In Location", e);
        }

    }

    private synchronized String getScreenDensity() {
        String screenDensity;
        if (this.deviceMap.containsKey("d")) {
            screenDensity = this.deviceMap.get("d");
        } else {
            // Reads the current static DisplayUtils density at the time of the first call and
            // caches it.
            screenDensity = Float.toString(DisplayUtils.screenDensity);
            this.deviceMap.put("d", screenDensity);
        }
        return screenDensity;
    }

    /**
     * Accuracy in metres as a string; this method does not store it, since "lla" is written by
     * setLocationHelper.
     */
    private synchronized String getLocationAccuracy() {

        String accuracy = null;

        if (PermissionManager.getInstance().hasLocationPerms()) {
            if (location == null) {
                setLocationHelper();
            }
            if (this.location != null) {
                accuracy = Float.toString(this.location.getAccuracy());
            }
        }
        return accuracy;
    }

    private synchronized String getDeviceIPv4() {
        String locIPv4;
        if (this.deviceMap.containsKey("ipv4")) {
            locIPv4 = this.deviceMap.get("ipv4");
        } else {
            List<NetworkInterface> interfaces = null;
            try {
                interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            } catch (Exception e) {
                Logger.getLogger().e("[3.2.5] IPAddress Check Failed", e);
            }

            locIPv4 = null;
            if (interfaces != null) {
                // The value kept is the last non-loopback address enumerated. The second check
                // overwrites it with any such address and drops a '%' zone suffix, for example
                // "FE80::1%WLAN0" becomes "FE80::1".
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            if (addr instanceof Inet4Address) {
                                locIPv4 = addr.getHostAddress().toUpperCase();
                            }
                        }

                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress().toUpperCase();
                            int delim = sAddr.indexOf('%');

                            if (delim < 0) {
                                locIPv4 = sAddr;
                            } else {
                                locIPv4 = sAddr.substring(0, delim);
                            }
                        }
                    }
                }
                // The map is written only when enumeration succeeded; otherwise a later call tries
                // again.
                this.deviceMap.put("ipv4", locIPv4);
            }
        }
        return locIPv4;
    }


    /**
     * Not cached: this is recomputed and overwritten on every call. It yields null without
     * ACCESS_NETWORK_STATE or without an active network, and that null is still stored.
     */
    private synchronized String getConnectionType() {

        String connectionType = null;
        TelephonyManager telephonyManager = getTelephonyManager();

        if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager = getConnectivityManager();

            if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
                connectionType = null;
            } else if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = CONNECTION_TYPE_WIFI + "";
            } else {
                connectionType = "" + telephonyManager.getNetworkType();
            }
        }

        deviceMap.put("ct", connectionType);
        return connectionType;

    }


    /**
     * "cr" is written only when roaming and is never removed, so a later non-roaming result leaves
     * an earlier "R" in the map.
     */
    private synchronized String isOnRoaming() {
        String networkRoaming;
        TelephonyManager manager = (TelephonyManager) gameContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.isNetworkRoaming()) {
            deviceMap.put("cr", "R");
            networkRoaming = "R";
        } else {
            networkRoaming = null;
        }
        return networkRoaming;
    }


    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) gameContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * An SSID is reported only with both ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE on an active
     * Wi-Fi network; every other case stores null under "netn".
     */
    private synchronized String getConnectionName() {
        String networkName = null;
        if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager= getConnectivityManager();

            NetworkInfo mobileInfo = connectivityManager.getActiveNetworkInfo();
            if (mobileInfo != null && mobileInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkName = null;
            }

            if (PermissionManager.getInstance().has(Manifest.permission.ACCESS_WIFI_STATE)) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    WifiManager wifiManager = (WifiManager) gameContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        networkName = connectionInfo.getSSID();
                    }
                }
            }

        }
        deviceMap.put("netn", networkName);
        return networkName;
    }

    /**
     * Recomputed on every call as "width,height" from the current DisplayUtils values.
     */
    private synchronized String getDeviceResolution() {
        deviceMap.put("screen", DisplayUtils.screenWidth + "," + DisplayUtils.screenHeight);
        return DisplayUtils.screenWidth + "," + DisplayUtils.screenHeight;
    }


    /**
     * Returns null both for a key never stored and for a key stored with null. It is synchronized
     * so it sees the advertising ID written by the background thread.
     */
    public synchronized String getValue(String key) {

        return deviceMap.get(key);
    }
}
