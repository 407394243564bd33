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
        // The hash is built from name only, ignoring case, to agree with equals.
        if (name == null) return 0;
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }

    public VisitSearchContext(String name, String type, String value, String parsedValue) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.parsedValue = parsedValue;
    }
}
