/*
 * Dagger members injector that fills ChangePasswordActivity's fields from four providers.
 * injectMembers takes one instance from each provider and assigns it, passing the permission
 * checker to the parent activity's injector and setting the other three fields through the static
 * inject methods, which can also be called one at a time.
 */
package com.talmezo.fluencyflex.gui.startup;

import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordActivity_MembersInjector implements MembersInjector<ChangePasswordActivity> {
    private final Provider<PermissionChecker> permissionCheckerProvider;

    private final Provider<LoginManager> loginManagerProvider;

    private final Provider<PreferenceManager> preferenceManagerProvider;

    private final Provider<HandleSupportContact> handleSupportContactProvider;

    public ChangePasswordActivity_MembersInjector(
            Provider<PermissionChecker> permissionCheckerProvider,
            Provider<LoginManager> loginManagerProvider,
            Provider<PreferenceManager> preferenceManagerProvider,
            Provider<HandleSupportContact> handleSupportContactProvider) {
        this.permissionCheckerProvider = permissionCheckerProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.preferenceManagerProvider = preferenceManagerProvider;
        this.handleSupportContactProvider = handleSupportContactProvider;
    }

    /**
     * Static factory that behaves the same as the constructor.
     */
    public static MembersInjector<ChangePasswordActivity> create(
            Provider<PermissionChecker> permissionCheckerProvider,
            Provider<LoginManager> loginManagerProvider,
            Provider<PreferenceManager> preferenceManagerProvider,
            Provider<HandleSupportContact> handleSupportContactProvider) {
        return new ChangePasswordActivity_MembersInjector(
                permissionCheckerProvider,
                loginManagerProvider,
                preferenceManagerProvider,
                handleSupportContactProvider);
    }

    /**
     * The parent's field is injected first, then this activity's own; get() is called on every
     * injection, so whether instances are shared depends on each provider's scope.
     */
    @Override
    public void injectMembers(ChangePasswordActivity instance) {
        HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
                instance, permissionCheckerProvider.get());
        injectLoginManager(instance, loginManagerProvider.get());
        injectPreferenceManager(instance, preferenceManagerProvider.get());
        injectHandleSupportContact(instance, handleSupportContactProvider.get());
    }

    public static void injectLoginManager(
            ChangePasswordActivity instance, LoginManager loginManager) {
        // The field is package-private, so this same-package class can assign it directly without
        // reflection.
        instance.loginManager = loginManager;
    }

    public static void injectPreferenceManager(
            ChangePasswordActivity instance, PreferenceManager preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }

    public static void injectHandleSupportContact(
            ChangePasswordActivity instance, HandleSupportContact handleSupportContact) {
        instance.handleSupportContact = handleSupportContact;
    }
}
