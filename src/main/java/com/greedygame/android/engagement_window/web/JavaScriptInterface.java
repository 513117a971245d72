/*
 * Exposes methods that HTML in an Android WebView can call through @JavascriptInterface. Script
 * can read the unit id, screen size, request params and a random id. It can also store, read and
 * remove prefixed key-value pairs in shared preferences, and submit engagement, custom-event or
 * plain GET/POST requests. Clicks and redirects submit an engagement request before anything else
 * happens. Frame moves, named actions and close calls go to a WebInterfaceListener, so
 * setWebInterfaceListener must run before script calls them, and setUnitId before requests that
 * carry the unit id.
 */
package com.greedygame.android.engagement_window.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.Request;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.DeviceConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.requests.EngagementRequest;
import com.greedygame.android.network.requests.WebUrlRequest;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.util.Map;
import java.util.Set;

/**
 * Package-private, with a package-private constructor and listener setter, so only code in this
 * package creates and wires it.
 */
class JavaScriptInterface {

	/**
	 * Null until setUnitId runs; attached to hit-url clicks, redirects and custom events, and
	 * returned to script as is.
	 */
	private String mUnitId;
	private WebInterfaceListener mWebInterfaceListener;
	private Logger mLogger;

	JavaScriptInterface() {
		mLogger = Logger.getLogger();
	}

	/*
	* Set Unit ID for JSI
	*/
	public void setUnitId(String unitId) {
		this.mUnitId = unitId;
	}

	/*
	 * JSI method that gives you UNIT ID
	 */
	@JavascriptInterface
	public String getUnitId() {
		mLogger.d("[4.3.0] Html asks for unitID: " + mUnitId);
		return mUnitId;
	}

	/*
	 * JSI method that gives you device height
	 */
	@JavascriptInterface
	public int getDeviceHeight() {
		// Current device height
		return GGAdHeadActivity.getHeight();
	}

	/*
	 * JSI method that gives you device width
	 */
	@JavascriptInterface
	public int getDeviceWidth() {
		// Current device width
		return GGAdHeadActivity.getWidth();
	}

	void setWebInterfaceListener(WebInterfaceListener webInterfaceListener) {
		this.mWebInterfaceListener = webInterfaceListener;
	}

	/*
	 * JSI method to report a click
	 */
	@JavascriptInterface
	public void reportClick() {
		// Passes the event type itself and sets neither unit id nor URL, unlike the hit-url
		// overload below.
		EngagementRequest request = new EngagementRequest(RequestConstants.EventType.GG_ADCLICK);
		request.submit();
		mLogger.d("[4.3.1] ReportClick() triggered from HTML");
	}

	/*
	 * JSI method to get param value
	 */
	@JavascriptInterface
	public String getParamValue(String key) {
		mLogger.d("[4.3.2] Html asks for key: " + key);
		return NetworkUtilities.getParams(key);
	}

	/*
	 * JSI method to report a click with a hit url
	 */
	@JavascriptInterface
	public void reportClick(final String hitUrl) {
		// Sends the event type as a string, then attaches the current unit id and the URL the page
		// supplied.
		EngagementRequest request = new EngagementRequest(RequestConstants.EventType.GG_ADCLICK
				.toString());
		request.setUnitID(mUnitId);
		request.setUrl(hitUrl);
		request.submit();
		mLogger.d("[4.3.3] ReportClick(hit) triggered from HTML " + hitUrl);
	}

	@JavascriptInterface
	public String getRandomId() {
		return CampaignManager.getInstance().getRandomId();
	}

	@JavascriptInterface
	public void redirect(String url) {
		// The click is submitted before navigation, so it is reported whichever branch below runs.
		EngagementRequest request = new EngagementRequest(RequestConstants.EventType.GG_ADCLICK);
		request.setUnitID(mUnitId);
		request.setUrl(url);
		request.submit();
		Uri data = Uri.parse(url);
		// URLs that RedirectionUrlHelper classifies as external go through its own redirect; all
		// others open as an ACTION_VIEW intent.
		if (RedirectionUrlHelper.isExternal(url)) {
			RedirectionUrlHelper
					.redirect(url);
		} else {
			Intent in = new Intent(Intent.ACTION_VIEW, data);
			// The activity is started from the application context rather than an Activity, which
			// requires FLAG_ACTIVITY_NEW_TASK.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GreedyGameAgent.getAppContext().startActivity(in);
		}
	}

