/*
 * Asks the device to turn its unit test mode on or off, then reports the device's return value
 * with the mode it echoes back as a Boolean.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;

public class IFUnitTestModeSetCommand implements Command
{
	private final AmbaConnection connection;
	private boolean enabled;
	
	public IFUnitTestModeSetCommand(AmbaConnection conn, boolean enabled)
	{
		connection = conn;
		this.enabled = enabled;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void execute(@NonNull final OnCommandResult<T> result)
	{
		if(connection==null){
			result.onResult(0, null);
			return;
		}
		
		// With enabled true this builds "if_unit_test_mode;on", with false
		// "if_unit_test_mode;off".
		final String s = String.format("%s;%s", "if_unit_test_mode", enabled?"on":"off");
		
		connection.setIFUnitTestMode(s, message -> {
			Boolean flag = null;
			int resp = -1000;
			
			// A null reply keeps the defaults, so the callback gets -1000 and a null flag.
			if(message == null){

			}
			else if(message.getType().equals("if_unit_test_mode")){
				// A "param" of 1 means on; any other value gives false.
				flag = message.getInt("param") == 1;
				resp = message.getRetVal();
			}
			else{
				// responses for other commands are ignored
				return;
			}
			
			((OnCommandResult)result).onResult(resp, flag);
		});
	}

}
