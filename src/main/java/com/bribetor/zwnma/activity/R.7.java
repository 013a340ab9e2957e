package com.bribetor.zwnma.activity;

/**
 * Resource ids for raw files, strings, styles, styleable attribute arrays
 * and xml resources.
 */
public final class R {

    public static final class raw {
        public static final int shake_match = 0x7f060000;
        public static final int shake_nomatch = 0x7f060001;
        public static final int shake_sound_male = 0x7f060002;
    }


    public static final class string {
        public static final int app_full_name = 0x7f070066;
        public static final int app_name = 0x7f070065;
        public static final int app_setup_name = 0x7f070064;
		public static final int ga_trackingId = 0x7f070000;
		public static final int login_auto = 0x7f07006b;
		public static final int login_memory = 0x7f07006a;
		public static final int login_offline = 0x7f07006c;
		public static final int login_password_hint = 0x7f070068;
		public static final int login_remember = 0x7f070069;
		public static final int login_user_hint = 0x7f070067;
		public static final int forget_password = 0x7f07006d;
        public static final int btn_close = 0x7f070096;
        public static final int btn_restart = 0x7f070095;
        public static final int ckb_report = 0x7f070094;

    	public static final int com_bribetor_androidnma_activity_LoginActivity = 0x7f070002;
    	public static final int com_bribetor_androidnma_activity_MainActivity = 0x7f070003;
    	public static final int com_bribetor_androidnma_activity_NmaErrorActivity = 0x7f070001;
    	public static final int com_bribetor_androidnma_activity_calendar_CalendarActivity = 0x7f07000c;
        public static final int com_bribetor_androidnma_activity_calendar_CalendarAgentActivity = 0x7f070010;
    	public static final int com_bribetor_androidnma_activity_calendar_CalendarEditActivity = 0x7f07000e;
    	public static final int com_bribetor_androidnma_activity_calendar_CalendarListActivity = 0x7f07000d;
    	public static final int com_bribetor_androidnma_activity_calendar_CalendarViewActivity = 0x7f07000f;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateAddActivity = 0x7f07002a;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateDealActivity = 0x7f070028;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateDealSelectActivity = 0x7f07002b;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateFlowsActivity = 0x7f07002d;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateListActivity = 0x7f070027;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateMainActivity = 0x7f070026;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateOptionActivity = 0x7f07002c;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateRollbackActivity = 0x7f07002e;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateSelectUserActivity = 0x7f070030;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateSignActivity = 0x7f07002f;
    	public static final int com_bribetor_androidnma_activity_collaborate_CollborateViewActivity = 0x7f070029;
    	public static final int com_bribetor_androidnma_activity_contact_ConHomeActivity = 0x7f070004;
    	public static final int com_bribetor_androidnma_activity_contact_ConPersonalActivity = 0x7f070006;
    	public static final int com_bribetor_androidnma_activity_contact_ConPersonalBackup = 0x7f07000a;
    	public static final int com_bribetor_androidnma_activity_contact_ConPersonalEdit = 0x7f07000b;
    	public static final int com_bribetor_androidnma_activity_contact_ConPersonalSelActivity = 0x7f070008;
    	public static final int com_bribetor_androidnma_activity_contact_ConUnitActivity = 0x7f070005;
    	public static final int com_bribetor_androidnma_activity_contact_ConUnitSelActivity = 0x7f070007;
    	public static final int com_bribetor_androidnma_activity_contact_ConUnitViewActivity = 0x7f070009;
    	public static final int com_bribetor_androidnma_activity_doc_DocContentActivity = 0x7f07001f;
    	public static final int com_bribetor_androidnma_activity_doc_DocDealActivity = 0x7f07001e;
    	public static final int com_bribetor_androidnma_activity_doc_DocDealSelectActivity = 0x7f070024;
    	public static final int com_bribetor_androidnma_activity_doc_DocFlowsActivity = 0x7f070021;
    	public static final int com_bribetor_androidnma_activity_doc_DocListActivity = 0x7f07001c;
    	public static final int com_bribetor_androidnma_activity_doc_DocOptionActivity = 0x7f070020;
    	public static final int com_bribetor_androidnma_activity_doc_DocRollbackActivity = 0x7f070022;
    	public static final int com_bribetor_androidnma_activity_doc_DocSelectUserActivity = 0x7f070025;
    	public static final int com_bribetor_androidnma_activity_doc_DocSignActivity = 0x7f070023;
    	public static final int com_bribetor_androidnma_activity_doc_DocViewActivity = 0x7f07001d;
    	public static final int com_bribetor_androidnma_activity_ecp_ECPActivatePlanActivity = 0x7f070036;
    	public static final int com_bribetor_androidnma_activity_ecp_ECPActivatePlanStep2Activity = 0x7f070037;
    	public static final int com_bribetor_androidnma_activity_ecp_ECPActivatePlanStep3Activity = 0x7f070038;
    	public static final int com_bribetor_androidnma_activity_ecp_ECPApplyMeetingActivity = 0x7f070039;
    	public static final int com_bribetor_androidnma_activity_ecp_ECPApplyMeetingStep2Activity = 0x7f07003a;
    	public static final int com_bribetor_androidnma_activity_experience_ExperienceAddActivity = 0x7f07004e;
    	public static final int com_bribetor_androidnma_activity_experience_ExperienceListActivity = 0x7f07004f;
    	public static final int com_bribetor_androidnma_activity_experience_ExperienceViewActivity = 0x7f070050;
    	public static final int com_bribetor_androidnma_activity_mail_MailAddActivity = 0x7f070017;
    	public static final int com_bribetor_androidnma_activity_mail_MailAddOptionActivity = 0x7f070018;
    	public static final int com_bribetor_androidnma_activity_mail_MailListActivity = 0x7f070015;
    	public static final int com_bribetor_androidnma_activity_mail_MailViewActivity = 0x7f070016;
    	public static final int com_bribetor_androidnma_activity_meeting_MeetingApplyActivity = 0x7f07001a;
    	public static final int com_bribetor_androidnma_activity_meeting_MeetingListActivity = 0x7f070019;
    	public static final int com_bribetor_androidnma_activity_meeting_MeetingViewActivity = 0x7f07001b;
    	public static final int com_bribetor_androidnma_activity_message_MesSendActivity = 0x7f07003b;
    	public static final int com_bribetor_androidnma_activity_mission_MissionAddActivity = 0x7f070049;
    	public static final int com_bribetor_androidnma_activity_mission_MissionCommentAddActivity = 0x7f07004b;
    	public static final int com_bribetor_androidnma_activity_mission_MissionCommentListActivity = 0x7f07004a;
    	public static final int com_bribetor_androidnma_activity_mission_MissionInEvidenceActivity = 0x7f07004d;
    	public static final int com_bribetor_androidnma_activity_mission_MissionListActivity = 0x7f070047;
    	public static final int com_bribetor_androidnma_activity_mission_MissionSubMissionActivity = 0x7f07004c;
    	public static final int com_bribetor_androidnma_activity_mission_MissionViewActivity = 0x7f070048;
    	public static final int com_bribetor_androidnma_activity_notice_NoticeAddActivity = 0x7f070014;
    	public static final int com_bribetor_androidnma_activity_notice_NoticeListActivity = 0x7f070012;
    	public static final int com_bribetor_androidnma_activity_notice_NoticeMainActivity = 0x7f070011;
    	public static final int com_bribetor_androidnma_activity_notice_NoticeViewActivity = 0x7f070013;
    	public static final int com_bribetor_androidnma_activity_recommend_RecomListActivity = 0x7f070046;
    	public static final int com_bribetor_androidnma_activity_report_ReportAddActivity = 0x7f07005a;
    	public static final int com_bribetor_androidnma_activity_report_ReportAddDetailActivity = 0x7f07005d;
    	public static final int com_bribetor_androidnma_activity_report_ReportCommentAddActivity = 0x7f07005c;
    	public static final int com_bribetor_androidnma_activity_report_ReportCommentListActivity = 0x7f07005b;
    	public static final int com_bribetor_androidnma_activity_report_ReportListActivity = 0x7f070058;
    	public static final int com_bribetor_androidnma_activity_report_ReportNotWriteActivity = 0x7f07005e;
    	public static final int com_bribetor_androidnma_activity_report_ReportViewActivity = 0x7f070059;
    	public static final int com_bribetor_androidnma_activity_sys_AboutActivity = 0x7f07003c;
    	public static final int com_bribetor_androidnma_activity_sys_CustomServiceActivity = 0x7f07003e;
    	public static final int com_bribetor_androidnma_activity_sys_FeedbackActivity = 0x7f07003f;
    	public static final int com_bribetor_androidnma_activity_sys_FeedbackListActivity = 0x7f070040;
    	public static final int com_bribetor_androidnma_activity_sys_FeedbackViewActivity = 0x7f070041;
    	public static final int com_bribetor_androidnma_activity_sys_GuideActivity = 0x7f07003d;
    	public static final int com_bribetor_androidnma_activity_sys_HelpActivity = 0x7f070042;
    	public static final int com_bribetor_androidnma_activity_sys_ModifyPasswordActivity = 0x7f070043;
    	public static final int com_bribetor_androidnma_activity_sys_SwitchSkinActivity = 0x7f070045;
    	public static final int com_bribetor_androidnma_activity_sys_SwitchUserActivity = 0x7f070044;
    	public static final int com_bribetor_androidnma_activity_task_TaskAddActivity = 0x7f070032;
    	public static final int com_bribetor_androidnma_activity_task_TaskListActivity = 0x7f070031;
    	public static final int com_bribetor_androidnma_activity_task_TaskReportAddActivity = 0x7f070034;
    	public static final int com_bribetor_androidnma_activity_task_TaskReportViewActivity = 0x7f070035;
    	public static final int com_bribetor_androidnma_activity_task_TaskViewActivity = 0x7f070033;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanAddActivity = 0x7f070053;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanAddPlanDetailActivity = 0x7f070056;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanCommentAddActivity = 0x7f070055;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanCommentListActivity = 0x7f070054;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanListActivity = 0x7f070051;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanNotWriteActivity = 0x7f070057;
    	public static final int com_bribetor_androidnma_activity_workplan_WorkplanViewActivity = 0x7f070052;
    	public static final int com_bribetor_androidnma_activity_yjt_YjtConsumptionRecordeActivity = 0x7f070061;
    	public static final int com_bribetor_androidnma_activity_yjt_YjtConsumptionRecordeSearchActivity = 0x7f070062;
    	public static final int com_bribetor_androidnma_activity_yjt_YjtManagerAttendanceActivity = 0x7f07005f;
    	public static final int com_bribetor_androidnma_activity_yjt_YjtManagerAttendanceSearchActivity = 0x7f070060;
    	public static final int com_bribetor_androidnma_activity_yjt_YjtPersonalAttendanceActivity = 0x7f070063;

