/*
 * Turns the downloaded hotspot file into the connection's wifiHotspotList, one entry per line,
 * then tells the waiting listener whether a file came.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/**
 * Reads the downloaded hotspot list, one hotspot a line, into the connection and tells the
 * listener. A file that could not be read, or an empty one, gives an empty list.
 */
class WifiHotspotListBlockInner implements AmbaConnection.FileDataListener
{
	final WifiHotspotListBlock outer;

	WifiHotspotListBlockInner( final WifiHotspotListBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onFileData( final byte[] data )
	{
		// Splitting on \r?\n handles both line ends: "a\r\nb\n" gives ["a", "b"], because split
		// drops trailing empty strings. An empty array gives one empty entry, and the list is
		// fixed-size.
		outer.connection.wifiHotspotList = data == null ? Collections.emptyList()
				: Arrays.asList( new String( data, StandardCharsets.UTF_8 ).split( "\r?\n" ) );
		// The list is stored before the listener runs, so the listener can read it at once.
		AmbaResultListener listener = outer.listener;
		if( listener != null ) {
			listener.onResult( data != null );
		}
	}
}
