/*
 * Sends each call to Firebase Analytics as a select-content event that carries a content type and
 * an item id.
 */
package it.mm.android.rainyday.h;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger
{
	private final FirebaseAnalytics analytics;

	public AnalyticsLogger(Context context)
	{
		analytics = FirebaseAnalytics.getInstance(context);
	}

	public void logEvent(String type, String value)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
		// Values of 100 or more characters are cut to their first 99, so a 150-character value is
		// sent as 99 characters and a 99-character value goes unchanged. value must not be null.
		if (value.length() < 100)
		{
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value);
		} else
		{
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value.substring(0, 99));
		}
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
}
