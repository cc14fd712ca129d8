/*
 * Receives a broadcast carrying a "referrer" extra and URL-decodes it as UTF-8. A non-empty result
 * is stored under "referrer" in the default shared preferences. A missing extra is only logged,
 * and an empty or undecodable value leaves any referrer stored earlier unchanged.
 */
package com.valsanex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {
	final static String logTag=ReferrerReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.d(logTag, "received broadcast");
		if (referrer != null) {
			Log.d(logTag, "raw: "+referrer);
			String decodedReferrer = "";
			try {
				// Referrer arrives URL-encoded; on decoding failure decodedReferrer stays empty and
				// nothing is saved.
				decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// IllegalArgumentException covers malformed escapes such as "%zz". Valid input
				// decodes, e.g. "a%3Db+c" becomes "a=b c".
				e.printStackTrace();
			}
			// An empty result also covers an empty raw extra, so "" is never written over a stored
			// referrer.
			if(!decodedReferrer.equals("")) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referrer",decodedReferrer).apply();
			}
			Log.d(logTag, "decoded: "+decodedReferrer);	
		} else {
			Log.e(logTag, "referrer is null");
		}

	}
}
