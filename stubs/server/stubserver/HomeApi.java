package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 首页：各模块的首页列表（HomeClient.getListByType）与未读计数（SysClient.getUserUnread，地址为登录应答的 UNREAD_ADRESS）。
 * 数据来自公文、审批、公告、任务、计划、汇报区域的表（见 DocApi、CollaborateApi、NoticeApi、MissionApi、WorkplanApi、ReportApi）。
 */
public class HomeApi {

	public static void register(Routes r) {
		r.add("/resources/commons/menu", HomeApi::menu);
		r.add("/resources/sys/unread", HomeApi::unread);
	}

	/**
	 * 参数 TYPE 指定模块，回 MODULECONTENT：若干一键映射 {栏目名: [条目]}，每栏取 PAGE_NO/PAGE_SIZE 的一页。
	 * 条目 {id, title, user, time, attach, vo:{…}}，各模块见下。
	 */
	static Reply menu(Request req) {
		String type = req.param("TYPE");
		List<Map<String, Object>> modules;
		if (type.equals("doc")) {
			modules = doc(req);
		} else if (type.equals("collaborate")) {
			modules = collaborate(req);
		} else if (type.equals("bulletin")) {
			modules = bulletin(req);
		} else if (type.equals("plan")) {
			modules = WorkplanApi.home(req);
		} else if (type.equals("mission")) {
			modules = MissionApi.home(req);
		} else if (type.equals("report")) {
			modules = ReportApi.home(req);
		} else {
			return Reply.fail("不支持的模块类型：" + type);
		}
		return Reply.ok().put("MODULECONTENT", modules);
	}

