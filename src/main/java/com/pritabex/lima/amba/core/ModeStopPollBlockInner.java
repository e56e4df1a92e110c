/*
 * Relays each reply of the mode-stop poll to ModeStopPollBlock.onResponse, so the poll's check
 * lives in that one class.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

/**
 * Hands each polled reply back to ModeStopPollBlock's check.
 */
class ModeStopPollBlockInner implements AmbaMessage.AmbaResponseBlock
{
	final ModeStopPollBlock outer;

	ModeStopPollBlockInner( final ModeStopPollBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		outer.onResponse( msg );
	}
}
