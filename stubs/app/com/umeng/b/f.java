/*
 * STAND-IN for the Umeng analytics SDK (com.umeng.b.f is its obfuscated event
 * class). Analytics is an outside service that is not rebuilt here: this only
 * logs the event that the app records.
 */
package com.umeng.b;

import android.content.Context;
import android.util.Log;

public class f {
	public static void b(Context context, String eventId) {
		Log.i("UmengStandIn", "event " + eventId);
	}
}
