/*
 * Relays each reply of the recording-stop poll to RecStopPollBlock.onResponse, so the poll's check
 * lives in that one class.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

/**
 * Hands each polled reply back to RecStopPollBlock's check.
 */
class RecStopPollBlockInner implements AmbaMessage.AmbaResponseBlock
{
	final RecStopPollBlock outer;

	RecStopPollBlockInner( final RecStopPollBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		outer.onResponse( msg );
	}
}