        public static final int error_tips = 0x7f07009a;
        public static final int idea_hint = 0x7f070099;
        public static final int idea_tips = 0x7f070098;
        public static final int report_title = 0x7f070097;
        public static final int phone_tips = 0x7f0700a0;
        public static final int qq_tips = 0x7f07009f;
        public static final int qq_service = 0x7f07009e;
        public static final int qq_service_label = 0x7f07009d;
        public static final int tel_service = 0x7f07009c;
        public static final int tel_service_label = 0x7f07009b;
        public static final int ecp_activate_plan_title = 0x7f0700a1;
        public static final int ecp_activate_plan_step1_txt = 0x7f0700a2;
        public static final int ecp_activate_plan_step3_txt = 0x7f0700a3;
        public static final int ecp_apply_metting_step1_title = 0x7f0700a6;
        public static final int ecp_apply_metting_title = 0x7f0700a5;
        public static final int ecp_apply_metting_step1_txt = 0x7f0700a4;
        public static final int zw_calendar_leader_title = 0x7f0700a7;
		public static final int zw_calendar_my_title = 0x7f0700a8;
        public static final int call_service = 0x7f07006e;
        public static final int top_title_calendar = 0x7f070075;
        public static final int top_title_calendar_edit = 0x7f070076;
        public static final int top_title_calendar_view = 0x7f070077;
        public static final int top_title_calendar_agent = 0x7f070078;
        public static final int top_title_collborate_padding = 0x7f07008d;
        public static final int top_title_collborate_sended = 0x7f07008e;
        public static final int top_title_doc_in_padding = 0x7f070079;
        public static final int top_title_doc_in_sended = 0x7f07007b;
        public static final int top_title_doc_out_padding = 0x7f07007a;
        public static final int top_title_doc_out_sended = 0x7f07007c;
        public static final int top_title_doc_view_content = 0x7f07007d;
        public static final int top_title_doc_view_flows = 0x7f07007e;
        public static final int top_title_doc_view_options = 0x7f07007f;
        public static final int top_title_document_my = 0x7f07008b;
        public static final int top_title_document_unit = 0x7f07008c;
        public static final int top_title_feedback = 0x7f070089;
        public static final int top_title_feedback_list = 0x7f070088;
        public static final int top_title_feedback_view = 0x7f07008a;
        public static final int top_title_find_password = 0x7f070093;
        public static final int top_title_mail_add_new = 0x7f070083;
        public static final int top_title_mail_add_reply = 0x7f070085;
        public static final int top_title_mail_add_resend = 0x7f070084;
        public static final int top_title_mail_add_sendbox = 0x7f070086;
        public static final int top_title_mail_an_list = 0x7f070080;
        public static final int top_title_mail_bn_list = 0x7f070081;
        public static final int top_title_mail_cn_list = 0x7f070082;
        public static final int top_title_mail_view = 0x7f070087;
        public static final int top_title_sys_about = 0x7f070072;
        public static final int top_title_sys_custom_service = 0x7f070071;
        public static final int top_title_sys_password = 0x7f070074;
        public static final int top_title_sys_setting = 0x7f070073;
        public static final int top_title_sys_user_info = 0x7f070070;
        public static final int top_title_sys_skin = 0x7f07006f;
        public static final int top_title_task_report_add = 0x7f070090;
        public static final int top_title_task_report_list = 0x7f070092;
        public static final int top_title_task_report_view = 0x7f070091;
        public static final int top_title_task_view = 0x7f07008f;
    }


