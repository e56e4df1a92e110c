/*
 * Logs whether the time sync started after the device's power check succeeded. The result is only
 * logged and changes nothing else.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.util.Logger;

/**
 * The result of the time sync that PowerNormalBroadcastBlock starts.
 */
class SyncTimeBlock implements AmbaResultListener
{
	final PowerNormalBroadcastBlock outer;

	SyncTimeBlock( final PowerNormalBroadcastBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResult( boolean isSuccess )
	{
		Logger.v( AmbaConnection.TAG, "SyncTime after power check: " + isSuccess );
	}
}
