/*
 * Receives the result of opening a BinarySocketConnector during setup and acts only for the
 * connection's current connector. On failure it passes the reason to handleDisconnection and sets
 * NotConnected. On success it marks the connector connected and downloads the setting file, with
 * ConnectorResultListenerBlock taking over afterwards.
 */
package com.pritabex.lima.amba.core;

import android.util.Log;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.socket.BinarySocketConnector;
import com.pritabex.lima.util.Logger;

class ConnectorResultListener implements BinarySocketConnector.ConnectorListener
{
    final AppConnectRespConnectorBlock outer;
	final AmbaJsonMessage message;

	ConnectorResultListener(AppConnectRespConnectorBlock outer, AmbaJsonMessage json) {
    	this.outer = outer;
		this.message = json;
	}
    
	@Override
	public void onConnectorResult( final BinarySocketConnector con, final Enums.AmbaDisconnectionReason reason )
	{
		// A result from a connector that has since been replaced on the connection is logged and
		// ignored, leaving the state untouched.
		if( outer.outer.outer.connection.connector != con ) {
			Logger.e(AmbaConnection.TAG, "Ignoring previous connector:" + con);
			return;
		}

        boolean connected = con.isConnected();
        Logger.v(AmbaConnection.TAG, "Connection: "+connected+" State changes on: "+reason+" WaitingForResponse:"+ outer.outer.outer.connection.waitingForResponse);

        if( !connected )
        {
        	outer.outer.outer.connection.handleDisconnection(reason);
        	outer.outer.outer.connection.setConnectionState( Enums.AmbaConnectionState.NotConnected );
        }
        else
        {
            outer.outer.outer.connection.onConnectorConnected();
			
			// The kept reply message is used for nothing but this log line.
			Log.d( AmbaConnection.TAG, "AMBA_SET_CLNT_INFO RESPONSE = " + message.getJsonString() );
        	
        	outer.outer.outer.connection.downloadSettingFile( new ConnectorResultListenerBlock( this ) );
        }
	}}
