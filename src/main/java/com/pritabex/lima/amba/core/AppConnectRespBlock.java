/*
 * Handles the reply to request 2052 sent by TokenResponseBlock: it records the reported model and
 * uuid in RuntimeEnv, sets the parsed model on the connection and in ModelFunction, posts
 * ModelDetected, then sends request 261 with the Wi-Fi AP IP address and "TCP", continuing in
 * AppConnectRespConnectorBlock.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

class AppConnectRespBlock implements AmbaMessage.AmbaResponseBlock
{
	final TokenResponseBlock outer;

	AppConnectRespBlock( final TokenResponseBlock outer )
	{
		this.outer = outer;
	}
	
	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		Logger.v( AmbaConnection.TAG, "AppConnectResp: "+msg.getJsonString() );
		
        String sModel = msg.getStringParam("model");
        String uuid = msg.getStringParam("uuid");
        
        RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
        env.setUUID(uuid);
        env.setModelId(sModel);
        
        
        Enums.AmbaModel model = Enums.parseModel( sModel );
        
        // The model is stored on the connection and in ModelFunction before ModelDetected is
        // posted, so it is already in place when the notification goes out.
        outer.connection.model = model;
        ModelFunction.setModel(outer.connection.model);
        
        outer.connection.postNotification(Enums.AmbaNotification.ModelDetected);

        outer.connection.sendRequestWithParam( 261,
                Util.getWifiApIpAddress(), "TCP", new AppConnectRespConnectorBlock( this, sModel ) );
	}


}
