package pro.eldelia.ui.main.drive;

/**
 * Injects the members of {@link DriveActivity}.
 */
public interface DriveActivity_GeneratedInjector {
  void injectDriveActivity(DriveActivity driveActivity);
}
