/*
 * Builds the logback configuration in code. setupLogging resets the context, then attaches two
 * encrypted rolling file appenders: the app appender goes to the root logger at INFO, and the
 * capture appender goes to the logger named CaptureLogger at DEBUG. CaptureLogger events also
 * travel up to the root appender, so NoCdsLogFilter on the app appender keeps them out of
 * appLog.txt. The Logcat builders follow the same pattern of building the encoder first and then
 * the appender, but use plain PatternLayoutEncoders.
 */
package com.talmezo.fluencyflex.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

import org.slf4j.LoggerFactory;

/**
 * Configures logback programmatically: encrypted rolling log files for the app log
 * and for the capture log, and the logging levels.
 */
public class LogSetup
{

	/**
	 * Every component is given the context and started before appender.start, and the encoder is a
	 * FlexPatternLayoutEncoder, so the file contents are encrypted.
	 */
	private static Appender getFileLogAppenderForApp(LoggerContext loggerContext)
	{
		PatternLayoutEncoder encoder = new FlexPatternLayoutEncoder();
		encoder.setContext(loggerContext);
		encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
		encoder.start();

		// Create the file appender.
		RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
		appender.setPrudent(false);
		appender.setAppend(true);
		appender.setContext(loggerContext);
		
		LocalStorageLocationProvider localStorageLocationProvider = DependencyInjectionDelegate
				.getDataAccessComponent().getLocalStorageLocationProvider();

		appender.setEncoder(encoder);
		// The active file is appLog.txt in the logs directory; rolled files follow the %i pattern
		// set below.
		appender.setFile(localStorageLocationProvider.getLocalStoragePathForLogs() + "/appLog.txt");

		// use the rolling policy to create configured number of back up files
		FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
		rollingPolicy.setFileNamePattern( localStorageLocationProvider.getLocalStoragePathForLogs() + "/appLog.%i.txt");
		// Indexes 0 to 4 keep up to five rolled files, appLog.0.txt through appLog.4.txt, beside
		// the active file; on each roll the file at index 4 is deleted and the others shift up by
		// one.
		rollingPolicy.setMinIndex(0);
		rollingPolicy.setMaxIndex(4);
		// The policy reads the active file name from its parent appender when it starts, so
		// setFile and setParent must come before rollingPolicy.start.
		rollingPolicy.setParent(appender);
		rollingPolicy.setContext(loggerContext);
		rollingPolicy.start();
		appender.setRollingPolicy(rollingPolicy);

		// set the file size limit
		SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
		// The 2MB limit is measured on the file as written, which is the encrypted output.
		triggeringPolicy.setMaxFileSize("2MB");
		triggeringPolicy.setContext(loggerContext);
		triggeringPolicy.start();
		appender.setTriggeringPolicy(triggeringPolicy);

		//filter out the CDS log entries
		NoCdsLogFilter exclude = new NoCdsLogFilter();
		exclude.setContext(loggerContext);
		exclude.start();
		appender.addFilter(exclude);

		appender.start();
		return appender;
	}
	
	private static Appender getFileLogAppenderForCDS(LoggerContext loggerContext)
	{
		PatternLayoutEncoder encoder = new FlexPatternLayoutEncoder();
		encoder.setContext(loggerContext);
		// Capture entries are written as the bare message, with no timestamp, thread or level.
		encoder.setPattern("%msg%n");
		encoder.start();

		// Create the file appender.
		RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
		appender.setPrudent(false);
		appender.setAppend(true);
		appender.setContext(loggerContext);
		
		LocalStorageLocationProvider localStorageLocationProvider = DependencyInjectionDelegate
				.getDataAccessComponent().getLocalStorageLocationProvider();

		appender.setEncoder(encoder);
		appender.setFile(localStorageLocationProvider.getLocalStoragePathForLogs() + "/captureLog.txt");

		// use the rolling policy to create configured number of back up files
		FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
		rollingPolicy.setFileNamePattern( localStorageLocationProvider.getLocalStoragePathForLogs() + "/captureLog.%i.txt");
		rollingPolicy.setMinIndex(0);
		rollingPolicy.setMaxIndex(4);
		rollingPolicy.setParent(appender);
		rollingPolicy.setContext(loggerContext);
		rollingPolicy.start();
		appender.setRollingPolicy(rollingPolicy);

		// set the file size limit
		SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
		triggeringPolicy.setMaxFileSize("2MB");
		triggeringPolicy.setContext(loggerContext);
		triggeringPolicy.start();
		appender.setTriggeringPolicy(triggeringPolicy);;

		// No NoCdsLogFilter is added because setupLogging attaches this appender only to
		// CaptureLogger, whose events it must keep.
		appender.start();
		return appender;
	}

	/**
	 * Logcat output keeps only thread and message and, like the app file appender, excludes
	 * CaptureLogger events.
	 */
	private static Appender getLogcatAppenderForApp(LoggerContext loggerContext)
	{
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(loggerContext);
		encoder.setPattern("[%thread] %msg%n");
		encoder.start();

		// Create the Logcat appender.
		LogcatAppender appender = new LogcatAppender();
		appender.setContext(loggerContext);
		appender.setEncoder(encoder);
		
		//filter out the CDS log entries
		NoCdsLogFilter exclude = new NoCdsLogFilter();
		exclude.setContext(loggerContext);
		exclude.start();
		appender.addFilter(exclude);
		
		appender.start();
		return appender;
	}
	
	/**
	 * Logcat variant for capture entries: message only, with no filter.
	 */
	private static Appender getLogcatAppenderForCDS(LoggerContext loggerContext)
	{
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(loggerContext);
		encoder.setPattern("%msg%n");
		encoder.start();

		// Create the Logcat appender.
		LogcatAppender appender = new LogcatAppender();
		appender.setContext(loggerContext);
		appender.setEncoder(encoder);

		appender.start();
		return appender;
	}

	
	public static void setupLogging()
	{
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// reset drops the appenders and levels configured earlier, so calling setupLogging again
		// does not attach duplicates.
		loggerContext.reset();

		Appender fileAppender = getFileLogAppenderForApp(loggerContext);
		// Both builders read the log directory from DependencyInjectionDelegate, so the data
		// access component must be available before setupLogging runs.
		Appender cdsAppender = getFileLogAppenderForCDS(loggerContext);
	
		Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT"); // root logger
		//Add the file logging target for all entries except CDS.
		rootLogger.addAppender(fileAppender);
		
		Logger captureLogger = (Logger) LoggerFactory.getLogger("CaptureLogger");
		//Add the file CDS logging target.
		captureLogger.addAppender(cdsAppender);
		// DEBUG on CaptureLogger lets its debug events through even though the root is INFO. The
		// filter matches the exact name only, so events from a child such as CaptureLogger.x would
		// reach both files.
		captureLogger.setLevel(Level.DEBUG);
		
		// Set the root logging level to INFO.
		rootLogger.setLevel(Level.INFO);
	}
}