	@JavascriptInterface
	public boolean isSDKSupported() {
		mLogger.d("[4.3.4] HTML asks isSDKSupported true");
		return true;
	}

	@JavascriptInterface
	public void showToast(String message) {
		// Null or empty messages are ignored without logging.
		if (!TextUtils.isEmpty(message)) {
			mLogger.d("[4.3.5] Toasted message " + message);
			Toast.makeText(GreedyGameAgent.getAppContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@JavascriptInterface
	public void reportEvent(String event) {
		// A null or empty event name is dropped with no request and no log.
		if (!StringUtils.isNullOrEmpty(event)) {
			EngagementRequest request = new EngagementRequest(RequestConstants.EventType.CUSTOM
					.toString());
			request.setUnitID(mUnitId);
			request.setPayloadEvent(event);
			request.submit();
			mLogger.d("[4.3.6] ReportEvent " + event);
		}
	}

	@JavascriptInterface
	public String getKeyValue(String key) {
		mLogger.d("[4.3.7] Html asks for key " + key);
		// Page keys are stored under a "toffee" prefix, so key "a" reads preference "toffeea"; an
		// absent key yields an empty string.
		return SharedPrefHelper.getSharedPrefHelper().getPrefs("toffee" + key, "");
	}

	@JavascriptInterface
	public void remove(String key) {
		mLogger.d("[4.3.8] Html asks to remove key : " + key);
		SharedPrefHelper.getSharedPrefHelper().remove("toffee" + key);
	}

	@JavascriptInterface
	public void removeAll() {
		mLogger.d("[4.3.9] Html asks to remove all keys that has prefix toffee");
		// Only entries whose key starts with the prefix are removed, so preferences outside it are
		// kept.
		Map<String, ?> map = SharedPrefHelper.getSharedPrefHelper().getAll();
		Set<? extends Map.Entry<String, ?>> set = map.entrySet();
		for (Map.Entry<String, ?> sharedPrefsEntry : set) {
			if (sharedPrefsEntry.getKey().startsWith("toffee")) {
				SharedPrefHelper.getSharedPrefHelper().remove(sharedPrefsEntry.getKey());
			}
		}
	}

	@JavascriptInterface
	public void addKeyValue(String key, String value) {
		mLogger.d("[4.3.10] Html asks to add key : " + key);
		// Writes under the same prefix that getKeyValue reads and removeAll clears.
		SharedPrefHelper.getSharedPrefHelper().add("toffee" + key, value);
	}

	/*
	* JSI method to perform GET request through sdk
	*/
	@JavascriptInterface
	public void apiRequestGet(String url) {
		mLogger.d("[4.3.11] Web redirect request url GET " + url);
		WebUrlRequest request = new WebUrlRequest(url);
		// The two request methods differ only in the HTTP method set here before submit.
		request.setRequestMethod(Request.Method.GET);
		request.submit();
	}

	/*
	* JSI method to perform POST request through sdk
	*/
	@JavascriptInterface
	public void apiRequestPost(String url) {
		mLogger.d("[4.3.11] Web redirect request url POST " + url);
		WebUrlRequest request = new WebUrlRequest(url);
		request.setRequestMethod(Request.Method.POST);
		request.submit();
	}

	@JavascriptInterface
	public void nextFrame() {
		mLogger.d("[4.3.12] Web JSI next frame requested");
		// Uses the listener directly, so it must have been set beforehand.
		mWebInterfaceListener.nextFrame();
	}

	@JavascriptInterface
	public void previousFrame() {
		mLogger.d("[4.3.13] Web JSI previous frame requested");
		mWebInterfaceListener.previousFrame();
	}

	@JavascriptInterface
	public String refreshLocation() {
		mLogger.d("[4.3.14] HTML requests location refresh" + "true");
		// Returns whatever string DeviceConstants gives after its refresh.
		return DeviceConstants.getInstance().refreshLocation();
	}


	@JavascriptInterface
	public void actionPerformed(String actionName) {
		mLogger.d("[4.3.15] Javascript ActionPerformed " + actionName);
		// The action name goes to the listener unchanged.
		mWebInterfaceListener.onActionPerformed(actionName);
	}

	@JavascriptInterface
	public void close() {
		mLogger.d("[4.3.16] Close window");
		// The page does not close anything itself; closing is left to the listener.
		mWebInterfaceListener.onCloseCalled();
	}
}
