/*
 * Stores the integer token from the reply through AmbaMessage.setToken, then sends request 2052,
 * whose reply is handled by AppConnectRespBlock.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class TokenResponseBlock implements AmbaMessage.AmbaResponseBlock
{
	final AmbaConnection connection;
	
	TokenResponseBlock( final AmbaConnection connection )
	{
		this.connection=connection;
	}
	
	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		int token = msg.getIntParam();
		// The token is set before request 2052 goes out.
		AmbaMessage.setToken( token );
		connection.sendRequest( 2052, new AppConnectRespBlock( this ) );
	}
}
