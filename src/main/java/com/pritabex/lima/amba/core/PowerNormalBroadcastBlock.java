/*
 * Handles a setup reply by checking the power state held in the connection's device status. When
 * it is "normal", the connection becomes Connected, a firmware-update intent is broadcast, time is
 * synced with the setting's GMT offset and the model is announced. Any other value, null included,
 * forces a disconnect.
 */
package com.pritabex.lima.amba.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.Enums;

class PowerNormalBroadcastBlock implements AmbaMessage.AmbaResponseBlock
{
	final ConnectorResultListenerBlock outer;

	PowerNormalBroadcastBlock( final ConnectorResultListenerBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResponse( AmbaJsonMessage msg )
	{
		// The reply itself is not read; only the status the connection already holds decides the
		// branch.
		String power = outer.outer.outer.outer.outer.connection.remoteStatus.deviceStatus.power;
		if(TextUtils.equals(power, "normal"))
		{
			outer.outer.outer.outer.outer.connection.setConnectionState(Enums.AmbaConnectionState.Connected);

			Context ctx = DashcamApplication.getContext();
			Intent intent = new Intent("com.pritabex.lima.ACTION_FIRMWARE_UPDATE");
			ctx.sendBroadcast(intent);

			AmbaConnection conn = AmbaConnection.getInstance();
			conn.syncTime(conn.getSetting().get_gmt_offset(), new SyncTimeBlock(this));
			outer.outer.outer.outer.outer.connection.onModelConnected( outer.outer.outer.model, conn );

		}
		else
		{
			outer.outer.outer.outer.outer.connection.forceDisconnect();
		}
	}

}
