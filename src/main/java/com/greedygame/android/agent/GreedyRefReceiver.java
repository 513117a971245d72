/*
 * Handles incoming broadcasts by logging each intent, calling GreedyGameAgent.refInstall with the
 * application context when the agent is not yet initialised, then dispatching on the intent
 * action. For install-referrer intents, the URL-encoded referrer string is decoded, split into
 * query parameters and sent as a referrer event request along with the package name. The decoded
 * string is then passed to observers of a static observable. Intents with the custom broadcast
 * action are handed to the command manager.
 */
package com.greedygame.android.agent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.constants.SDKConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.BroadcastCommandManager;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.network.requests.EventRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

/**
 * 
 * responsible for processing all broadcasts for GreedyGame.
 * Receives refferer and other broadcasts
 *
 */
@SuppressLint("NewApi")
public class GreedyRefReceiver extends BroadcastReceiver {
	
	/**
	 * Shared by all receiver instances; it is notified with the decoded referrer right after each
	 * referrer event request is submitted.
	 */
	private final static ObservableChanged mObservable = new ObservableChanged();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null){
			Logger.getLogger().i("[1.1.0] Referrer Intent null");
			return;
		}else {
			Logger.getLogger().i("[1.1.0] Broadcast Received "+intent.getAction()+" from "+ context.getPackageName());
		}
		
		if (!GreedyGameAgent.isInitialised){
			GreedyGameAgent.refInstall(context.getApplicationContext());
		}
		
		// The referrer action is compared exactly, while the custom broadcast action is compared
		// ignoring case; any other action is only logged.
		if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
			handleRefInstall(intent);
		}
		else if(intent.getAction().equalsIgnoreCase("com.greedygame.broadcast")){
			BroadcastCommandManager cmdManager = BroadcastCommandManager.getInstance();
			cmdManager.processAction(intent);
		}
	}
	
	
	/**
	 * Handles the referral install
	 * @param intent passed to broadcast manager of the receiver
	 */
	private void handleRefInstall(Intent intent) {
		RequestParams params = new RequestParams();
		
		String refString = null;
		String referrer = intent.getStringExtra("referrer");
		
		if (referrer != null){
			try {
				// Turns percent escapes into raw query text; for example, an encoded value
				// a%3D1%26b%3D2 becomes a=1&b=2, which the next step splits into keys.
				refString = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.getLogger().e("[1.1.1] Referrer decode error : "+e.toString(), e);
			}
			
			if (refString != null){
				try {
					Logger.getLogger().i("[1.1.2] ref "+refString);
					// The decoded text is appended after ?referrer=, so its first pair becomes the
					// value of referrer and each later pair becomes its own parameter. With
					// a=1&b=2 the keys are referrer (value a=1) and b (value 2).
					Uri uri = Uri.parse(RequestConstants.getApiBase()+"?referrer=" + refString);
					Set<String> keys = uri.getQueryParameterNames();
					
					Iterator<String> keyIterator = keys.iterator();
				    while(keyIterator.hasNext()){
				    	String keyword = keyIterator.next();
				    	String value = uri.getQueryParameter(keyword);
				    	params.set(keyword, value);
				    	Logger.getLogger().i("[1.1.3] Key= "+keyword+", value= "+ value);
					}
				}catch(Exception e){
					Logger.getLogger().e("[1.1.2] Referrer key error : ", e);
				}
			}
			// Reached even when decoding or parsing failed, so a referrer event carrying at least
			// the package name is still sent; if decoding failed, observers then get null.
			params.set("package_name", SDKConstants.getInstance().getPackageName());
			
			EventRequest request = new EventRequest (RequestConstants.EventType.GG_REFFERER);
			request.addRequestParams(params);
			request.submit();
			
			mObservable.notifyObservers(refString);
		}
	}
	
	/**
	 * Overriding hasChanged to return true lets notifyObservers reach every observer on each call
	 * without a prior setChanged.
	 */
	private static class ObservableChanged extends Observable{
		@Override
		public boolean hasChanged() {
			return true;
		}
	}

}
