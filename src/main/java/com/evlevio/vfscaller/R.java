package com.evlevio.vfscaller;

public final class R {

    public static final class array {
        public static final int listAnsModeArray = 2130968580;
        public static final int listAnsModeValues = 2130968581;
        public static final int listDelayValues = 2130968585;
        public static final int listDelays = 2130968584;
        public static final int listFilterArray = 2130968578;
        public static final int listFilterValues = 2130968579;
        public static final int listRepeatArray = 2130968576;
        public static final int listRepeatValues = 2130968577;
        public static final int listVoiceVolume = 2130968582;
        public static final int listVolumeValues = 2130968583;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adUnitId = 2130771969;
    }

    public static final class color {
        public static final int aws_limitMonthBgr = 2131099652;
        public static final int aws_limits_TextColor = 2131099650;
        public static final int aws_lititBgr = 2131099651;
        public static final int aws_row_adv_Bgr = 2131099660;
        public static final int aws_row_adv_BgrHI = 2131099662;
        public static final int aws_row_adv_textColor = 2131099661;
        public static final int aws_row_autor = 2131099658;
        public static final int aws_row_caption = 2131099656;
        public static final int aws_row_commnetTextColor = 2131099663;
        public static final int aws_row_downdoaded = 2131099657;
        public static final int aws_row_notCheck = 2131099653;
        public static final int aws_row_size = 2131099659;
        public static final int aws_row_tagsText = 2131099654;
        public static final int aws_row_your_video = 2131099655;
        public static final int aws_tagsBgr = 2131099649;
        public static final int aws_tagsTextColor = 2131099648;
        public static final int call_answer_bgr = 2131099668;
        public static final int call_decline_bgr = 2131099669;
        public static final int float_view_bgr = 2131099670;
        public static final int incall_textConnected = 2131099673;
        public static final int incall_textEnded = 2131099674;
        public static final int label_vc_options = 2131099667;
        public static final int sliding_tab_text_color_active = 2131099672;
        public static final int sliding_tab_text_color_shadow = 2131099671;
        public static final int tc_block_contact = 2131099664;
        public static final int tc_def_contact = 2131099665;
        public static final int tc_num_contact = 2131099666;
    }

    public static final class drawable {
        public static final int accept = 2130837504;
        public static final int add = 2130837505;
        public static final int addmany = 2130837506;
        public static final int android_icon = 2130837507;
        public static final int ansbtn = 2130837508;
        public static final int btn_answer = 2130837509;
        public static final int btn_decline = 2130837510;
        public static final int decline = 2130837511;
        public static final int edit = 2130837512;
        public static final int exit = 2130837513;
        public static final int icon = 2130837514;
        public static final int icon_copy = 2130837515;
        public static final int picture = 2130837516;
        public static final int quickcontact = 2130837517;
        public static final int quickcontact_highlight = 2130837518;
        public static final int quickcontact_normal = 2130837519;
        public static final int quickcontact_pressed = 2130837520;
        public static final int rejbtn = 2130837521;
        public static final int speaker = 2130837522;
        public static final int speaker_off = 2130837523;
        public static final int transp_bgr = 2130837524;
        public static final int trash = 2130837525;
    }

