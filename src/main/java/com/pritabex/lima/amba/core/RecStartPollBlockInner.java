/*
 * Relays each reply of the recording-start poll to RecStartPollBlock.onResponse, so the poll's
 * check lives in that one class.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

/**
 * Hands each polled reply back to RecStartPollBlock's check.
 */
class RecStartPollBlockInner implements AmbaMessage.AmbaResponseBlock
{
	final RecStartPollBlock outer;

	RecStartPollBlockInner( final RecStartPollBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		outer.onResponse( msg );
	}
}
