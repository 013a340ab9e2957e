/*
 * Wraps the work-plan endpoints of a remote service and builds the date-range choices offered when
 * a plan is written. Each request method starts from createReqParam(), appends its own named
 * fields and posts them to a fixed path with HttpClient.post. It then stores the raw reply in the
 * inherited resultJSON field and returns getResult(resultJSON), so after each successful post that
 * field holds the latest reply on the instance. The getDay, getWeek, getMonth, getQuarter and
 * getYear methods need no server. Each returns a list of one-entry maps whose key is a display
 * label and whose value is a start date and an end date joined by one space.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * createReqParam, pageSize, resultJSON and getResult are not declared here and come from the
 * superclass chain; every request method uses createReqParam, resultJSON and getResult, while only
 * the paged lists read pageSize.
 */
public class WorkplanClient extends BaseClient{
	
    /**
     * 已收、已发、草稿箱类型
     */
	public static final String LIST_TYPE_SENT="00A";	//已发
	/**
	 * These list codes are the same strings as the plan-type codes below (00A is both sent and day
	 * plan), so a code's meaning depends on whether it is passed to getPlanList as list_type or as
	 * plan_type.
	 */
	public static final String LIST_TYPE_DRAFTS="00B";	//草稿
	public static final String LIST_TYPE_UNSEE="00C";	//待阅
	public static final String LIST_TYPE_SEE="00D";		//已阅
	public static final String LIST_TYPE_UNSUB="00E";	//待写
	
	/**
	* 计划类型
	*/
	public static final String WORKPLAN_TYPE_ALL = "00G";		//全部
	/**
	 * Plan-type codes go in plan_type; 00G for all types comes after the six single types 00A to
	 * 00F.
	 */
	public static final String WORKPLAN_TYPE_DAY = "00A";		//日计划
	public static final String WORKPLAN_TYPE_WEEK = "00B";		//周计划
	public static final String WORKPLAN_TYPE_MONTH = "00C";		//月计划
	public static final String WORKPLAN_TYPE_JI = "00D";		//季计划
	public static final String WORKPLAN_TYPE_YEAR = "00E";	//年计划
	public static final String WORKPLAN_TYPE_OTHER = "00F";		//其他项

