package co.selrania.android.analytics;

public final class R {
  private R() {}
}
