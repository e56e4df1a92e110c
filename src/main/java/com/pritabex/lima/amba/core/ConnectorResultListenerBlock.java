/*
 * Once the setting step ends, whether or not it succeeded, asks the dashcam for three statuses in
 * turn. Only the device status has a reply block, PowerNormalBroadcastBlock, which takes the
 * handshake on.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;

/**
 * After the setting file in hotspot mode: asks for the status, and PowerNormalBroadcastBlock ends
 * the handshake on the device status.
 */
class ConnectorResultListenerBlock implements AmbaResultListener
{
	final ConnectorResultListener outer;

	ConnectorResultListenerBlock( final ConnectorResultListener outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResult( boolean isSuccess )
	{
		// Four outer hops lead back to the connection, so this listener relies on the whole chain
		// of blocks that created it.
		AmbaConnection connection = outer.outer.outer.outer.connection;
		connection.getStatus( "space", null );
		connection.getStatus( "system", null );
		connection.getStatus( "device", new PowerNormalBroadcastBlock( this ) );
	}
}
