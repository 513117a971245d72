/*
 * Reads the device's advertising id through Google Play services and returns it, or returns null
 * when the lookup throws.
 */
package com.greedygame.android.helper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;

public class GetPlayData {
    public GetPlayData(){}

    public String getAdvertiserID() {
        String id= null;
        try {
            // getAdvertisingIdInfo blocks and throws on the main thread; any such exception is
            // caught below and yields null.
            AdvertisingIdClient.Info advertisingIdInfo =  AdvertisingIdClient.
                    getAdvertisingIdInfo(GreedyGameAgent.getAppContext());
            id = advertisingIdInfo.getId();
            Logger.getLogger().i("[6.8.0] Advertiser ID : " + id);
        }catch (Exception ex){
            Logger.getLogger().e("[6.8.1] Exception getting Advertiser ID",ex);
        }
        return id;
    }
}
