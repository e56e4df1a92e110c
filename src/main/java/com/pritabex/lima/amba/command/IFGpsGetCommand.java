/*
 * Requests a fresh "gps" status from the connection and passes it, converted by
 * AmbaRemoteStatus.asIFUnitGps, to the result callback with code 0.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;

public class IFGpsGetCommand implements Command
{
	private final AmbaConnection connection;
	
	public IFGpsGetCommand(AmbaConnection conn)
	{
		connection = conn;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void execute(@NonNull final OnCommandResult<T> result)
	{
		// A missing connection reports code 0 with null data, while a null reply reports -1000.
		if(connection==null) 
		{
			result.onResult(0, null);
			return;
		}
		
		connection.getStatusNewly("gps", message -> {
			if(message==null){
				result.onResult(-1000, null);
				return;
			}
			
			((OnCommandResult)result).onResult(0, AmbaRemoteStatus.asIFUnitGps(message));
		});
	}
}
