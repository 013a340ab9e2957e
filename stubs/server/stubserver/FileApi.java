package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 文件区域：业务附件（登录下发的 aua 上传、ada 下载、att_da 删除）、头像（pua、pda）、文档管理的文件（dua、dda）、
 * 公文正文下载（dcda），以及文档管理的文件夹（DocumentManagerClient）。
 * 表 files，每个文件一行：FILE_ID、KIND（1 附件 / 2 头像 / 3 文档管理 / 4 公文正文）、OBJECT_ID（附件组：附件所属的公文、
 * 邮件、任务 … 的 id）、FILE_NAME、FILE_SIZE（字节数）、USER_ID（上传人）、UPLOAD_TIME、CONTENT（内容的 Base64）。
 * 头像的 FILE_ID 是用户 id；文档管理文件的 FILE_ID 与它在 docums 中的 ID 相同。
 * 上传（FileUploadActivity）是带会话的表单：fileName、fileContent（Base64）；下载地址是不带会话的 GET，原样回文件字节。
 * 表 docums：文档管理的文件夹和文件，ID、PID（上级文件夹，根为 -1）、GROUP（1 我的文档 / 0 单位文档 / docum_share 共享文档）、
 * OWNER（我的文档的所有人）、ORG_ID、NAME、EXTENSION（folder、onlineFile 或不带点的扩展名）、USER_ID（创建人）、CREATE_TIME。
 * 别的区域列附件时用 attachments(req, objectId)。
 */
public class FileApi {

	public static void register(Routes r) {
		r.add("/resources/file/upload", req -> upload(req, "1"));
		r.open("/resources/file/download", req -> download(req, "1"));
		r.add("/resources/file/delete", FileApi::delete);
		r.add("/resources/photo/upload", req -> upload(req, "2"));
		r.open("/resources/photo/download", req -> download(req, "2"));
		r.add("/resources/doc/file_upload", req -> upload(req, "3"));
		r.open("/resources/doc/file_download", req -> download(req, "3"));
		r.open("/resources/office/download", req -> download(req, "4"));
		r.add("/resources/document/document_list", FileApi::list);
		r.add("/resources/document/document_folder_add", FileApi::addFolder);
		r.add("/resources/document/document_move", FileApi::move);
		r.add("/resources/document/document_delete", FileApi::deleteDocs);
	}

