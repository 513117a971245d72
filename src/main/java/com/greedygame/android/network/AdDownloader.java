/*
 * Downloads a campaign's native and float ad units and reports combined progress to one listener.
 * The constructor sorts the campaign assets by type and fixes both totals from the list sizes.
 * submit then walks both lists, and each counted unit ends in a completion call on a
 * UnitDownloadJob or in processFloatUnit. Both completion paths bump their own counter, share one
 * progress formula and fire onSuccess when both counters reach their totals. A failure reports
 * onError and clears the listener, after which completions are ignored.
 */
package com.greedygame.android.network;

import com.greedygame.android.engagement_window.model.Asset;
import com.greedygame.android.engagement_window.model.Type;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.requests.download_requests.FloatDownloader;
import com.greedygame.android.network.requests.download_requests.UnitDownloadRequest;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloader {

    /**
     * Receives a percentage from 0 to 100, then onSuccess when every counted unit is done, or
     * onError when a download fails.
     */
    public interface DownloadListenerInterface {
        void onProgress(int progress);
        void onSuccess();
        void onError();
    }

    private Logger mLogger;

    /**
     * Assets typed NATIVE; assets of any type other than NATIVE or FLOAT are dropped by the
     * constructor and never counted.
     */
    private List<Asset> mNativeUnits;
    /**
     * Assets typed FLOAT, counted against floatTotalCount.
     */
    private List<Asset> mFloatUnits;

    /**
     * Unit ids the game currently uses; a unit whose id is not listed counts as done without being
     * downloaded.
     */
    private List<String> ingameNativeUnits;
    private List<String> ingameFloatUnits;

    /* Download counts */
    private int unitTotalCount;
    /**
     * Totals are fixed at construction, and progress is (floatDownloadCount + unitDownloadCount) *
     * 100 / (floatTotalCount + unitTotalCount).
     */
    private int floatTotalCount;
    private int unitDownloadCount;
    private int floatDownloadCount;

    /**
     * Nulled by the first error, which stops all later counting and reporting because every
     * completion path checks it first.
     */
    private DownloadListenerInterface mDownloadListener;


    public AdDownloader(List<Asset> campaignUnits, List<String> ingameFloats, List<String> ingameNatives, DownloadListenerInterface listener) {

        mNativeUnits = new ArrayList<>();
        mFloatUnits = new ArrayList<>();

        ingameFloatUnits = ingameFloats;
        ingameNativeUnits = ingameNatives;

        for (Asset asset : campaignUnits) {
            if(asset.getType() == Type.FLOAT) {
                mFloatUnits.add(asset);
            } else if(asset.getType() == Type.NATIVE) {
                mNativeUnits.add(asset);
            }
        }
        mDownloadListener = listener;

        mLogger = Logger.getLogger();

        unitTotalCount = mNativeUnits.size();
        floatTotalCount = mFloatUnits.size();

        unitDownloadCount = 0;
        floatDownloadCount = 0;
    }

    /**
     * Every counted unit must end in exactly one completion call, whether it is skipped, already
     * present, downloaded, rejected or malformed, or the totals are never reached and onSuccess
     * never fires.
     */
    public void submit() throws UnsupportedEncodingException {
        for (Asset na: mNativeUnits) {
            JSONObject jsonObj;
            String url, unitId;
            try {
                jsonObj = new JSONObject(na.getData());
                url = jsonObj.getString("url");
                // A missing url throws and lands in the catch, while a missing id does not throw
                // because optString is used.
                unitId = jsonObj.optString("id");

                UnitDownloadJob job = new UnitDownloadJob();

                mLogger.i("[9.5.6] NativeUnitJob Starting with id from server" + unitId);

                // An unlisted unit is reported as a successful completion, so the totals can still
                // be reached.
                if(!ingameNativeUnits.contains(unitId)) {
                    mLogger.i("[9.5.7] NativeUnitJob not done since unit id is not in the current list of unit ids : " + unitId);
                    job.onDone(true);
                    continue;
                }

                // An existing file at the unit's local path counts as already downloaded.
                File fileUnit = new File(CampaignManager.getInstance().getUnitLocalPath(unitId));

                //Check if the unit's local path exists, if not, download it
                if(!fileUnit.exists()) {
                    // The request reports back through job.onDone, which either advances
                    // unitDownloadCount or raises the error.
                    UnitDownloadRequest udr = new UnitDownloadRequest(unitId, url, job);
                    udr.submit();
                } else {
                    job.onDone(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Counted as done, as a malformed float is, so the totals can still be reached.
                new UnitDownloadJob().onDone(true);
            }

        }

        for (Asset fa: mFloatUnits) {

            JSONObject jsonObj;
            String url, unitId;

            try {

                jsonObj = new JSONObject(fa.getData());
                url = jsonObj.getString("url");
                unitId = jsonObj.optString("id");

                mLogger.i("[9.5.8] FloatUnitJob Starting with id from server" + unitId);
                if(!ingameFloatUnits.contains(unitId)) {
                    mLogger.i("[9.5.9] FloatAdJob not done since unit id is not in the list" + unitId);
                    // Null arguments count the float without storing anything.
                    processFloatUnit(null, null);
                    continue;
                }

                //A float ad without a creative url has nothing to download
                if(StringUtils.isNullOrEmpty(url)) {
                    // With nothing to download, the float's JSON is stored straight away and
                    // counted as done.
                    processFloatUnit(unitId, jsonObj.toString());

                    mLogger.d("[9.5.3] FloatAdJob with no creatives completed" + unitId);
                    continue;
                }

                // The local file name is the unit id plus the extension taken from the url.
                String extension = "." + FileUtils.getExtension(url);

                String localPath = CampaignManager.getInstance().getUnitLocalPath(unitId + extension);

                jsonObj.put("localpath", localPath);
            } catch (JSONException je) {
                // A malformed float still advances the count.
                processFloatUnit(null, null);
                mLogger.i("[9.5.4] Empty floatAdJob from response, incrementing download count " + je.toString());
                continue;
            }


            // The downloader reports through OnTaskDoneFloat, which feeds processFloatUnit on
            // success or raises the error.
            FloatDownloader floatDownloader = new FloatDownloader(fa, new OnTaskDoneFloat());
            floatDownloader.submit();
        }
    }

    /**
     * Counts one float completion and, only when both id and JSON are given, stores the float
     * under the incoming theme before the progress check; does nothing once the listener is
     * cleared.
     */
    private void processFloatUnit(String unitId, String json) {
        if(mDownloadListener != null) {
            floatDownloadCount++;

            if(unitId != null && json != null) {
                DungeonMaster.getInstance().insertFloatAd(CampaignManager.getInstance().getIncomingTheme(), unitId, json);
            }

            //Download complete  | Send 100
            if(floatDownloadCount >= floatTotalCount && unitDownloadCount >= unitTotalCount) {
                // Example: with 2 natives and 3 floats, 1 native and 1 float done gives
                // (1+1)*100/5 = 40 from the branch below; the last completion of all five takes
                // this branch instead and sends 100 and onSuccess.
                mDownloadListener.onProgress(100);
                mLogger.i("[9.1.2] floatTotalCount = " + floatTotalCount  + ",downloaded = " + floatDownloadCount + "progress" );
                mDownloadListener.onSuccess();
            } else {
                // Only reached while some total is unmet, so the divisor here is at least 1.
                int progress = ((floatDownloadCount + unitDownloadCount)*100)/(floatTotalCount + unitTotalCount);
                mDownloadListener.onProgress(progress);
                mLogger.i("[9.1.2] floatTotalCount = " + floatTotalCount  + ", downloaded = " + floatDownloadCount + "progress" + progress );
            }
        }
    }

    /**
     * Inner class, so every job increments the enclosing downloader's shared counters.
     */
    public class UnitDownloadJob implements UnitDownloadRequest.UnitDownloadListenerInterface {

        public UnitDownloadJob() {
        }

        @Override
        public void onDone(boolean success) {
            if(success) {
                if(mDownloadListener != null) {
                        unitDownloadCount++;

                        // Same completion test and formula as processFloatUnit, so natives and
                        // floats finishing in any order still end in one 100 and onSuccess.
                        if(unitDownloadCount >= unitTotalCount && floatDownloadCount >= floatTotalCount) {
                            mDownloadListener.onProgress(100);
                            mLogger.i("[9.1.1] nativeTotalCount = " + unitTotalCount + ", downloaded = " + unitDownloadCount + ", baseJobState = " + success);
                            mDownloadListener.onSuccess();
                        } else {
                            int progress = ((floatDownloadCount + unitDownloadCount)*100)/(unitTotalCount + floatTotalCount);
                            mDownloadListener.onProgress(progress);
                            mLogger.i("[9.1.1] nativeTotalCount = " + unitTotalCount + ", downloaded = " + unitDownloadCount + ", baseJobState = " + success + "progress" + progress);
                        }

                }
            } else {
                // A failed unit ends the whole download, and nulling the listener makes
                // completions of the remaining units do nothing.
                if(mDownloadListener != null) {
                    mDownloadListener.onError();
                    mDownloadListener = null;
                }
            }

        }
    }

    /**
     * Bridges FloatDownloader outcomes into the shared float counting and error handling.
     */
    private class OnTaskDoneFloat implements FloatDownloader.OnTaskDone {

        OnTaskDoneFloat() {}

        @Override
        public void onDone(String unit, String json) {
            processFloatUnit(unit, json);
        }

        @Override
        public void onError() {
            // Same error rule as the native path: report once, then clear the listener.
            mLogger.i("[9.1.3] Error in downloading float killing listener");
            if(mDownloadListener != null) {
                mDownloadListener.onError();
                mDownloadListener = null;
            }
        }
    }
}
