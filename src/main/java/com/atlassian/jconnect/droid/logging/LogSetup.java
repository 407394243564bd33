/*
 * Configures logback at runtime. setupLogging resets the shared logger context, then attaches a
 * size-rolled file appender to the root logger. In debug builds it also adds a logcat appender and
 * sets the level to DEBUG, while release builds log at INFO to the file only. Each helper binds
 * its encoder and appender to the given context and starts them before returning, since logback
 * components must be started before they handle events.
 */
package com.atlassian.jconnect.droid.logging;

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

import com.atlassian.jconnect.droid.BuildConfig;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

import org.slf4j.LoggerFactory;

public class LogSetup {

    /**
     * Writes to jconnectLog.txt under the log path from the injected data access component. Once
     * the file passes 2MB it is rolled into the window jconnectLog.0.txt to jconnectLog.4.txt, so
     * at most five archives plus the live file are kept.
     */
    private static Appender getFileLogAppenderForApp(LoggerContext loggerContext) {
        PatternLayoutEncoder patternLayoutEncoder = new PatternLayoutEncoder();
        patternLayoutEncoder.setContext(loggerContext);
        patternLayoutEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        patternLayoutEncoder.start();

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
        rollingFileAppender.setPrudent(false);
        rollingFileAppender.setAppend(true); /* append to current file on start */
        rollingFileAppender.setContext(loggerContext);
        rollingFileAppender.setEncoder(patternLayoutEncoder);
        LocalStorageLocationProvider localStorageLocationProvider = DependencyInjectionDelegate
                .getDataAccessComponent().getLocalStorageLocationProvider();
        rollingFileAppender.setFile(localStorageLocationProvider.getLocalStoragePathForLogs() + "/jconnectLog.txt");

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setFileNamePattern(localStorageLocationProvider.getLocalStoragePathForLogs() + "/jconnectLog.%i.txt");
        rollingPolicy.setMinIndex(0);
        rollingPolicy.setMaxIndex(4);
        // The rolling policy needs its parent appender to know which active file to rename on
        // rollover.
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.start();
        rollingFileAppender.setRollingPolicy(rollingPolicy);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy();
        triggeringPolicy.setMaxFileSize("2MB");
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.start();
        rollingFileAppender.setTriggeringPolicy(triggeringPolicy);

        // Started last, after the encoder and both policies are set and started, because the
        // appender's start checks that they are in place.
        rollingFileAppender.start();
        return rollingFileAppender;
    }

    /**
     * Logcat records time and level itself, so this pattern carries only the thread name and
     * message.
     */
    private static Appender getLogcatAppenderForApp(LoggerContext loggerContext) {
        PatternLayoutEncoder consoleLayoutEncoder = new PatternLayoutEncoder();
        consoleLayoutEncoder.setContext(loggerContext);
        consoleLayoutEncoder.setPattern("[%thread] %msg%n");
        consoleLayoutEncoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setEncoder(consoleLayoutEncoder);
        logcatAppender.start();
        return logcatAppender;
    }

    /**
     * Same as the app logcat appender except that the pattern drops the thread name and keeps only
     * the message.
     */
    private static Appender getLogcatAppenderForCDS(LoggerContext loggerContext) {
        PatternLayoutEncoder consoleLayoutEncoder = new PatternLayoutEncoder();
        consoleLayoutEncoder.setContext(loggerContext);
        consoleLayoutEncoder.setPattern("%msg%n");
        consoleLayoutEncoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setEncoder(consoleLayoutEncoder);
        logcatAppender.start();
        return logcatAppender;
    }

    public static void setupLogging()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset clears appenders and levels from any earlier configuration, so calling
        // setupLogging again does not duplicate output.
        loggerContext.reset();
        Appender rollingFileAppender = getFileLogAppenderForApp(loggerContext);

        Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        rootLogger.addAppender(rollingFileAppender);

        // The file appender is attached in both branches. This flag only adds console output and
        // lowers the threshold from INFO to DEBUG.
        if (BuildConfig.DEBUG) {
            Appender consoleAppender = getLogcatAppenderForApp(loggerContext);
            rootLogger.addAppender(consoleAppender);
            rootLogger.setLevel(Level.DEBUG);
        } else {
            /* in release mode, we set all logging to Info level */
            rootLogger.setLevel(Level.INFO);
        }
    }
}
