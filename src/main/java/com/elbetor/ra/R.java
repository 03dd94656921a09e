package com.elbetor.ra;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060021;

    public static int splash_button_color = 0x7f060329;

    public static int splash_text_color = 0x7f06032a;

    public static int white = 0x7f060332;
  }

  public static final class drawable {
    private drawable() {}

    public static int card_background = 0x7f080092;

    public static int custom_progress = 0x7f08009a;

    public static int ic_launcher_background = 0x7f0800b5;

    public static int ic_launcher_foreground = 0x7f0800b6;

    public static int load_img = 0x7f0800c5;

    public static int splash_agree_button_background = 0x7f08013a;

    public static int splash_refuse_button_background = 0x7f08013b;

    public static int splash_title_icon = 0x7f08013c;

    public static int start_background = 0x7f08013d;
  }

  public static final class id {
    private id() {}

    public static int btnAccept = 0x7f090068;

    public static int btnReject = 0x7f090069;

    public static int main = 0x7f090144;

    public static int maskView = 0x7f090147;

    public static int privacyCard = 0x7f0901c2;

    public static int privacyText = 0x7f0901c3;

    public static int progress_bar = 0x7f0901c4;

    public static int web_view = 0x7f090290;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0c001c;

    public static int activity_splash = 0x7f0c001d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_app = 0x7f0e0001;

    public static int ic_launcher_app_background = 0x7f0e0002;

    public static int ic_launcher_app_foreground = 0x7f0e0003;

    public static int ic_launcher_app_round = 0x7f0e0004;

    public static int ic_launcher_round = 0x7f0e0005;
  }

  public static final class raw {
    private raw() {}

    public static int raconfig = 0x7f100001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11003a;

    public static int callback_tag_err = 0x7f110052;

    public static int callback_tag_login_access_token = 0x7f110053;

    public static int callback_tag_login_authorization_code = 0x7f110054;

    public static int callback_tag_login_refresh_token = 0x7f110055;

    public static int callback_tag_login_user = 0x7f110056;

    public static int errcode_auth_access_token_isempty_result = 0x7f11006e;

    public static int errcode_auth_code_isempty = 0x7f11006f;

    public static int errcode_auth_general_err = 0x7f110070;

    public static int errcode_auth_io_err = 0x7f110071;

    public static int errcode_auth_json_err = 0x7f110072;

    public static int errcode_auth_token_isempty_result = 0x7f110073;

    public static int errcode_auth_url_isempty = 0x7f110074;

    public static int errcode_auth_user_isempty_result = 0x7f110075;

    public static int errcode_cancel = 0x7f110076;

    public static int errcode_deny = 0x7f110077;

    public static int errcode_success = 0x7f110078;

    public static int errcode_unknown = 0x7f110079;

    public static int errcode_unsupported = 0x7f11007a;

    public static int splash_agree_button_text = 0x7f11018e;

    public static int splash_agreement_text = 0x7f11018f;

    public static int splash_agreement_title = 0x7f110190;

    public static int splash_load_text = 0x7f110191;

    public static int splash_refuse_button_text = 0x7f110192;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_Ra = 0x7f120079;

    public static int Theme_Ra = 0x7f1202ce;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140002;

    public static int data_extraction_rules = 0x7f140003;
  }
}
