/*
 * Lists named connection environments and their keys, and toString returns the string each
 * constant was built with. That string is not unique: AUS_KEY and AUSTRALIA_LEGACY_KEY carry the
 * same text, so it cannot tell those two apart, while name() and valueOf still can.
 */
package com.talmezo.fluencyflex.data_access;

public enum Connections {

    USA_PRODUCTION("USA_PRODUCTION"),
    CANADA_PRODUCTION("CANADA_PRODUCTION"),
    NPDQA1("NPDQA1"),
    DEV("DEV"),
    UK("UK"),
    UK_NHS("UK_NHS"),
    AUSTRALIA_LEGACY("AUSTRALIA_LEGACY"),
    AUSTRALIA_PRODUCTION("AUSTRALIA_PRODUCTION"),
    USA_PRODUCTION_KEY("sts.usa.vendor.example"),
    CANADA_PRODUCTION_KEY("sts.canada.vendor.example"),
    DE_KEY("FFTSTS"),
    NPDQA1_KEY("FFT-NPD"),
    DEV_KEY("sts.dev.vendor.example"),
    UK_KEY("sts.uk.vendor.example"),
    UK_NHS_KEY("sts.uknhs.vendor.example"),
    AUS_KEY("FFT"),
    AUSTRALIA_LEGACY_KEY("FFT"),
    DACH("DACH"),
    LOCAL("LOCAL"),
    LOCAL_KEY("LOCAL_KEY");

    private final String value;
    Connections(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
