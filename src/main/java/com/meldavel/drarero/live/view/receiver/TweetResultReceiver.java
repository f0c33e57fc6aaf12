/*
 * Handles broadcasts whose action names a tweet composer upload outcome and shows a short toast
 * for success or failure. A cancel broadcast, an unknown action or an intent with no extras shows
 * nothing.
 */
package com.meldavel.drarero.live.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class TweetResultReceiver extends BroadcastReceiver
{

	/**
	 * 接收分享广播回调
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
			Bundle extras = intent.getExtras();
			if (extras == null)
			{
				return;
			}
			else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction()))
			{
				// Bundle.getLong returns 0 when the key is absent, so a success broadcast without
				// an id still shows a toast, with 0 as the id.
				final Long tweetId = extras.getLong("EXTRA_TWEET_ID");
				Toast.makeText(context,
						"Success " + "TweetId " + Long.toString(tweetId), Toast.LENGTH_SHORT).show();
			}
			else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction()))
			{
				final Intent retryIntent = extras.getParcelable("EXTRA_RETRY_INTENT");
				Toast.makeText(context, "failure " , Toast.LENGTH_SHORT).show();
			}
			else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction()))
			{
				// nothing to do when composing is cancelled
			}
	}

}
