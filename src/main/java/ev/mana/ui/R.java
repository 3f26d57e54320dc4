package ev.mana.ui;

public final class R {
  private R() {}
}
