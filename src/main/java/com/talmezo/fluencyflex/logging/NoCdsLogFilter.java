/*
 * Denies events whose logger name is exactly CaptureLogger and returns NEUTRAL for every other
 * event, leaving the decision to later filters.
 */
package com.talmezo.fluencyflex.logging;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class NoCdsLogFilter extends Filter<ILoggingEvent>
{

	@Override
	public FilterReply decide(ILoggingEvent event)
	{
		if(event.getLoggerName().equals("CaptureLogger"))
		{
				return FilterReply.DENY;
		}
		else
		{
			return FilterReply.NEUTRAL;
		}
	}

}
