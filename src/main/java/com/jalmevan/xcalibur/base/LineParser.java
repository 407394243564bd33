package com.jalmevan.xcalibur.base;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class LineParser {

    /**
     * Parses single line inputs against a format.
     *
     * The format is a list of entries with the structure
     * (name type [comment [default]]).
     *
     * <br>Where type is "Integer", "String", "Float", "Double", "Boolean".
     * Names starting with "-" are optional fields, given in the input
     * as name/value pairs.  All other names are fixed position fields,
     * which must come before the optional ones.</br>
     *
     * The parse methods return the number of fields parsed.
     */
    public LineParser() {
    }

    /*
     * Uses the given syntax table for parseList, or the default
     * TCL list syntax if the table is null.
     */
    public LineParser(SyntaxTable syntax) {
        if (syntax == null) {
            getSyntaxTable();
        } else {
            // The placeholder text is replaced by changeString on each parseList call.
            mytok_ = new StringTokenizer("DUMMY", syntax);
        }
    }

////////////
// ATTR   //
////////////
    protected int fixed_ = 0;
    /**
     * These arrays run parallel, one slot per format entry, and are all rebuilt by setFormat. They
     * stay null until setFormat is called.
     */
    protected Object[] val_ = null;          // Attribute Values
    protected byte[] type_ = null;           // Which type
    protected String[] comments_;            // comments for options
    protected Object[] default_;             // Default values
    protected String[] fieldNames_;          // Tags for attributes
    protected StringTokenizer mytok_ = null;

    // Supported types
    static final byte STRING = 0;
    static final byte INT = 1;
    static final byte FLOAT = 2;
    static final byte DOUBLE = 3;
    static final byte BOOLEAN = 4;
    static final byte NDEF = 99;
    /**
     * The order must match the type codes above. setFormat stores a type name's index here as its
     * code, and convert looks names up by code.
     */
    final static String[] types_ = {"String", "Integer", "Float", "Double", "Boolean"};
    protected Hashtable<String, Integer> hash_ = new Hashtable<String, Integer>();

// BUGS - doesn't do much bounds checking right now.
    private Object convert(String s, int type) throws ParseException {
        try {
            switch (type) {
                case INT:
                    // Integer.valueOf rejects "3.5", which is then reported as a ParseException.
                    return Integer.valueOf(s);
                case STRING:
                    return s;
                case FLOAT:
                    return Float.valueOf(s);
                case DOUBLE:
                    return Double.valueOf(s);
                case BOOLEAN:
                    // Boolean.valueOf never fails. Any text other than "true", in any case, gives
                    // false.
                    return Boolean.valueOf(s);
            }
        } catch (NumberFormatException ex) {
            // The error offset is always 0. A type code with no case falls through and returns
            // null.
            throw new ParseException("Expected " + types_[type] + " but got :" + s, 0);
        }
        return null;
    }

    /**
     * Converts s to the type of field i and stores it.
     */
    private void setField(int i, String s) throws ParseException {
        val_[i] = convert(s, type_[i]);
    }

    /**
     * Error if wrong type of value stored.
     */
    public boolean getBooleanValue(int i) {
        // A null value, meaning unset with no default or out of range, throws
        // NoSuchElementException. A value of another type throws ClassCastException.
        Object value = getValue(i);
        if (value != null) {
            return ((Boolean) value).booleanValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public boolean getBooleanValue(String s) {
        // A name missing from the format throws NullPointerException from getValue(String), not
        // NoSuchElementException.
        Object value = getValue(s);
        if (value != null) {
            return ((Boolean) value).booleanValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public double getDoubleValue(int i) {
        Object value = getValue(i);
        if (value != null) {
            return ((Double) value).doubleValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public double getDoubleValue(String s) {
        Object value = getValue(s);
        if (value != null) {
            return ((Double) value).doubleValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public float getFloatValue(int i) {
        Object value = getValue(i);
        if (value != null) {
            return ((Float) value).floatValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public float getFloatValue(String s) {
        Object value = getValue(s);
        if (value != null) {
            return ((Float) value).floatValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public int getIntValue(int i) {
        Object value = getValue(i);
        if (value != null) {
            return ((Integer) value).intValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public int getIntValue(String s) {
        Object value = getValue(s);
        if (value != null) {
            return ((Integer) value).intValue();
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public String getStringValue(int i) {
        Object value = getValue(i);
        if (value != null) {
            return (String) value;
        }
        throw new NoSuchElementException();
    }

    /**
     * Error if wrong type of value stored.
     */
    public String getStringValue(String s) {
        Object value = getValue(s);
        if (value != null) {
            return (String) value;
        }
        throw new NoSuchElementException();
    }

    /**
     * Return the syntax table of the tokenizer used by parseList.
     * Call this to modify how tokens are extracted from the input
     * string, before calls to parseList.  By default the
     * parser will be set up to parse TCL list syntax.
     *
     * @see SyntaxTable
     */
    public SyntaxTable getSyntaxTable() {
        if (mytok_ == null) {
            mytok_ = new StringTokenizer("DUMMY");
            mytok_.getSyntaxTable().tclListSyntax();
            mytok_.eolIsSignificant(false);
        }
        return mytok_.getSyntaxTable();
    }

    /**
     * Returns null on error or the value.
     */
    public Object getValue(int i) {
        // An out-of-range index gives null, not an exception. A value parsed from the line takes
        // precedence over the default.
        if (i < 0 || i >= val_.length) {
            return null;
        }
        if (val_[i] == null) {
            return default_[i];
        }
        return val_[i];
    }

    /**
     * Returns the value of the named field.
     */
    public Object getValue(String s) {
        // An unknown name throws NullPointerException here, while isDefined(String) returns false
        // for it.
        return getValue(hash_.get(s).intValue());
    }

    /**
     * True if a value has been assigned by the user, or if a default
     * value is specified.
     */
    public boolean isDefined(int i) {
        if (i < 0 || i >= val_.length) {
            return false;
        }
        if (val_[i] == null && default_[i] == null) {
            return false;
        }
        return true;
    }

    /**
     * True if a value has been assigned by the user, or if a default
     * value is specified.
     */
    public boolean isDefined(String s) {
        Integer i = hash_.get(s);
        if (i == null) {
            return false;
        }
        return isDefined(i.intValue());
    }

    /**
     * Splits the line on whitespace and parses the fields.
     * Values come back in the same order as in the format description.
     * Returns the number of fields parsed.
     */
    public int parse(String line) throws ParseException {
        // Clean out current values.
        for (int i = 0; i < val_.length; i++) {
            // Values from the previous line are cleared. Defaults live in default_ and survive.
            val_[i] = null;
        }

        // i is the target slot and j counts fields. An option name plus its value counts as one
        // field, so "a.wav -rate 8000" against {file, -rate} returns 2.
        int i = 0;  // Fixed counter, and output array counter
        int j = 0;
        for (java.util.StringTokenizer st = new java.util.StringTokenizer(line); st.hasMoreTokens();) {
            String tok = st.nextToken();
            // Once the fixed fields are filled, every token must be a name from the format. Fixed
            // names are in hash_ too, so one given here overwrites that fixed field. A repeated
            // option keeps its last value but is counted each time.
            if (j >= fixed_) {
                if (hash_.containsKey(tok)) {
                    i = hash_.get(tok).intValue();
                } else {
                    throw new ParseException("Unknown optional field: " + tok, 0);
                }
                if (st.hasMoreTokens()) {
                    tok = st.nextToken();
                } else {
                    throw new ParseException("Missing value for optional field: " + tok, 0);
                }
            } else {
                i = j;
            }
            // This will throw exceptions if the number is wrong:
            setField(i, tok);
            j++;
        }
        // Too few fixed elements condition:
        if (j < fixed_) {
            throw new ParseException("Didn't find specified " + fixed_ + " fixed fields.", 0);
        }
        return j;
    }

    /**
     * Parses the fields of a line already broken into a String array.
     * Values come back in the same order as in the format description.
     * Returns the number of fields parsed.
     */
    public int parse(String[] line) throws ParseException {
        // Clean out current values.
        for (int i = 0; i < val_.length; i++) {
            val_[i] = null;
        }

        int i = 0;  // Fixed counter, and output array counter
        int j = 0;
        for (int k = 0; k < line.length; k++) {
            String tok = line[k];
            if (j >= fixed_) {
                if (hash_.containsKey(tok)) {
                    i = hash_.get(tok).intValue();
                } else {
                    throw new ParseException("Unknown optional field: " + tok, 0);
                }
                if (k < line.length - 1) {
                    // Skips k past the value so the next pass reads a name.
                    tok = line[++k];
                } else {
                    throw new ParseException("Missing value for optional field: " + tok, 0);
                }
            } else {
                i = j;
            }
            // This will throw exceptions if the number is wrong:
            setField(i, tok);
            j++;
        }
        // Too few fixed elements condition:
        if (j < fixed_) {
            throw new ParseException("Didn't find specified " + fixed_ + " fixed fields.", 0);
        }
        return j;
    }

    /**
     * This parse method sets the format, based on the supplied format
     * description.  Then it parses the line.  Values come back in
     * the input order.
     */
    public int parse(String[][] format, String line) throws ParseException {
        setFormat(format);
        return parse(line);
    }

    /**
     * Pass in the format (descriptors) then the line already
     * broken into a String array.
     */
    public int parse(String[][] format, String[] line) throws ParseException {
        setFormat(format);
        return parse(line);
    }

    /**
     * Make a pass with the syntax table tokenizer.  Values come back in
     * the same order as in the format description.  For things
     * like TCL lists.
     */
    public int parseList(String line) throws ParseException {
        if (mytok_ == null) {
            // This installs the default TCL list tokenizer when no syntax table was set.
            getSyntaxTable();           // Get defaults if necessary.
        }
        mytok_.changeString(line);

        // Clean em
        for (int i = 0; i < val_.length; i++) {
            val_[i] = null;
        }

        int i;

        int j = 0;                      // counter
        // The loop ends when the tokenizer reports end of input. j is incremented in the loop
        // header, after setField.
        int key = Tokenizer.getTTEOF();

        for (i = 0; mytok_.nextToken() != key; j++) {
            String tok = mytok_.getSval();
            if (j >= fixed_) {
                // Look for specific option
                if (hash_.containsKey(tok)) {
                    i = hash_.get(tok).intValue();
                } else {
                    throw
                            new ParseException("Unknown optional field: " + tok, 0);
                }

                // An option name as the last token has no value and is rejected.
                if (mytok_.nextToken() == key) {
                    throw new ParseException("Missing value for optional field: " + tok, 0);
                } else {
                    tok = mytok_.getSval();
                }
            } else {
                i = j;
            }

            // This will throw exceptions if the number is wrong:
            setField(i, tok);
        }

        if (j < fixed_) {
            throw new ParseException("Didn't find specified " + fixed_ + " fixed fields.", 0);
        }
        return j;
    }

    /**
     * This parse method sets the format, based on the supplied format
     * description.  Then it parses the line.  Values come back in
     * the input order.  Used for TCL lists.
     */
    public int parseList(String[][] format, String line) throws ParseException {
        setFormat(format);
        return parseList(line);
    }

    /**
     * Create the internal data values to hold attributes.
     * The format is a two dimensional array; each entry holds
     * the name of the field, then optionally its type, its comment
     * and its default value.
     * Example:
     * <p>
     * <pre>
     * static final String format[][] = {
     *   {"filename",    "String"},
     *   {"-sampleRate", "Integer", "Sample rate", "8000"},
     *   {"-close",      "Boolean", "Close after reading?", "false"},
     * };
     * </pre>
     */
    public void setFormat(String[][] format) throws ParseException {
        // Clean out old values.
        hash_.clear();
        // A new format discards all earlier values, defaults and names.
        val_ = new Object[format.length];
        type_ = new byte[format.length];
        comments_ = new String[format.length];
        fieldNames_ = new String[format.length];
        default_ = new Object[format.length];

        // Set how many are fixed, always at front:
        fixed_ = 0;
        int j = 0;
        for (int i = 0; i < format.length; i++) {
            // Each entry needs at least a name. An empty entry throws
            // ArrayIndexOutOfBoundsException.
            fieldNames_[i] = format[i][0];

            // Check type
            if (format[i].length > 1) {
                // Lookup each type in order
                int k = 0;
                for (; k < types_.length; k++) {
                    // The match is exact and case-sensitive, so "integer" or "int" is rejected.
                    if (types_[k].equals(format[i][1])) {
                        break;
                    }
                }
                if (k == types_.length) {
                    throw new ParseException("Allowable types: Integer, String, Float, Double, Boolean.", 0);
                }
                type_[i] = (byte) k;
                if (format[i].length > 2) {
                    comments_[i] = format[i][2];
                }
                if (format[i].length > 3) {
                    // Entry for the default value, type checked
                    default_[i] = convert(format[i][3], k);
                }
            } else {
                // An entry with only a name is a String field.
                type_[i] = STRING;
            }
            // The check runs after the arrays are filled for this entry. On failure, hash_ still
            // holds the earlier names.
            if (hash_.containsKey(format[i][0])) {
                throw new ParseException("Two options share the same name :" + format[i][0], 0);
            }
            hash_.put(format[i][0], // Store index for reference
                    Integer.valueOf(i));

            // No "-option" names, for fixed position options assumed
            // they are always at the front.  Even though looked
            // up like the others in the options hash table.

            if (format[i][0].startsWith("-")) {
                // j counts optionals seen so far. A fixed name after any optional, such as {"-a"},
                // {"x"}, is rejected.
                j++;
            } else if (j > 0) {
                throw new ParseException("No fixed position argument after optionals allowed.", 0);
            } else {
                fixed_++;
            }
        }
    }

    @Override
    public String toString() {
        // Returns null before setFormat has been called.
        if (val_ == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < val_.length; i++) {
            sb.append(fieldNames_[i]);
            sb.append(' ');
            // Pads names to 15 columns and type names to 10. Longer text is not cut, only followed
            // by a single space.
            for (int j = fieldNames_[i].length(); j < 15; j++) {
                sb.append(' ');
            }
            sb.append(types_[type_[i]]);
            sb.append(' ');
            for (int j = types_[type_[i]].length(); j < 10; j++) {
                sb.append(' ');
            }
            if (comments_[i] != null) {
                sb.append("\"" + comments_[i] + "\"");
            }
            if (default_[i] != null) {
                sb.append(" \"" + default_[i].toString() + "\"");
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
