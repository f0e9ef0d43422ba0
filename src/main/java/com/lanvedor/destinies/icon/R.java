package com.lanvedor.destinies.icon;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int coc_notif = 2131034112;
  }

  public static final class raw {
    private raw() {}

    public static final int notif = 2131361792;
  }
}
