/*
 * Hilt entry point in the service component; Hilt_FloatingStandOut casts its generated component
 * to this interface to inject a FloatingStandOut instance.
 */
package pro.eldelia.ui.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FloatingStandOut.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface FloatingStandOut_GeneratedInjector {
  void injectFloatingStandOut(FloatingStandOut floatingStandOut);
}
