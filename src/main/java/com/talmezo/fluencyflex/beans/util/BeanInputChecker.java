package com.talmezo.fluencyflex.beans.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs an error when a value passed in is null and hands the value back unchanged.
 */
public class BeanInputChecker {

    private static final Logger logger = LoggerFactory.getLogger(BeanInputChecker.class.getSimpleName());

    /**
     * Only logs on null and never throws, so a null still reaches the caller, who must handle it.
     * whatClass must not be null.
     */
    public static <V> V checkForNotNull(final Class whatClass, final V objectToTest, final String variableName) {

        if(objectToTest == null) {
            String message = "Variable " + variableName + " in " + whatClass.getCanonicalName() + " is null";
            logger.error(message);
        }

        return objectToTest;
    }

}
