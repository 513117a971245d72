package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.beacons.BeaconManager;
import com.greedygame.android.constants.DeathStarConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.engagement_window.model.Asset;
import com.greedygame.android.engagement_window.model.DeathStarModel;
import com.greedygame.android.engagement_window.model.InitResponse;
import com.greedygame.android.engagement_window.model.Type;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.sql.DeathStarManager;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init request for the SDK. It sends device and app parameters as a GET query and hands the parsed
 * campaign, assets, beacons and deathstar settings to their managers.
 */
public class InitRequest extends NetworkRequest {

    private InitListener mApiListener;
    private transient Logger logger;

    private RequestParams urlGETParams;

    public InitRequest(InitListener apiListener) {
        this.mApiListener = apiListener;
        this.logger = Logger.getLogger();

        urlGETParams = new RequestParams();
        urlGETParams.set("ll", NetworkUtilities.getParams("ll"));
        urlGETParams.set("lla", NetworkUtilities.getParams("lla"));
        urlGETParams.set("os", NetworkUtilities.getParams("os"));
        urlGETParams.set("beacon_version", NetworkUtilities.getParams("beacon_version"));
        urlGETParams.set("ds_version", NetworkUtilities.getParams("ds_version"));
        urlGETParams.set("model", NetworkUtilities.getParams("model"));
        urlGETParams.set("carrier", NetworkUtilities.getParams("carrier"));
        urlGETParams.set("netn", NetworkUtilities.getParams("netn"));
        urlGETParams.set("ct", NetworkUtilities.getParams("ct"));
        urlGETParams.set("cr", NetworkUtilities.getParams("cr"));
        urlGETParams.set("bundle", NetworkUtilities.getParams("bundle"));
        urlGETParams.set("mcc", NetworkUtilities.getParams("mcc"));
        urlGETParams.set("d", NetworkUtilities.getParams("d"));
        urlGETParams.set("screen", NetworkUtilities.getParams("screen"));
        // The timestamp is the moment this request object was created, not the moment it is sent.
        // So a retried or queued request still carries its original time.
        urlGETParams.set("ts", Long.toString(getEventTime()));
    }

