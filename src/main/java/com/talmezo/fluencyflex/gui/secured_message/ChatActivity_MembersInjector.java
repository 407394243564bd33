/*
 * Dagger members injector for ChatActivity. It holds a Provider of PermissionChecker, and on each
 * injectMembers call it takes a checker from the provider. It then passes that checker to the
 * HandleBackgroundingActivity injector, which sets it on the activity.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  public ChatActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  public static MembersInjector<ChatActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider) {
    return new ChatActivity_MembersInjector(permissionCheckerProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    // The provider is asked once per injected activity, so whether activities share a checker
    // depends on how that provider is scoped.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
  }
}
