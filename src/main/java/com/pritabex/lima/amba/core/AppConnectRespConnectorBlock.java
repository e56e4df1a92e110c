/*
 * Answers one command reply by asking the connection to open its data socket, passing the reply
 * and this block into a ConnectorResultListener that takes the next step.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

/**
 * Handles the reply to request 261 in the chain started by TokenResponseBlock: it opens the data
 * socket, and ConnectorResultListener gets the result.
 */
class AppConnectRespConnectorBlock implements AmbaMessage.AmbaResponseBlock
{
	final AppConnectRespBlock outer;
	final String model;

	AppConnectRespConnectorBlock( final AppConnectRespBlock outer, final String model )
	{
		this.outer = outer;
		this.model = model;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		// The connection is reached through outer.outer, so this block works only inside the chain
		// that built its AppConnectRespBlock.
		outer.outer.connection.connectDataSocket( new ConnectorResultListener( this, msg ) );
	}
}