	/**
	 * 获取计划信息列表
	 * @param list_type
	 * @param sub_type
	 * @param plan_type
	 * @param search_word
	 * @param page_no
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getPlanList(String list_type,String sub_type,String plan_type,String search_word,String page_no) throws Exception{
		// Fields are appended after whatever createReqParam supplies, in the order shown;
		// search_word and page_no go out as given, with no trimming or defaulting here.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("LIST_TYPE", list_type));
		params.add(new BasicNameValuePair("SUB_TYPE", sub_type));
		params.add(new BasicNameValuePair("PLAN_TYPE", plan_type));
		params.add(new BasicNameValuePair("SEARCH_WORD", search_word));
		params.add(new BasicNameValuePair("PAGE_NO", page_no));
		// Page size is not a parameter but the inherited pageSize field, so every paged call from
		// one instance uses the same size.
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		// The raw reply is kept in the shared resultJSON field before conversion, and a later call
		// on the same instance replaces it.
		resultJSON = HttpClient.post("/resources/plan/list", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 获取单个计划信息
	 * @param planID 计划ID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getPlanView(String planID) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PLAN_ID", planID));
		resultJSON = HttpClient.post("/resources/plan/view", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 获取待写计划项
	 * @param planID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getNotWritePlanView(String planID) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		// The ID is sent under RULEINFOM_ID rather than PLAN_ID, and to an /nma/mbe path, unlike
		// the plain plan view.
		params.add(new BasicNameValuePair("RULEINFOM_ID", planID));
		resultJSON = HttpClient.post("/nma/mbe/plan_not_sub_view", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 获取待阅计划信息
	 * @param planID 计划ID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getExaminePlanView(String planID) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PLAN_ID", planID));
		// The request has the same shape as getPlanView, with PLAN_ID only, but it goes to the
		// audit path used for plans awaiting reading.
		resultJSON = HttpClient.post("/resources/plan/audit", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 生成总结报告
	 * @param planID 计划ID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject createReport(String planID) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PLAN_ID", planID));
		resultJSON = HttpClient.post("/resources/plan/create_report", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 添加工作计划
	 * @param plan_id
	 * @param plan_title
	 * @param plan_type
	 * @param state
	 * @param display_time
	 * @param start_time
	 * @param end_time
	 * @param py_ids
	 * @param py_names
	 * @param copy_ids
	 * @param copy_names
	 * @param plan_content
	 * @param plan_detail_list
	 * @param objectId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject addPlan(String plan_id,String plan_title,String plan_type,String state,String display_time,String start_time,String end_time,
			String py_ids,String py_names,String copy_ids,String copy_names,String plan_content,String plan_detail_list,String objectId) throws Exception{
		
		// All fourteen values are sent as strings exactly as passed, including the ID and name
		// lists and plan_detail_list; the caller does any packing of several items into one
		// string.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PLAN_ID", plan_id));
		params.add(new BasicNameValuePair("PLAN_TITLE", plan_title));
		params.add(new BasicNameValuePair("PLAN_TYPE", plan_type));
		params.add(new BasicNameValuePair("STATE", state));
		params.add(new BasicNameValuePair("DISPLAY_TIME", display_time));
		params.add(new BasicNameValuePair("START_TIME", start_time));
		params.add(new BasicNameValuePair("END_TIME", end_time));
		params.add(new BasicNameValuePair("PY_IDS", py_ids));
		params.add(new BasicNameValuePair("PY_NAMES", py_names));
		params.add(new BasicNameValuePair("COPY_IDS", copy_ids));
		params.add(new BasicNameValuePair("COPY_NAMES", copy_names));
        params.add(new BasicNameValuePair("PLAN_CONTENT", plan_content));
		params.add(new BasicNameValuePair("PLAN_DETAIL_LIST", plan_detail_list));
		params.add(new BasicNameValuePair("OBJECT_ID", objectId));
		
		resultJSON = HttpClient.post("/resources/plan/add", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 删除工作计划
	 * @param plan_ids
	 * @return
	 * @throws Exception
	 */
	public ResponseObject delPlan(String plan_ids) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		// plan_ids is one string sent unchanged under PLAN_IDS; no splitting or checking happens
		// here, so the caller does any joining of several IDs.
		params.add(new BasicNameValuePair("PLAN_IDS", plan_ids));
		resultJSON = HttpClient.post("/resources/plan/delete", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 获取工作计划评论
	 * @param plan_id
	 * @param page_no
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getCommentList(String plan_id,String page_no) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PLAN_ID", plan_id));
		params.add(new BasicNameValuePair("PAGE_NO", page_no));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/nma/mbe/plan_comment", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 添加工作计划评论
	 * @param objectId
	 * @param comment_desc
	 * @return
	 * @throws Exception
	 */
	public ResponseObject addComment(String objectId,String comment_desc) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		// The objectId argument is sent as PLAN_ID, the same key getCommentList uses for the plan
		// whose comments it lists.
		params.add(new BasicNameValuePair("PLAN_ID", objectId));
		params.add(new BasicNameValuePair("PLAN_COMMENT_CONTENT", comment_desc));
		resultJSON = HttpClient.post("/nma/mbe/plan_comment_add", params);
		return getResult(resultJSON);
	}
	
