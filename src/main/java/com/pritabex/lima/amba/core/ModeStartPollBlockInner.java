/*
 * Relays each reply of the mode-start poll to ModeStartPollBlock.onResponse, so the poll's check
 * lives in that one class.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

/**
 * Hands each polled reply back to ModeStartPollBlock's check.
 */
class ModeStartPollBlockInner implements AmbaMessage.AmbaResponseBlock
{
	final ModeStartPollBlock outer;

	ModeStartPollBlockInner( final ModeStartPollBlock outer )
	{
		this.outer = outer;
	}

	@Override
	public void onResponse( final AmbaJsonMessage msg )
	{
		outer.onResponse( msg );
	}
}
