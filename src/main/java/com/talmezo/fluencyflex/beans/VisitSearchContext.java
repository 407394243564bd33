package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * The {@code VisitSearchContext} class represents the name/value pair semantics to help search a particular patient visit.
 */
public class VisitSearchContext implements Serializable {

    private String name;
    private String type;
    private String value;
    private String parsedValue;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o != null) {
            Class c = o.getClass();
            if (VisitSearchContext.class == c) {
                final VisitSearchContext other = (VisitSearchContext) o;
                // Equality compares only name, ignoring case. type, value and parsedValue are not
                // compared. name must be non-null.
                return name.equalsIgnoreCase(other.name);
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getParsedValue() {
        return parsedValue;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The hash is built from name concatenated with value, compared case-sensitively.
        return (name + value).hashCode();
    }

    public VisitSearchContext(String name, String type, String value, String parsedValue) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.parsedValue = parsedValue;
    }
}
