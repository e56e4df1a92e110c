/*
 * Requests a fresh "ifunit_nfc_info" status and forwards the device's return value with the status
 * converted by AmbaRemoteStatus.asIFUnitNfc to the result callback.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;

public class IFNfcGetCommand implements Command
{
	private final AmbaConnection connection;
	
	public IFNfcGetCommand(AmbaConnection conn)
	{
		connection = conn;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void execute(@NonNull final OnCommandResult<T> result)
	{
		// A missing connection and a null reply both report -1000 with null data.
		if(connection==null) 
		{
			result.onResult(-1000, null);
			return;
		}
		
		connection.getStatusNewly("ifunit_nfc_info", message -> {
			if(message==null){
				result.onResult(-1000, null);
				return;
			}
			
			// Replies of any other type are dropped without calling the callback.
			if(message.getType().equals("ifunit_nfc_info")){
				((OnCommandResult)result).onResult(message.getRetVal(),AmbaRemoteStatus.asIFUnitNfc(message));
			}
		});
	}
}
