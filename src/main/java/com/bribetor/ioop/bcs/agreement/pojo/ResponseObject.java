package com.bribetor.ioop.bcs.agreement.pojo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端应答：{"success":0,"msg":"...","data":{...}}，success 为 0 表示成功。
 * 由 BaseClient.getResult 从应答 JSON 生成。
 */
public class ResponseObject {

	private int success;
	private String msg;
	private Map<String, Object> data = new HashMap<String, Object>();

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data == null ? new HashMap<String, Object>() : data;
	}

	/** data 中的值（文本），没有该项时为 null */
	public String getString(String key) {
		Object value = data.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public byte getByte(String key) {
		return Byte.parseByte(getString(key));
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getList(String key) {
		return (List<Map<String, String>>) data.get(key);
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, List<Map<String, Object>>>> getList2(String key) {
		return (List<Map<String, List<Map<String, Object>>>>) data.get(key);
	}

	@SuppressWarnings("rawtypes")
	public Map getMap(String key) {
		return (Map) data.get(key);
	}
}
