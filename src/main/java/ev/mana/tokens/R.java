package ev.mana.tokens;

public final class R {
  private R() {}
}