	/**
	 * 公文：STATE 1 只有收文权限（收文待办、收文已办），2 只有发文权限（发文待办、发文已办），
	 * 3 两者都有（收文待办、发文待办、收文已办、发文已办）。
	 * 条目 vo:{taskId, docId, docTitle, docKind, docType}
	 */
	static List<Map<String, Object>> doc(Request req) {
		String state = req.param("STATE");
		String[][] sections;
		if (state.equals("1")) {
			sections = new String[][] { { "收文待办", "00I", "00D" }, { "收文已办", "00I", "00Y" } };
		} else if (state.equals("2")) {
			sections = new String[][] { { "发文待办", "00U", "00D" }, { "发文已办", "00U", "00Y" } };
		} else if (state.equals("3")) {
			sections = new String[][] { { "收文待办", "00I", "00D" }, { "发文待办", "00U", "00D" },
					{ "收文已办", "00I", "00Y" }, { "发文已办", "00U", "00Y" } };
		} else {
			throw new Reply.Fail("公文权限参数错误");
		}
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		for (String[] sec : sections) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, String> d : Reply.pageOf(DocApi.rows(req.store, req.userId(), sec[1], sec[2]), req)) {
				items.add(item(d.get("DOC_ID"), d.get("DOC_TITLE"), d.get("DOC_SENDER"), d.get("DOC_DATE"), d.get("ATTACH"),
						Store.row("taskId", d.get("TASK_ID"), "docId", d.get("DOC_ID"), "docTitle", d.get("DOC_TITLE"),
								"docKind", d.get("DOC_KIND"), "docType", d.get("DOC_TYPE"))));
			}
			modules.add(Store.row(sec[0], items));
		}
		return modules;
	}

	/**
	 * 审批：待办审批（条目另有 collaborateLevel；vo:{taskId, docId, docTitle（模板名）, docKind 与 temType（模板类型）,
	 * docType "00D"}）与审批分类（本单位的模板：id 模板类型、title 模板名、attach 该模板的待办数）。
	 */
	static List<Map<String, Object>> collaborate(Request req) {
		Store s = req.store;
		List<Map<String, Object>> todo = new ArrayList<Map<String, Object>>();
		for (Map<String, String> a : Reply.pageOf(CollaborateApi.rows(s, req.userId(), "", "00D"), req)) {
			Map<String, Object> it = item(a.get("DOC_ID"), a.get("DOC_TITLE"), a.get("DOC_USER"), a.get("CREATE_TIME"),
					a.get("ATTACH"), Store.row("taskId", a.get("TASK_ID"), "docId", a.get("DOC_ID"),
							"docTitle", a.get("DOCUMENT_TEM_NAME"), "docKind", a.get("DOCUMENT_TEM_TYPE"),
							"temType", a.get("DOCUMENT_TEM_TYPE"), "docType", "00D"));
			it.put("collaborateLevel", a.get("COLLABORATE_LEVEL"));
			todo.add(it);
		}
		List<Map<String, Object>> kinds = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : Reply.pageOf(CollaborateApi.templates(s, req.orgId()), req)) {
			String temType = Store.str(t, "DOCUMENT_TEM_TYPE");
			kinds.add(Store.row("id", temType, "title", Store.str(t, "DOCUMENT_TEM_NAME"),
					"attach", String.valueOf(CollaborateApi.rows(s, req.userId(), temType, "00D").size())));
		}
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		modules.add(Store.row("待办审批", todo));
		modules.add(Store.row("审批分类", kinds));
		return modules;
	}

	/**
	 * 公告：最新公告（发给本人的公告，新的在前；attach 附件数；vo:{titleName, readFlag "未读"/"已读"}）
	 * 与公告模块（本单位的公告类别：id、title、attach 该类未读数、vo:{right 本人可发布为 "1"}）。
	 */
	static List<Map<String, Object>> bulletin(Request req) {
		Store s = req.store;
		List<Map<String, Object>> latest = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : Reply.pageOf(NoticeApi.visible(req, ""), req)) {
			latest.add(item(Store.str(b, "BULLETIN_ID"), Store.str(b, "BULLETIN_TITLE"),
					s.userName(Store.str(b, "SENDER_ID")), Store.str(b, "SEND_TIME"),
					String.valueOf(FileApi.attachments(req, Store.str(b, "OBJECT_ID")).size()),
					Store.row("titleName", Store.str(b, "BULLETIN_TITLE"), "readFlag", NoticeApi.readFlag(b, req.userId()))));
		}
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : Reply.pageOf(s.filter("bulletinTypes", "ORG_ID", req.orgId()), req)) {
			String typeId = Store.str(t, "TALK_TYPE_ID");
			types.add(Store.row("id", typeId, "title", Store.str(t, "TALK_TYPE_NAME"),
					"attach", String.valueOf(NoticeApi.unread(req, typeId)),
					"vo", Store.row("right", Store.items(t, "PUBLISHER_IDS").contains(req.userId()) ? "1" : "0")));
		}
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		modules.add(Store.row("最新公告", latest));
		modules.add(Store.row("公告模块", types));
		return modules;
	}

	/** 首页条目 */
	static Map<String, Object> item(String id, String title, String user, String time, String attach, Map<String, Object> vo) {
		return Store.row("id", id, "title", title, "user", user, "time", time, "attach", attach, "vo", vo);
	}

	/**
	 * 会话用户的待办及未读数，键为模块标识（NmaService 按这些键更新 Cache 中的计数）：
	 * menu_office_docin / menu_office_docout 收文、发文待办，menu_office_approval 审批待办，menu_personal_infos 未读公告，
	 * menu_office_meeting 今天要参加的会议，menu_office_task 未完成的任务，
	 * menu_office_plan 未审的计划，menu_office_report 未审阅的汇报。
	 * 其余模块（邮件、日程）的数据表建立后在此加上它们的计数；应答中没有的键，客户端保持原值。
	 */
	static Reply unread(Request req) {
		Store s = req.store;
		String uid = req.userId();
		return Reply.ok()
			.put("menu_office_docin", String.valueOf(DocApi.rows(s, uid, "00I", "00D").size()))
			.put("menu_office_docout", String.valueOf(DocApi.rows(s, uid, "00U", "00D").size()))
			.put("menu_office_approval", String.valueOf(CollaborateApi.rows(s, uid, "", "00D").size()))
			.put("menu_office_meeting", String.valueOf(MeetingApi.today(req)))
			.put("menu_office_task", String.valueOf(MissionApi.unfinished(req)))
			.put("menu_personal_infos", String.valueOf(NoticeApi.unread(req, "")))
			.put("menu_office_plan", String.valueOf(WorkplanApi.unreviewed(req)))
			.put("menu_office_report", String.valueOf(ReportApi.unreviewed(req)));
	}
}
