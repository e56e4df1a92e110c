/*
 * Handles the reply to a Wi-Fi hotspot list request. It logs the reply and its list count, then
 * fetches /tmp/FL0/wifi_hotspot.txt from the device and hands that result to
 * WifiHotspotListBlockInner, which receives this object.
 */
package com.pritabex.lima.amba.core;

import android.util.Log;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.util.Logger;

class WifiHotspotListBlock implements AmbaMessage.AmbaResponseBlock
{
	final AmbaConnection connection;

	final String param;
	final String type;
	final AmbaResultListener listener;

	WifiHotspotListBlock(AmbaConnection connection, String param, String type, AmbaResultListener listener)
	{
		this.connection = connection;
		this.param = param;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		Log.d("message",msg.getJsonString());
		// The count is only logged; the file is requested whatever its value, even 0.
		int count = msg.getIntParam("list_cnt");
		Logger.v(AmbaConnection.TAG, "Count="+count+" msg="+msg.getJsonString());
		connection.requestFile("/tmp/FL0/wifi_hotspot.txt", new WifiHotspotListBlockInner( this ));
	}
}
