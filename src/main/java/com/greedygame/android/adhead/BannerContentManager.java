package com.greedygame.android.adhead;

import com.greedygame.android.logger.Logger;
import com.greedygame.android.sql.DungeonMaster;

import java.util.HashMap;

/**
 * Keeps one BannerContent per unit id for the life of the process, until the cache is cleared.
 */
public class BannerContentManager{

    private static HashMap<String, BannerContent> mBannerContentHashMap = new HashMap<>();

    static BannerContent getBannerContent(String unitId){
        BannerContent bannerContent;
        // The first lookup builds the content from storage and caches it, even when that result is
        // null; later calls reuse it without rebuilding.
        if(mBannerContentHashMap.containsKey(unitId)){
            // Getting Banner Content from local cache
            Logger.getLogger().i("[0.5.0]Banner content already cached: " + unitId);
            bannerContent = mBannerContentHashMap.get(unitId);
        }else{
            // Creating BannerContent Object
            Logger.getLogger().i("[0.5.0]Creating new Banner content for unit id : " + unitId);
            bannerContent = DungeonMaster.getInstance().getBannerContent(unitId);
            mBannerContentHashMap.put(unitId, bannerContent);
        }
        return bannerContent;
    }

    /**
     * Drops the cached contents, so each unit is built again from storage when next asked for.
     */
    public static void clear(){
        mBannerContentHashMap.clear();
    }
}