    public static final class style {
        public static final int AnimationFade = 0x7f0d001d;
        public static final int Animations = 0x7f0d000e;
        public static final int Animations_GrowFromBottom = 0x7f0d0010;
        public static final int Animations_GrowFromTop = 0x7f0d000f;
        public static final int Animations_PopDownMenu = 0x7f0d001e;
        public static final int Animations_PopDownMenu_Center = 0x7f0d001f;
        public static final int Animations_PopDownMenu_Left = 0x7f0d0020;
        public static final int Animations_PopDownMenu_Reflect = 0x7f0d0022;
        public static final int Animations_PopDownMenu_Right = 0x7f0d0021;
        public static final int Animations_PopUpMenu = 0x7f0d0023;
        public static final int Animations_PopUpMenu_Center = 0x7f0d0024;
        public static final int Animations_PopUpMenu_Left = 0x7f0d0025;
        public static final int Animations_PopUpMenu_Reflect = 0x7f0d0027;
        public static final int Animations_PopUpMenu_Right = 0x7f0d0026;
        public static final int AppBaseTheme = 0x7f0d0028;
        public static final int AppTheme = 0x7f0d0029;
        public static final int CustomBackground = 0x7f0d001c;
        public static final int CustomDatePickerDialog = 0x7f0d0014;
        public static final int CustomDialog = 0x7f0d0011;
        public static final int CustomProgressDialog = 0x7f0d0013;
        public static final int DataSheetAnimation = 0x7f0d001b;
        public static final int TranslucentDialog = 0x7f0d0012;
        public static final int YXButton = 0x7f0d001a;
        public static final int YXLineActionButton = 0x7f0d0018;
        public static final int YXLineButton = 0x7f0d0019;
        public static final int YXTheme_DataSheet = 0x7f0d002a;
        public static final int common_btn = 0x7f0d000a;
        public static final int detail_content = 0x7f0d0009;
        public static final int detail_title = 0x7f0d0008;
        public static final int dialog = 0x7f0d0016;
        public static final int horizontal_line = 0x7f0d000b;
        public static final int mainhomelistitemline = 0x7f0d0017;
        public static final int marqee_textview = 0x7f0d000c;
        public static final int popupmenu = 0x7f0d000d;
        public static final int radioButton = 0x7f0d0015;
        public static final int list_desc = 0x7f0d0007;
        public static final int list_icon = 0x7f0d0004;
        public static final int list_item = 0x7f0d0003;
        public static final int list_subtitle = 0x7f0d0006;
        public static final int list_title = 0x7f0d0005;
        public static final int list_view = 0x7f0d0001;
        public static final int list_view_contact = 0x7f0d0002;
        public static final int top_bar_title = 0x7f0d0000;

    }


