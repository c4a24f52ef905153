package renrirel.lol_cats;

public final class BuildConfig {
  /** Whether we are in debug mode. */
  public static final boolean DEBUG = true;
}
