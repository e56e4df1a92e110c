package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaResultListener;

/**
 * Polls with request 2054 after every reply, with no retry limit. Each new request gets a
 * RecStartPollBlockInner as its handler.
 */
class RecStartPollBlock implements AmbaMessage.AmbaResponseBlock
{
  final AmbaConnection connection;
  final AmbaResultListener listener;
  
  RecStartPollBlock( final AmbaConnection connection, final AmbaResultListener listener )
  {
    this.connection = connection;
    this.listener = listener;
  }
  
  @Override
  public void onResponse( final AmbaJsonMessage msg )
  {
    // keep requesting while the recording still reports "stopped"
    if(msg.getStringParam("rec_status").equals("stopped")) {
        connection.sendRequest( 2054, new RecStartPollBlockInner( this ) );
    }
    else {
    	// The state returns to Ready whether or not a listener was given.
    	connection.commandState = AmbaConnection.AmbaCommandState.Ready;
    	if( listener!=null ) {
    	    listener.onResult(true);
    	}
    }   
  }
}
