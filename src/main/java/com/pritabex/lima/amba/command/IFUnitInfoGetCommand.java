/*
 * Requests a fresh "ifunit_info" status and forwards the device's return value with the status
 * converted by AmbaRemoteStatus.asIFUnit to the result callback.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;

public class IFUnitInfoGetCommand implements Command
{
	private final AmbaConnection connection;
	
	public IFUnitInfoGetCommand(AmbaConnection conn)
	{
		connection = conn;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void execute(@NonNull final OnCommandResult<T> result)
	{
		// A missing connection reports 0 and null, while a null reply reports -1000.
		if(connection==null) {
			result.onResult(0, null);
			return;
		}
		
		connection.getStatusNewly("ifunit_info", message -> {
			if(message==null){
				result.onResult(-1000, null);
				return;
			}
			
			// Other reply types leave the callback uncalled.
			if(message.getType().equals("ifunit_info")){
				((OnCommandResult)result).onResult(message.getRetVal(),AmbaRemoteStatus.asIFUnit(message));
			}
		});
	}
}
