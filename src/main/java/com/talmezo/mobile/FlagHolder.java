package com.talmezo.mobile;

/**
 * This is simple utility class for boolean flag handle
 */
class FlagHolder {

    public boolean enabled = true;

}
