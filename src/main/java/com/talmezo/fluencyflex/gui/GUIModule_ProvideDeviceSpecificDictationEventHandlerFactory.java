/*
 * Adapts GUIModule into a Factory for DeviceSpecificDictationEventHandler. Each get() call
 * delegates to the module's provider method, so whether instances are shared depends entirely on
 * that method.
 */
package com.talmezo.fluencyflex.gui;

import com.talmezo.fluencyflex.gui.document.DeviceSpecificDictationEventHandler;

import dagger.internal.Factory;

public final class GUIModule_ProvideDeviceSpecificDictationEventHandlerFactory
    implements Factory<DeviceSpecificDictationEventHandler> {
  private final GUIModule module;

  public GUIModule_ProvideDeviceSpecificDictationEventHandlerFactory(GUIModule module) {
    this.module = module;
  }

  @Override
  public DeviceSpecificDictationEventHandler get() {
    return module.provideDeviceSpecificDictationEventHandler();
  }

  public static Factory<DeviceSpecificDictationEventHandler> create(GUIModule module) {
    return new GUIModule_ProvideDeviceSpecificDictationEventHandlerFactory(module);
  }
}
