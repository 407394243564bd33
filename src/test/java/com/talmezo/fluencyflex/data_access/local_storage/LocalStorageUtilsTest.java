/*
 * Checks that LocalStorageUtils writes data under the data-access component's storage path without
 * the plaintext showing in the file, and gives the same text back only for the password it was
 * saved with.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageUtilsTest {

    @Test
    public void savedDataIsEncryptedOnDiskAndReadBackOnlyWithItsPassword() throws Exception {
        LocalStorageUtils.saveData("{\"mrn\":\"12345\"}", "patients.data", "secret");

        File file = new File(DependencyInjectionDelegate.getDataAccessComponent()
                .getLocalStorageLocationProvider().getLocalStoragePathForData(), "patients.data");
        // ISO-8859-1 maps each byte to one char, so any file contents decode, and the digits would
        // appear here if they were stored unencrypted.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("12345"));
        assertEquals("{\"mrn\":\"12345\"}", LocalStorageUtils.getData("patients.data", "secret"));
        // A wrong key mostly fails the padding check (null), but about one time in 256 it decrypts to garbage.
        assertNotEquals("{\"mrn\":\"12345\"}", LocalStorageUtils.getData("patients.data", "other"));
    }
}