    public static final class id {
        public static final int BANNER = 2131034112;
        public static final int IAB_BANNER = 2131034114;
        public static final int IAB_LEADERBOARD = 2131034115;
        public static final int IAB_MRECT = 2131034113;
        public static final int LinearLayout01 = 2131034153;
        public static final int TableLayout01 = 2131034139;
        public static final int TableLayout02 = 2131034124;
        public static final int about = 2131034119;
        public static final int btn = 2131034154;
        public static final int btn2 = 2131034155;
        public static final int btn_add = 2131034156;
        public static final int btn_del = 2131034160;
        public static final int btn_dummy1 = 2131034157;
        public static final int btn_dummy2 = 2131034159;
        public static final int btn_edit = 2131034158;
        public static final int btn_hide_outgoing = 2131034137;
        public static final int btn_reject_outgoing = 2131034136;
        public static final int btn_speaker = 2131034127;
        public static final int btn_speaker_outgoing = 2131034134;
        public static final int check = 2131034162;
        public static final int content1 = 2131034116;
        public static final int content3 = 2131034117;
        public static final int content4 = 2131034118;
        public static final int default_txt2_view = 2131034123;
        public static final int default_txt_view = 2131034138;
        public static final int feedback = 2131034121;
        public static final int flMain = 2131034147;
        public static final int flPhoto = 2131034143;
        public static final int flipMain = 2131034150;
        public static final int instr = 2131034120;
        public static final int item1 = 2131034140;
        public static final int item2 = 2131034141;
        public static final int item3 = 2131034142;
        public static final int ivPhoto = 2131034144;
        public static final int iv_accept = 2131034129;
        public static final int iv_callerImage = 2131034126;
        public static final int iv_callerImage_outgoing = 2131034133;
        public static final int iv_decline = 2131034130;
        public static final int iv_dummy = 2131034131;
        public static final int label = 2131034161;
        public static final int llButtons = 2131034152;
        public static final int llContactInfo = 2131034151;
        public static final int rate = 2131034122;
        public static final int rel_layout = 2131034125;
        public static final int rel_layout_outgoing = 2131034132;
        public static final int tvContactName = 2131034145;
        public static final int tvIncNumber = 2131034146;
        public static final int txv_phno = 2131034128;
        public static final int txv_phno_outgoing = 2131034135;
        public static final int vTouch = 2131034149;
        public static final int videoView = 2131034148;
    }

    public static final class layout {
        public static final int caller_form = 2130903040;
        public static final int caller_form_outgoing = 2130903041;
        public static final int caller_list = 2130903042;
        public static final int contact_card = 2130903043;
        public static final int main = 2130903044;
        public static final int my_simple_selectable_list_item = 2130903045;
        public static final int rowlayout = 2130903046;
        public static final int settings = 2130903047;
        public static final int video_lanscape = 2130903048;
        public static final int video_port = 2130903049;
    }

    public static final class menu {
        public static final int menu = 2131296256;
    }

    public static final class string {
        public static final int AnsMode_summary = 2131165198;
        public static final int AnsMode_title = 2131165197;
        public static final int End = 2131165226;
        public static final int Fscontacts_summary = 2131165210;
        public static final int about_label = 2131165215;
        public static final int about_message = 2131165233;
        public static final int about_shortcut = 2131165216;
        public static final int about_title = 2131165221;
        public static final int answer = 2131165235;
        public static final int app_name = 2131165185;
        public static final int callmessage_summary = 2131165214;
        public static final int callmessage_title = 2131165213;
        public static final int category_ad = 2131165190;
        public static final int category_calls = 2131165186;
        public static final int category_config = 2131165189;
        public static final int category_fullscreen = 2131165187;
        public static final int category_text = 2131165188;
        public static final int cid_repeat_summary = 2131165200;
        public static final int cid_repeat_title = 2131165199;
        public static final int decline = 2131165236;
        public static final int default_text = 2131165231;
        public static final int disable_rtone_summary = 2131165202;
        public static final int disable_rtone_title = 2131165201;
        public static final int enable_cid_summary = 2131165194;
        public static final int enable_cid_title = 2131165193;
        public static final int enable_fs_summary = 2131165192;
        public static final int enable_fs_title = 2131165191;
        public static final int enable_text_summary = 2131165196;
        public static final int enable_text_title = 2131165195;
        public static final int feedback_label = 2131165217;
        public static final int feedback_shortcut = 2131165218;
        public static final int filter_summary = 2131165204;
        public static final int filter_title = 2131165203;
        public static final int hello = 2131165184;
        public static final int hide = 2131165230;
        public static final int hidestatusnotify_summary = 2131165212;
        public static final int hidestatusnotify_title = 2131165211;
        public static final int incCall = 2131165237;
        public static final int instr_message = 2131165234;
        public static final int menu1 = 2131165228;
        public static final int menu2 = 2131165229;
        public static final int menu3 = 2131165232;
        public static final int phno = 2131165224;
        public static final int rate_label = 2131165219;
        public static final int rate_shortcut = 2131165220;
        public static final int receive = 2131165225;
        public static final int shake_summary = 2131165206;
        public static final int shake_title = 2131165205;
        public static final int silent = 2131165227;
        public static final int speakerOff = 2131165223;
        public static final int speakerOn = 2131165222;
        public static final int voiceconf_summary = 2131165208;
        public static final int voiceconf_title = 2131165207;
        public static final int voicecontacts_summary = 2131165209;
    }

    public static final class style {
        public static final int RoundButton = 2131230720;
    }
}