    @Override
    public void onSuccess(String response) {
        // When an offline theme is active, the whole response is ignored and neither listener
        // callback fires.
        if (!CampaignManager.getInstance().getOfflineThemeActive()) {
            // Forming JSON Object out of the response + Catching any errors that might arise
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                logger.e("[9.6.1] Error in forming json out of server's response");
                // On unparseable JSON the listener gets onError and processing stops here.
                mApiListener.onError();
                return;
            }

            String themeId = jsonResponse.optString("campaign_id");

            // If no theme is assigned, inform the listener; the rest of the response is not used.
            if (StringUtils.isNullOrEmpty(themeId)) {
                logger.i("[9.6.2] No theme id assigned");
                mApiListener.onError();
                return;
            }

            // optString yields an empty string when "random" is absent, so the random id is
            // overwritten with "" rather than kept.
            CampaignManager.getInstance().setRandomId(jsonResponse.optString("random"));

            // Parsing also pushes deathstar settings into DeathStarManager as a side effect,
            // before the theme is handed to CampaignManager.
            InitResponse initResponse = parseInitResponse(jsonResponse);
            long expiry = initResponse.getExpiry();
            // Getting the priority of the theme
            int priority = initResponse.getPriority();
            boolean offline = initResponse.getOffline();

            // Handing the incoming theme with its expiry, priority and offline flag
            CampaignManager.getInstance().incomingThemeFromServer(themeId, expiry, priority,
                    offline);

            // Preparing to set assets (if any available for the active theme .)
            CampaignManager.getInstance().setCampaignAssets(initResponse.getAssets());

            // Updating Beacon Manager with the data we received
            BeaconManager.getInstance().setValues(jsonResponse.optJSONArray("beacons"));

            // Informing the detector that everything is over !
            mApiListener.onSuccess();
        }
    }

    /**
     * Parses the server's init response into an InitResponse.
     */
    private InitResponse parseInitResponse(JSONObject response) {
        InitResponse initResponse = new InitResponse();

        initResponse.setCampaignId(response.optString("campaign_id"));

        initResponse.setRandom(response.optString("random"));

        // Getting priority or setting to 0 if not found .
        initResponse.setPriority(response.optInt("priority", 0));

        // Getting expiry time value from the server .
        // If expiry time not found .
        // Setting it to current system time + 3 months . in milliseconds
        // The default expiry is used only when "expiry" is missing or not a number.
        long defaultTime = RequestConstants.THEME_EXPIRY_DEFAULT + System.currentTimeMillis();
        // Expiry is read as an absolute epoch time in milliseconds, since the default is built
        // from currentTimeMillis.
        long expiryTime = response.optLong("expiry", defaultTime);
        initResponse.setExpiry(expiryTime);

        // Getting whether theme is an offline one or not .
        // Setting false if not found .
        // optBoolean also gives false when the value is present but not a boolean or boolean-like
        // string.
        boolean isOffline = response.optBoolean("is_offline");
        initResponse.setIsOffline(isOffline);

        // Parsing the assets than can be used in the theme which we got . and
        // Setting it in the containing class object

        JSONArray assetsJson = response.optJSONArray("assets");
        // If "assets" is missing, the assets list is left unset; the deathstar block below is read
        // either way.
        if (assetsJson != null) {

            // Going though all the assets sent by server . and keeping then in a list .
            List<Asset> assetsList = new ArrayList<Asset>();
            for (int i = 0; i < assetsJson.length(); i++) {
                // optJSONObject returns null for a non-object entry, and the calls below would
                // then throw a NullPointerException. Each entry must be an object.
                JSONObject assetJson = assetsJson.optJSONObject(i);
                Asset asset = new Asset();
                String assetType = assetJson.optString("type");
                Type type = Type.valueFor(assetType);
                asset.setType(type);

                // Each asset must carry a "data" object, because a missing one makes this toString
                // call throw. The asset keeps it as serialized JSON text.
                String dataSent = assetJson.optJSONObject("data").toString();

                asset.setData(dataSent);

                assetsList.add(asset);
            }

            // Adding our list of assets to container to push theme going to be active .
            initResponse.setAssets(assetsList);
        }

        JSONObject deathstarObject = response
                .optJSONObject("deathstar");
        if (deathstarObject == null) {
            logger.i("[9.6.3] No deathstar defined in json response");
        } else {
            DeathStarModel dsModel = new DeathStarModel();
            dsModel.setDsType(deathstarObject.optInt("ds_type",
                    DeathStarConstants.Type.NOT_SYNCED.getValue()));
            dsModel.setInterval(deathstarObject
                    .optLong("interval", 60000));
            // Sync after is optional
            if (deathstarObject.has("sync_after")) {
                dsModel.setSyncAfter(deathstarObject.optLong("sync_after"));
            }
            // The default, the most seconds that still fit in milliseconds, means there is no
            // upper bound on sync time.
            dsModel.setSyncBefore(deathstarObject.optLong("sync_before", Long.MAX_VALUE / 1000));
            dsModel.setUrl(deathstarObject.optString("url", RequestConstants.API.DEATHSTAR.getURL()));
            dsModel.setBatchSize(deathstarObject.optInt("batchsize", 50));

            DeathStarManager.getInstance().setValues(dsModel);
        }

        return initResponse;
    }

    @Override
    public void onError(VolleyError error) {
        logger.e("[9.6.5] Init job has given up hope. -_-", error);
        mApiListener.onError();
    }

    @Override
    public int getMaxRetry() {
        // Three tries in total. The base error listener counts the first failure as try 1 and
        // gives up once the count reaches 3.
        return 3;
    }

    @Override
    public boolean shouldAddToDB() {
        return true;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public String getURL() {
        String url = RequestConstants.API.INIT.getURL();
        logger.d("[9.6.6] INIT get request. Request URL: " + url);
        return url;
    }

    @Override
    public void modifyParams(RequestParams paramsToSend) {
        // The same fixed parameter map, built once in the constructor, is used for both GET and
        // POST.
        paramsToSend.setParamsMap(urlGETParams.getParamMap());
    }

    @Override
    public void modifyPOSTParams(RequestParams paramsToSend)  {
        paramsToSend.setParamsMap(urlGETParams.getParamMap());
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.GGINIT.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.HIGH;
    }

    public interface InitListener {

        void onSuccess();

        void onError();
    }
}
