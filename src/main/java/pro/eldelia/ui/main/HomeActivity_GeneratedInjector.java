package pro.eldelia.ui.main;

/**
 * Injects the members of {@link HomeActivity}.
 */
public interface HomeActivity_GeneratedInjector {
  void injectHomeActivity(HomeActivity homeActivity);
}
