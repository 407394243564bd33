package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.base.Log;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A ResourceManager is an object that manages resources.
 * <p>
 * A ResourceManager is a component in a hierarchical naming structure.
 * It manages resources and delegates resource requests to its parent.
 */
public class ResourceManager {
    /** Our parent to resolve our resource request. */
    private ResourceManager parent_;
    
    /** The resource bundle defining our resources. */
    private ResourceBundle bundle_;

    /** The collator for string comparisons. */
    private static volatile Collator collator_;

    /** The ResourceManager root. */
    private static volatile ResourceManager root_;

    /**
     * Constructor
     * @param parent the parent resource manager, if any.
     * @param baseName the name of the base bundle class that defines
     * our resources, if any.
     */
    
    public ResourceManager(ResourceManager parent, String baseName) {
        // A null baseName also drops the parent, so such a manager returns every key unchanged and
        // never warns. Otherwise getBundle throws MissingResourceException when no bundle is
        // found.
        if (baseName == null) {
            parent_ = null;
            bundle_ = null;
        }
        else {
            parent_ = parent;
            bundle_ = ResourceBundle.getBundle(baseName);
        }
    }

    /**
     * Get the collator for string comparisons.
     * @return the collator.
     */

    public static Collator getCollator() {
        // The check outside the lock skips synchronization once set; initCollator checks again
        // under the lock.
        if (collator_ == null) {
            initCollator();
        }
        return collator_;
    }
     
    /**
     * Get a resource manager that falls back to the root resources.
     * @param baseName the qualified base name of the resource manger.
     * @return the resource manager.
     */

    public static ResourceManager getResourceManager(String baseName) {
        // Each call builds a new manager and looks up its bundle again.
        return new ResourceManager(getRootResourceManager(), baseName);
    }

    /**
     * Get the root resource manager.
     * @return the root resource manager.
     */

    public static ResourceManager getRootResourceManager() {
        if (root_ == null) {
            initRootResourceManager();
        }
        return root_;
    }

    /**
     * Initialize the collator (synchronized).
     */

    private static synchronized void initCollator() {
        if (collator_ == null) {
            collator_ = Collator.getInstance();
        }
    }

    /**
     * Initialize the root resource manager (synchronized).
     */

    private static synchronized void initRootResourceManager() {
        if (root_ == null) {
            try {
                // The root has no parent, so every lookup chain ends here.
                root_ = new ResourceManager(null,
                                    com.jalmevan.xcalibur.gui.CommonRes.class.getName());
            }
            catch (MissingResourceException ex) {
                Log.getErr().writeln("*** ERROR: Missing CommonRes resource bundle");
                // Without the common bundle the process exits with status -1.
                System.exit(-1);  // force shutdown
            }
        }
    }

    /**
     * Get and format a string with MessageFormat().
     * @param key the resource key.
     * @param args the format arguments.
     * @return the formatted string.
     */

    public String formatString(String key, Object[] args) {
        // A missing key becomes the pattern itself, so any braces in it are filled from args.
        return MessageFormat.format(getString(key), args);
    }

    /**
     * Get a string from this resource manager.
     * @param key the resource key.
     * @return the string.
     */

    public String getString(String key) {
        if (bundle_ == null) {
            return key;
        }
        // Lookup order: this bundle, then the parent chain, and only at the end a warning with the
        // key returned as the text.
        try {
            return bundle_.getString(key);
        }
        catch (MissingResourceException ex) {
            if (parent_ != null) {
                return parent_.getString(key);
            }
            else {
                Log.getErr().writeln("*** WARNING: Missing resource for: " + key);
                return key;
            }
        }
    }
}
