package be.zaltator.consents.core;

public final class R {
  private R() {}

  public static final class id {
    public static final int accept_all_btn = 2131361807;
    public static final int cancel_btn = 2131361933;
    public static final int description_scrollview = 2131362010;
    public static final int msg_body_tv = 2131362280;
    public static final int native_message_v6 = 2131362306;
    public static final int reject_all_btn = 2131362361;
    public static final int show_options_btn = 2131362434;
    public static final int title_tv = 2131362524;

    private id() {}
  }

  public static final class layout {
    public static final int sample_native_message_v6 = 2131558567;

    private layout() {}
  }

  public static final class string {
    public static final int agree_label = 2131886120;
    public static final int cancel_label = 2131886155;
    public static final int default_message_body = 2131886277;
    public static final int default_title = 2131886278;
    public static final int reject_all_label = 2131886505;
    public static final int show_options_label = 2131886512;

    private string() {}
  }

  public static final class style {
    public static final int Theme_VrtConsentsTransparent = 2131952315;

    private style() {}
  }
}
