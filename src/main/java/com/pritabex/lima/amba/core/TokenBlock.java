/*
 * Stores the integer token from the reply through AmbaMessage.setToken, then sends request 2052,
 * whose reply goes to AppConnectRespHandler.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class TokenBlock implements AmbaMessage.AmbaResponseBlock
{
	final AmbaConnection connection;
	
	TokenBlock(AmbaConnection connection )
	{
		this.connection=connection;
	}
	
	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		int token = msg.getIntParam();
		// The token is set before request 2052 is sent.
		AmbaMessage.setToken( token );
		connection.sendRequest( 2052, new AppConnectRespHandler( this ) );
	}
}