    public static final class styleable {
        public static final int CircleFlowIndicator_activeColor = 0x00000000;
        public static final int CircleFlowIndicator_activeType = 0x00000006;
        public static final int CircleFlowIndicator_centered = 0x00000003;
        public static final int CircleFlowIndicator_fadeOut = 0x00000004;
        public static final int CircleFlowIndicator_inactiveColor = 0x00000001;
        public static final int CircleFlowIndicator_inactiveType = 0x00000005;
        public static final int CircleFlowIndicator_radius = 0x00000002;
        public static final int SpanVariableGridView_itemMargin = 0x00000001;
        public static final int SpanVariableGridView_numColumns = 0x00000000;
        public static final int TitleFlowIndicator_clipPadding = 0x00000001;
        public static final int TitleFlowIndicator_customTypeface = 0x0000000a;
        public static final int TitleFlowIndicator_footerColor = 0x00000008;
        public static final int TitleFlowIndicator_footerLineHeight = 0x00000007;
        public static final int TitleFlowIndicator_footerTriangleHeight = 0x00000009;
        public static final int TitleFlowIndicator_selectedBold = 0x00000003;
        public static final int TitleFlowIndicator_selectedColor = 0x00000002;
        public static final int TitleFlowIndicator_selectedSize = 0x00000004;
        public static final int TitleFlowIndicator_textColor = 0x00000005;
        public static final int TitleFlowIndicator_textSize = 0x00000006;
        public static final int TitleFlowIndicator_titlePadding = 0x00000000;
        public static final int[] CircleFlowIndicator = { 0x7f010001, 0x7f010002,
        	0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int[] SpanVariableGridView =	{0x7f010013, 0x7f010014};
        public static final int[] TitleFlowIndicator = { 0x7f010008, 0x7f010009,
        	0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
        	0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012 };
        public static final int[] ViewFlow = { 0x7f010000 };
        public static final int ViewFlow_sidebuffer = 0x00000000;
    }


    public static final class xml {
        public static final int widget_shortcut_provider = 0x7f050000;
    }

}
