/*
 * Hilt entry point installed in the service component; Hilt_MusicNotificationListenerServices
 * casts its generated component to this interface and calls the method to inject a
 * MusicNotificationListenerServices instance.
 */
package pro.eldelia.ui.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
@OriginatingElement(
    topLevelClass = MusicNotificationListenerServices.class
)
public interface MusicNotificationListenerServices_GeneratedInjector {
  void injectMusicNotificationListenerServices(MusicNotificationListenerServices musicNotificationListenerServices);
}
