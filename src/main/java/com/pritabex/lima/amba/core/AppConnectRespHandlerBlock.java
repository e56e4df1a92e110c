/*
 * Answers one command reply by asking the connection to open its data socket, passing the reply
 * and this block into a ConnectorResultHandler that takes the next step.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

/**
 * Handles the reply to request 261 in the chain started by TokenBlock: it opens the data socket,
 * and ConnectorResultHandler gets the result.
 */
class AppConnectRespHandlerBlock implements AmbaMessage.AmbaResponseBlock
{
	final AppConnectRespHandler outer;
	final String model;

	AppConnectRespHandlerBlock( final AppConnectRespHandler outer, final String model )
	{
		this.outer = outer;
		this.model = model;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		// The connection is reached through outer.outer, so this block works only inside the chain
		// that built its AppConnectRespHandler.
		outer.outer.connection.connectDataSocket( new ConnectorResultHandler( this, msg ) );
	}
}
