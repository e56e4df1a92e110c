/*
 * Runs when the setting file download started by ConnectorResultHandler reports back, and ignores
 * isSuccess. It clears the reset-setup flag, requests device, space and system status, checks
 * connection history on models that need it, marks the connection ClientConnected, syncs the time
 * with the setting's GMT offset and announces the connected model.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.model.function.ModelFunction;

class ConnectedSetupResultListener implements AmbaResultListener {

	final ConnectorResultHandler outer;

	ConnectedSetupResultListener( final ConnectorResultHandler outer )
	{
		this.outer = outer;
	}


	@Override
	public void onResult(boolean isSuccess) {
		// The four outer hops walk back through the chain of setup handlers to the AmbaConnection
		// it started from.
		RuntimeEnv env = RuntimeEnv.getInstance(outer.outer.outer.outer.connection.context);
		env.setResetSetupIfNeed(false);

		// These status requests pass no callback, so nothing here waits for their replies.
		outer.outer.outer.outer.connection.getStatus("device", null);
		outer.outer.outer.outer.connection.getStatus("space", null);
		outer.outer.outer.outer.connection.getStatus("system",null);

		ModelFunction function = ModelFunction.get();
		if(function.supportsCommunicationtype() && function.unsupportsMobileApMode()) {
			ConnectionHistoryManager manager = ConnectionHistoryManager.getInstance(DashcamApplication.getContext());
			String uuid = RuntimeEnv.getInstance(DashcamApplication.getContext()).getUUID();
			manager.checkConnectionHistory(uuid, outer.outer.outer.outer.connection.model.toString());
		}

		outer.outer.outer.outer.connection.setConnectionState( Enums.AmbaConnectionState.ClientConnected );
		// The time sync uses the singleton instance rather than the connection reached through the
		// handler chain.
		AmbaConnection conn = AmbaConnection.getInstance();
		conn.syncTime(conn.getSetting().get_gmt_offset(), new SyncTimeHandlerBlock(this));
		outer.outer.outer.outer.connection.onModelConnected( outer.outer.model, conn );
	}}
