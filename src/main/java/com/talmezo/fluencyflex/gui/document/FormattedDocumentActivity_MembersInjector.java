/*
 * Dagger members injector for FormattedDocumentActivity. It holds one provider for a
 * PermissionChecker and one for a PreferenceManager. When injectMembers runs, it takes one
 * instance from each provider and writes it into the activity. The permission checker is set
 * through HandleBackgroundingActivity_MembersInjector's static setter, and the preference manager
 * through this class's own injectPreferenceManager.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FormattedDocumentActivity_MembersInjector
		implements MembersInjector<FormattedDocumentActivity> {
	private final Provider<PermissionChecker> permissionCheckerProvider;

	private final Provider<PreferenceManager> preferenceManagerProvider;

	public FormattedDocumentActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider,Provider<PreferenceManager> preferenceManagerProvider) {
		this.permissionCheckerProvider = permissionCheckerProvider;
		this.preferenceManagerProvider = preferenceManagerProvider;
	}

	/**
	 * Static entry point that wraps the two providers in a new injector.
	 */
	public static MembersInjector<FormattedDocumentActivity> create(Provider<PermissionChecker> permissionCheckerProvider,Provider<PreferenceManager> preferenceManagerProvider) {
		return new FormattedDocumentActivity_MembersInjector(permissionCheckerProvider,preferenceManagerProvider);
	}

	/**
	 * Assigns the field directly, so the field must be visible from this package.
	 */
	public static void injectPreferenceManager(FormattedDocumentActivity instance,PreferenceManager preferenceManager) {
		instance.preferenceManager = preferenceManager;
	}

	@Override
	public void injectMembers(FormattedDocumentActivity instance) {
		// The permission checker is injected before the preference manager. Each get() call asks
		// the provider for an instance, so scoping decides whether it is shared.
		HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance,permissionCheckerProvider.get());
		injectPreferenceManager(instance,preferenceManagerProvider.get());
	}

}
