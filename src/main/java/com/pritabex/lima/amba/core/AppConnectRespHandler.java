/*
 * Handles the reply to request 2052 sent by TokenBlock: it records the reported model and uuid in
 * RuntimeEnv, sets the parsed model on the connection and in ModelFunction, and posts
 * ModelDetected. It then sends request 261 with the device IP address and "TCP", continuing in
 * AppConnectRespHandlerBlock.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

class AppConnectRespHandler implements AmbaMessage.AmbaResponseBlock
{
	final TokenBlock outer;

	AppConnectRespHandler(TokenBlock outer )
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
        
        outer.connection.model = model;
        ModelFunction.setModel(outer.connection.model);
        
        outer.connection.postNotification(Enums.AmbaNotification.ModelDetected);

		AmbaConnection conn = outer.connection;
        // Unlike AppConnectRespBlock, the address sent comes from the connection's device info
        // rather than from the Wi-Fi AP address.
        conn.sendRequestWithParam( 261,
				conn.getDeviceInfo().getDeviceIpAddr(), "TCP", new AppConnectRespHandlerBlock( this, sModel ) );
	}


}