	/**
	 * Pages through plans still to be written; only PAGE_NO varies per call, and PAGE_SIZE comes
	 * from the shared pageSize field.
	 */
	public ResponseObject getNotWriteList(String page_no) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PAGE_NO", page_no));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/nma/mbe/plan_not_write", params);
		return getResult(resultJSON);
	}
	
	
	/**
	 * 日计划时间列表
	 * @return
	 */
	public List<Map<String, String>> getDay(){
		// Day plans offer one choice, today, with today's date as key and as both start and end,
		// so the value reads yyyy-MM-dd yyyy-MM-dd with the same date twice.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put(sdf.format(c.getTime()), sdf.format(c.getTime())+" "+sdf.format(c.getTime()));
		list.add(map);
		return list;
	}
	
	/**
	 * 周计划时间数据
	 * @return
	 */
	public List<Map<String, String>> getWeek(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		String dateString;
		String enddateString;
		String startdateString1;
		String enddateString1;
		// 用一个带默认语言（格式化地区）以及时区的日期构造一个番历对象
		Calendar cl = Calendar.getInstance();
		// Each week label takes its year from that week's Saturday, so a week in another year
		// shows that year.
		cl.setTime(new Date());
		// The first day has to be set before DAY_OF_WEEK is moved so that Sunday to Saturday
		// counts as one week; with a Monday-first locale, setting Sunday would pick the Sunday
		// after the current Monday-to-Saturday.
		cl.setFirstDayOfWeek(Calendar.SUNDAY);
		// DAY_OF_WEEK代表周几，将其设置为周日代表第一天
	    cl.set(Calendar.DAY_OF_WEEK, 1);
		// DAY_OF_WEEK 1 is Sunday and 7 is Saturday. Calendar picks which Sunday and Saturday from
		// the week that contains the calendar's date, whose first day is set to Sunday above.
		dateString = sdf.format(cl.getTime());
		startdateString1 = sdf1.format(cl.getTime());
	    cl.set(Calendar.DAY_OF_WEEK, 7);
		enddateString = sdf.format(cl.getTime());
		enddateString1 = sdf1.format(cl.getTime());
		// The label reads year, month, week-of-month, then MM月dd日-MM月dd日, and the value is the two
		// yyyy-MM-dd dates; the month and week number are also read while cl sits on Saturday, so
		// a week spanning two months is filed under the Saturday's month.
		map.put(cl.get(Calendar.YEAR)+"年"+(cl.get(Calendar.MONTH)+1)+"月第"+cl.get(Calendar.WEEK_OF_MONTH)+"周 "+startdateString1+"-"+enddateString1, dateString+" "+enddateString);
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		// cl is on this week's Saturday here, so going back one week lands on last Saturday, and
		// the next two sets give last week's Sunday and Saturday.
		cl.add(Calendar.WEEK_OF_YEAR, -1);
	    cl.set(Calendar.DAY_OF_WEEK, 1);
		dateString = sdf.format(cl.getTime());
		startdateString1 = sdf1.format(cl.getTime());
	    cl.set(Calendar.DAY_OF_WEEK, 7);
		enddateString = sdf.format(cl.getTime());
		enddateString1 = sdf1.format(cl.getTime());
		map1.put(cl.get(Calendar.YEAR)+"年"+(cl.get(Calendar.MONTH)+1)+"月第"+cl.get(Calendar.WEEK_OF_MONTH)+"周 "+startdateString1+"-"+enddateString1, dateString+" "+enddateString);
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		// Going forward one week from last Saturday returns to the current week, so this third
		// entry repeats the first; the two later steps give the next two weeks.
		cl.add(Calendar.WEEK_OF_YEAR, 1);
	    cl.set(Calendar.DAY_OF_WEEK, 1);
		dateString = sdf.format(cl.getTime());
		startdateString1 = sdf1.format(cl.getTime());
	    cl.set(Calendar.DAY_OF_WEEK, 7);
		enddateString = sdf.format(cl.getTime());
		enddateString1 = sdf1.format(cl.getTime());
		map2.put(cl.get(Calendar.YEAR)+"年"+(cl.get(Calendar.MONTH)+1)+"月第"+cl.get(Calendar.WEEK_OF_MONTH)+"周 "+startdateString1+"-"+enddateString1, dateString+" "+enddateString);
		list.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		cl.add(Calendar.WEEK_OF_YEAR, 1);
	    cl.set(Calendar.DAY_OF_WEEK, 1);
		dateString = sdf.format(cl.getTime());
		startdateString1 = sdf1.format(cl.getTime());
	    cl.set(Calendar.DAY_OF_WEEK, 7);
		enddateString = sdf.format(cl.getTime());
		enddateString1 = sdf1.format(cl.getTime());
		map3.put(cl.get(Calendar.YEAR)+"年"+(cl.get(Calendar.MONTH)+1)+"月第"+cl.get(Calendar.WEEK_OF_MONTH)+"周 "+startdateString1+"-"+enddateString1, dateString+" "+enddateString);
		list.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		cl.add(Calendar.WEEK_OF_YEAR, 1);
	    cl.set(Calendar.DAY_OF_WEEK, 1);
		dateString = sdf.format(cl.getTime());
		startdateString1 = sdf1.format(cl.getTime());
	    cl.set(Calendar.DAY_OF_WEEK, 7);
		enddateString = sdf.format(cl.getTime());
		enddateString1 = sdf1.format(cl.getTime());
		map4.put(cl.get(Calendar.YEAR)+"年"+(cl.get(Calendar.MONTH)+1)+"月第"+cl.get(Calendar.WEEK_OF_MONTH)+"周 "+startdateString1+"-"+enddateString1, dateString+" "+enddateString);
		list.add(map4);
		// Result order: current week, previous week, current week again, next week, week after
		// next, as five maps of one entry each.
		return list;
	}
	
	/**
	 * 月计划时间数据
	 * @return
	 */
	public List<Map<String, String>> getMonth(){
		Calendar c = Calendar.getInstance();
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		// The 01 in this pattern is literal text, not a field, so it prints the first day of
		// whatever month c is in.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
		// Moving to the month's last day gives the end date; a 30-day month yields the value
		// yyyy-MM-01 yyyy-MM-30 with that month's year and number.
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		map.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		// c has not moved, so this second entry equals the first, matching the week, quarter and
		// year lists where the current period also leads.
		map1.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		// Adding a month from a last day can land short of the new month's end, for example day 28
		// of a 28-day February becomes day 28 of March, so the day is reset to the month's
		// maximum, 31, before formatting.
		c.add(Calendar.MONTH,1);
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		map2.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		c.add(Calendar.MONTH,1);
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		map3.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map3);
		return list;
	}
	
	/**
	 * 年计划时间数据
	 * @return
	 */
	public List<Map<String, String>> getYear(){
		Calendar c = Calendar.getInstance();
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-01-01");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-12-31");
		// The yyyy-01-01 and yyyy-12-31 patterns take only the year from c, because the month and
		// day digits are literal, so each value spans the whole calendar year.
		map.put(sdf.format(c.getTime()),sdf1.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put(sdf.format(c.getTime()), sdf1.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		// Only the year is used after each add, so a leap-day shift from 29 to 28 February changes
		// nothing; the order is the current year twice, then the next two years.
		c.add(Calendar.YEAR,1);
		map2.put(sdf.format(c.getTime()),sdf1.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		c.add(Calendar.YEAR,1);
		map3.put(sdf.format(c.getTime()),sdf1.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map3);
		return list;
	}
	
	/**
	 * Quarter templates in quarter order, each row a label and then start and end dates joined by
	 * a space; every X is replaced with the year through replaceAll before use, and X appears
	 * nowhere else in the rows.
	 */
	private static String[][] quarter={{"X年第1季度 1月1日 至 3月31日","X-01-01 X-03-31"},
									 {"X年第2季度 4月1日 至 6月30日","X-04-01 X-06-30"},
			                         {"X年第3季度 7月1日 至 9月30日","X-07-01 X-09-30"},
			                         {"X年第4季度 10月1日 至 12月31日","X-10-01 X-12-31"}
	                                };
	
	/**
	 * 季度计划时间数据
	 * @return
	 */
	public List<Map<String, String>> getQuarter(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so cases 0 to 2 are the first quarter and 9 to 11 the
		// last.
		int month = c.get(Calendar.MONTH);
		// Index 0 is last year, 1 this year and 2 next year, which lets the quarter list wrap
		// across a year end.
		int[] years = new int[3];
		years[0]=year-1;
		years[1]=year;
		years[2]=year+1;
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		// Each branch puts the current quarter first, then the previous quarter, the current one
		// and the two after it; for month 1 that gives this year's Q1, last year's Q4, then this
		// year's Q1, Q2 and Q3.
		switch(month){
		case 0 :
		case 1 :
		case 2 : map.put(quarter[0][0].replaceAll("X", years[1]+""),quarter[0][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[3][0].replaceAll("X", years[0]+""),quarter[3][1].replaceAll("X", years[0]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[0][0].replaceAll("X", years[1]+""),quarter[0][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[1][0].replaceAll("X", years[1]+""),quarter[1][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[2][0].replaceAll("X", years[1]+""),quarter[2][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 break;
		case 3 :
		case 4 :
		case 5 : map.put(quarter[1][0].replaceAll("X", years[1]+""),quarter[1][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[0][0].replaceAll("X", years[1]+""),quarter[0][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[1][0].replaceAll("X", years[1]+""),quarter[1][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[2][0].replaceAll("X", years[1]+""),quarter[2][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[3][0].replaceAll("X", years[1]+""),quarter[3][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 break;
		case 6 :
		case 7 :
		case 8 : map.put(quarter[2][0].replaceAll("X", years[1]+""),quarter[2][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[1][0].replaceAll("X", years[1]+""),quarter[1][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[2][0].replaceAll("X", years[1]+""),quarter[2][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 map.put(quarter[3][0].replaceAll("X", years[1]+""),quarter[3][1].replaceAll("X", years[1]+""));
				 list.add(map);
				 map = new HashMap<String, String>();
				 // Only the July-to-September and October-to-December branches reach into next
				 // year through years[2], and only the first branch uses years[0].
				 map.put(quarter[0][0].replaceAll("X", years[2]+""),quarter[0][1].replaceAll("X", years[2]+""));
				 list.add(map);
		         break;
		case 9 :
		case 10 :
		case 11 : map.put(quarter[3][0].replaceAll("X", years[1]+""),quarter[3][1].replaceAll("X", years[1]+""));
				  list.add(map);
				  map = new HashMap<String, String>();
				  map.put(quarter[2][0].replaceAll("X", years[1]+""),quarter[2][1].replaceAll("X", years[1]+""));
				  list.add(map);
				  map = new HashMap<String, String>();
				  map.put(quarter[3][0].replaceAll("X", years[1]+""),quarter[3][1].replaceAll("X", years[1]+""));
				  list.add(map);
				  map = new HashMap<String, String>();
				  map.put(quarter[0][0].replaceAll("X", years[2]+""),quarter[0][1].replaceAll("X", years[2]+""));
				  list.add(map);
				  map = new HashMap<String, String>();
				  map.put(quarter[1][0].replaceAll("X", years[2]+""),quarter[1][1].replaceAll("X", years[2]+""));
				  list.add(map);
		           break;
		}
		// Each case adds five maps, so any month 0 to 11 yields five, and a value outside the
		// cases would give an empty list.
		return list;
	}
	
	
}
