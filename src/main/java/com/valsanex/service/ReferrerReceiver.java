package com.valsanex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Stores the install referrer string sent by the Play Store's INSTALL_REFERRER broadcast.
 */
public class ReferrerReceiver extends BroadcastReceiver {
	final static String logTag=ReferrerReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String szReferrer = intent.getStringExtra("referrer");
		Log.d(logTag, "received broadcast");
		if (szReferrer != null) {
			Log.d(logTag, "raw: "+szReferrer);
			String szDecodeRef = "";
			try {
				// Referrer arrives URL-encoded; on decoding failure szDecodeRef stays empty and
				// nothing is saved.
				szDecodeRef = URLDecoder.decode(szReferrer, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			if(!szDecodeRef.equals("")) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referrer",szDecodeRef).apply();
			}
			Log.d(logTag, "decoded: "+szDecodeRef);	
		} else {
			Log.e(logTag, "referrer is null");
		}

	}
}
