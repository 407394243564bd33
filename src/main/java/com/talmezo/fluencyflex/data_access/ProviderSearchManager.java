/*
 * Declares a provider search that takes string search parameters and returns matching physicians.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.Physician;

import java.util.List;
import java.util.Map;

public interface ProviderSearchManager {
    public List<Physician> getProviderUsingSearchConfig(Map<String, String> searchParams);
}
