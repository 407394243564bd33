/*
 * Lists the three ways a worktype's name and number can be shown, ties each to a string code, and
 * maps a code back to its option.
 */
package com.talmezo.fluencyflex.beans;

/**
 * The {@code WorktypeDisplayOption} enum encapsulates the different display options for {@code Worktype} instances.
 */
public enum WorktypeDisplayOption {

    NameOnly("0"),
    NameThenNumber("1"),
    NumberThenName("3");

    private final String value;

    WorktypeDisplayOption(final String value) {
        this.value = value;
    }

    /**
     * Checks each option in turn; a null or unknown code such as "2" falls back to NameOnly rather
     * than failing.
     */
    public static WorktypeDisplayOption getFromValue(final String value) {
        final WorktypeDisplayOption[] worktypeDisplayOptions = WorktypeDisplayOption.values();

        for (final WorktypeDisplayOption option : worktypeDisplayOptions) {
            if (option.value.equals(value)) {
                return option;
            }
        }

        return NameOnly;
    }
}
