package pro.eldelia.ui.main.drive;

/**
 * Injects the members of {@link GesturePadFragment}.
 */
public interface GesturePadFragment_GeneratedInjector {
  void injectGesturePadFragment(GesturePadFragment gesturePadFragment);
}
