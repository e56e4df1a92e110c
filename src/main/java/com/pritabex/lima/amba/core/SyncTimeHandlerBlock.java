/*
 * Logs whether the time sync started after setup succeeded. The result is only logged, and no
 * later step waits on it.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.util.Logger;

/**
 * The result of the time sync that ConnectedSetupResultListener starts.
 */
class SyncTimeHandlerBlock implements AmbaResultListener
{
	final ConnectedSetupResultListener outer;

	SyncTimeHandlerBlock( final ConnectedSetupResultListener outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResult( boolean isSuccess )
	{
		Logger.v( AmbaConnection.TAG, "SyncTime after setup: " + isSuccess );
	}
}
