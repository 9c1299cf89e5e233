package pro.eldelia;

/**
 * Injects the members of the {@link Application}.
 */
public interface Application_GeneratedInjector {
  /**
   * Called from Hilt_Application.onCreate with the application itself, before super.onCreate runs.
   */
  void injectApplication(Application application);
}