	/**
	 * 附件组 objectId 的附件（别的区域列附件用），按上传顺序：FILE_ID、FILE_NAME、FILE_TYPE（带点的扩展名）、
	 * FILE_SIZE（显示用，如 12.50KB）、FILE_URL（下载地址 ada?fileId=&fileType=）
	 */
	public static List<Map<String, String>> attachments(Request req, String objectId) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, Object> f : req.store.filter("files", "OBJECT_ID", objectId)) {
			if (Store.str(f, "KIND").equals("1") && objectId.length() > 0) {
				Map<String, String> row = Store.pick(f, "FILE_ID", "FILE_NAME");
				row.put("FILE_TYPE", ext(Store.str(f, "FILE_NAME"), "."));
				row.put("FILE_SIZE", size(Long.parseLong(Store.str(f, "FILE_SIZE"))));
				row.put("FILE_URL", req.url("/resources/file/download?fileId=" + Store.str(f, "FILE_ID") + "&fileType="
						+ row.get("FILE_TYPE")));
				res.add(row);
			}
		}
		return res;
	}

	/** 显示用的文件大小：123B、12.50KB、1.20MB（舍去而不进位：客户端按它算下载进度，不能大于实际字节数） */
	public static String size(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		long unit = bytes < 1024 * 1024 ? 1024 : 1024 * 1024;
		return String.format(Locale.US, "%.2f", Math.floor(bytes * 100.0 / unit) / 100) + (unit == 1024 ? "KB" : "MB");
	}

	/** 文件名的扩展名（小写，带前缀 dot），没有时为 "" */
	static String ext(String name, String dot) {
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : dot + name.substring(i + 1).toLowerCase(Locale.ROOT);
	}

	/**
	 * 上传：kind 1 附件进入附件组 objectId（没有时新开一组），回 fileId、objectId；
	 * 2 头像替换会话用户的头像；3 文档管理的文件进入我的文档中的文件夹 parent
	 */
	static Reply upload(Request req, String kind) {
		String name = req.required("fileName", "缺少文件名");
		byte[] content = Base64.getMimeDecoder().decode(req.required("fileContent", "文件内容为空"));
		if (content.length == 0) {
			throw new Reply.Fail("文件内容为空");
		}
		String fileId = Store.newId();
		String objectId = req.param("objectId").trim();
		if (kind.equals("1") && objectId.length() == 0) {
			objectId = Store.newId();
		} else if (kind.equals("2")) {
			fileId = req.userId();
			req.store.list("files").remove(req.store.find("files", "FILE_ID", fileId));
		} else if (kind.equals("3")) {
			Map<String, Object> parent = folder(req, req.param("parent"));
			req.store.list("docums").add(Store.row("ID", fileId, "PID", req.param("parent"), "GROUP", "1",
					"OWNER", req.userId(), "ORG_ID", Store.str(parent, "ORG_ID"), "NAME", name, "EXTENSION", ext(name, ""),
					"USER_ID", req.userId(), "CREATE_TIME", Store.now()));
		}
		req.store.list("files").add(Store.row("FILE_ID", fileId, "KIND", kind, "OBJECT_ID", kind.equals("1") ? objectId : "",
				"FILE_NAME", name, "FILE_SIZE", String.valueOf(content.length), "USER_ID", req.userId(),
				"UPLOAD_TIME", Store.now(), "CONTENT", Base64.getEncoder().encodeToString(content)));
		return Reply.ok().put("fileId", fileId).put("objectId", kind.equals("1") ? objectId : "");
	}

	/** 下载：回 kind 类文件 fileId 的原样字节，没有时 404 */
	static Reply download(Request req, String kind) throws Exception {
		Map<String, Object> f = req.store.find("files", "FILE_ID", req.param("fileId"));
		if (f == null || !Store.str(f, "KIND").equals(kind)) {
			return Reply.raw(404, "text/plain; charset=UTF-8", "文件不存在".getBytes("UTF-8"));
		}
		return Reply.raw(200, "application/octet-stream", Base64.getMimeDecoder().decode(Store.str(f, "CONTENT")));
	}

	/** 删除附件 fileId（type 1 为业务附件） */
	static Reply delete(Request req) {
		Map<String, Object> f = req.store.find("files", "FILE_ID", req.required("fileId", "缺少附件id"));
		if (f == null || !Store.str(f, "KIND").equals("1") || !req.param("type").equals("1")) {
			return Reply.fail("附件不存在或已删除");
		}
		req.store.list("files").remove(f);
		return Reply.ok();
	}

	/** 文档组 group 中会话用户看得到的全部行 */
	static List<Map<String, Object>> docs(Request req, String group) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : req.store.filter("docums", "GROUP", group)) {
			if (group.equals("1") ? Store.str(d, "OWNER").equals(req.userId())
					: group.equals("docum_share") || Store.str(d, "ORG_ID").equals(req.orgId())) {
				res.add(d);
			}
		}
		return res;
	}

	/** 我的文档中的文件夹 id（-1 为根，给出一个只有 ORG_ID 的行），不是时以“文件夹不存在”失败 */
	static Map<String, Object> folder(Request req, String id) {
		if (id.equals("-1")) {
			return Store.row("ID", "-1", "ORG_ID", req.orgId());
		}
		for (Map<String, Object> d : docs(req, "1")) {
			if (Store.str(d, "ID").equals(id) && Store.str(d, "EXTENSION").equals("folder")) {
				return d;
			}
		}
		throw new Reply.Fail("文件夹不存在或已删除");
	}

	/** 列表行：ID、PID、NAME、EXTENSION、REALSIZE（文件夹为“该文件夹下有N项”，文件为字节数）、USERNAME；文件夹在前，按名称 */
	static List<Map<String, String>> rows(Request req, List<Map<String, Object>> all, List<Map<String, Object>> shown) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, Object> d : shown) {
			Map<String, String> row = Store.pick(d, "ID", "PID", "NAME", "EXTENSION");
			row.put("USERNAME", req.store.userName(Store.str(d, "USER_ID")));
			if (Store.str(d, "EXTENSION").equals("folder")) {
				int n = 0;
				for (Map<String, Object> c : all) {
					n += Store.str(c, "PID").equals(Store.str(d, "ID")) ? 1 : 0;
				}
				row.put("REALSIZE", "该文件夹下有" + n + "项");
			} else {
				Map<String, Object> f = req.store.find("files", "FILE_ID", Store.str(d, "ID"));
				row.put("REALSIZE", f == null ? "0" : Store.str(f, "FILE_SIZE"));
			}
			res.add(row);
		}
		res.sort((a, b) -> a.get("EXTENSION").equals("folder") != b.get("EXTENSION").equals("folder")
				? (a.get("EXTENSION").equals("folder") ? -1 : 1) : a.get("NAME").compareTo(b.get("NAME")));
		return res;
	}

	/** 文件夹 ID 的内容；SEARCHTITLE 不空时为整个文档组中名称含它的项 */
	static Reply list(Request req) {
		List<Map<String, Object>> all = docs(req, req.required("GROUP", "缺少文档分类"));
		String id = req.param("ID");
		String search = req.param("SEARCHTITLE").trim();
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		boolean found = id.equals("-1");
		for (Map<String, Object> d : all) {
			found |= Store.str(d, "ID").equals(id) && Store.str(d, "EXTENSION").equals("folder");
			if (search.length() > 0 ? Store.str(d, "NAME").contains(search) : Store.str(d, "PID").equals(id)) {
				shown.add(d);
			}
		}
		if (!found && search.length() == 0) {
			return Reply.fail("文件夹不存在或已删除");
		}
		return Reply.ok().put("DOCUMENT_LIST", rows(req, all, shown));
	}

	/** 在我的文档的文件夹 ID 下新建文件夹 NAME，回该文件夹的新内容 */
	static Reply addFolder(Request req) {
		String id = req.param("ID");
		Map<String, Object> parent = folder(req, id);
		String name = req.required("NAME", "请输入文件夹名称");
		List<Map<String, Object>> all = docs(req, "1");
		for (Map<String, Object> d : all) {
			if (Store.str(d, "PID").equals(id) && Store.str(d, "NAME").equals(name)
					&& Store.str(d, "EXTENSION").equals("folder")) {
				return Reply.fail("已经有存在的文件名，请重新命名！");
			}
		}
		req.store.list("docums").add(Store.row("ID", Store.newId(), "PID", id, "GROUP", "1", "OWNER", req.userId(),
				"ORG_ID", Store.str(parent, "ORG_ID"), "NAME", name, "EXTENSION", "folder", "USER_ID", req.userId(),
				"CREATE_TIME", Store.now()));
		Request listing = new Request(req.path, Map.of("ID", id, "GROUP", "1"), req.store, req.baseUrl);
		listing.userId = req.userId;
		return list(listing);
	}

	/** 我的文档中 ids（逗号分隔）各项，没有时以 msg 失败 */
	static List<Map<String, Object>> mine(Request req, String ids, String msg) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (String one : ids.split(",")) {
			if (one.trim().length() > 0) {
				Map<String, Object> d = null;
				for (Map<String, Object> x : docs(req, "1")) {
					d = Store.str(x, "ID").equals(one.trim()) ? x : d;
				}
				if (d == null) {
					throw new Reply.Fail(msg);
				}
				res.add(d);
			}
		}
		if (res.isEmpty()) {
			throw new Reply.Fail(msg);
		}
		return res;
	}

	/** 把 SRCLIST 中的项移到文件夹 TARGET 下；不能移到自身或其下级 */
	static Reply move(Request req) {
		List<Map<String, Object>> src = mine(req, req.param("SRCLIST"), "请选择要移动的文档!");
		String target = req.param("TARGET");
		folder(req, target);
		for (String p = target; !p.equals("-1");) {
			for (Map<String, Object> d : src) {
				if (Store.str(d, "ID").equals(p)) {
					return Reply.fail("不能将父级目录移动到它的子级!");
				}
			}
			p = Store.str(folder(req, p), "PID");
		}
		for (Map<String, Object> d : src) {
			d.put("PID", target);
		}
		return Reply.ok();
	}

	/** 删除 DELETE_IDS 中的项，文件夹连同其下全部内容 */
	static Reply deleteDocs(Request req) {
		List<Map<String, Object>> gone = mine(req, req.param("DELETE_IDS"), "请选择要删除的文件夹或文档!");
		for (int i = 0; i < gone.size(); i++) {
			gone.addAll(req.store.filter("docums", "PID", Store.str(gone.get(i), "ID")));
		}
		req.store.list("docums").removeAll(gone);
		for (Iterator<Map<String, Object>> it = req.store.list("files").iterator(); it.hasNext();) {
			Map<String, Object> f = it.next();
			if (Store.str(f, "KIND").equals("3") && gone.stream().anyMatch(d -> Store.str(d, "ID").equals(Store.str(f, "FILE_ID")))) {
				it.remove();
			}
		}
		return Reply.ok();
	}
}
