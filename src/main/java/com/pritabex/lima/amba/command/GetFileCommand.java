/*
 * Downloads the file at the given path over the connection and hands its text, decoded as UTF-8,
 * to the result callback with code 0.
 */
package com.pritabex.lima.amba.command;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;

import java.nio.charset.StandardCharsets;

public class GetFileCommand implements Command
{
	private final String path;
	private final AmbaConnection connection;
	
	public GetFileCommand(String path, AmbaConnection conn)
	{
		this.path = path;
		connection = conn;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void execute(@NonNull final OnCommandResult<T> result)
	{
		// Without a connection the callback gets -1000 at once and no download starts.
		if(connection==null) 
		{
			result.onResult(-1000, null);
			return;
		}
		
		connection.startDownload(path, data -> {
			String str = null;
			try {
				str = new String(data, StandardCharsets.UTF_8);
			}
			catch(NullPointerException npe) {
				npe.printStackTrace();
			}
			
			// Null data (the caught exception leaves str null) and an empty file both end up
			// reported as -1001.
			if( !TextUtils.isEmpty( str ) )
			{
				((OnCommandResult)result).onResult(0, str);
			}
			else
			{
				result.onResult(-1001, null);
			}
		});
	}

}
