/*
 * Builds report requests and date-range choices for a reporting client. Each request method starts
 * from the list createReqParam returns and appends its own named fields. It posts them to a fixed
 * server path through HttpClient.post, stores the raw reply in the inherited resultJSON field and
 * returns what getResult makes of it, so resultJSON holds the reply of the most recent request
 * that returned. The getDay, getWeek, getMonth, getYear and getQuarter helpers make no request:
 * they read the current date and return lists of one-entry maps, each keyed by a display label
 * with the start and end date joined by a space as its value. Apart from getDay, every such list
 * opens with the current period, followed by a run of nearby periods.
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
 * Inherits createReqParam, pageSize, resultJSON and getResult from BaseClient, and every request
 * method below depends on them.
 */
public class ReportClient extends BaseClient{
	/** 周期简单汇报 **/
	//获取已发汇报
	public static final String LIST_TYPE_SENT = "00A";
	//获取草稿箱
	public static final String LIST_TYPE_DRAFTS = "00B";
	//获取接收汇报（未读）
	public static final String LIST_TYPE_UNSEE = "00C";
	//获取接收汇报（已读）
	public static final String LIST_TYPE_SEE = "00D";
	public static final String LIST_TYPE_UNSUB = "00E";
	//周期性汇报
	public static final String REPORT_TYPE_DAY = "0";
	public static final String REPORT_TYPE_WEEK = "1";
	public static final String REPORT_TYPE_MONTH = "2";
	public static final String REPORT_TYPE_JI = "3";
	public static final String REPORT_TYPE_YEAR = "4";
	public static final String REPORT_TYPE_OTHER = "5";
	public static final String REPORT_TYPE_ALL = "6";
	//季度
	private static String[][] quarter = {{"X年第1季度 1月1日 至 3月31日","X-01-01 X-03-31"},{"X年第2季度 4月1日 至 6月30日","X-04-01 X-06-30"},{"X年第3季度 7月1日 至 9月30日","X-07-01 X-09-30"},{"X年第4季度 10月1日 至 12月31日","X-10-01 X-12-31"}};
	/**
	 * 获取汇报列表
	 * **/
	public ResponseObject getReportList(String LIST_TYPE,String SUB_TYPE,String REPORT_TYPE,String SEARCH_WORD,String PAGE_NO) throws Exception{
		// Each argument goes out under its own upper-case name as the parameter key. PAGE_SIZE is
		// not a caller argument but the inherited pageSize field, so the caller controls only
		// which page is fetched.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("LIST_TYPE", LIST_TYPE));
		params.add(new BasicNameValuePair("SUB_TYPE", SUB_TYPE));
		params.add(new BasicNameValuePair("REPORT_TYPE", REPORT_TYPE));
		params.add(new BasicNameValuePair("SEARCH_WORD", SEARCH_WORD));
		params.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		// Assigning the shared resultJSON before parsing means a later call on the same instance
		// replaces this reply.
		resultJSON = HttpClient.post("/resources/report/report_list", params);
		return getResult(resultJSON);
	}
	
	/** 
	 * 获取汇报详情
	 * **/
	public ResponseObject getReportView(String REPORT_ID) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		// Posts under /resources/report, like the list, add, delete and check calls.
		resultJSON = HttpClient.post("/resources/report/report_view", params);
		return getResult(resultJSON);
	}
	

	/**
	 * 获取未提交汇报详情
	 * **/
	public ResponseObject getNotWriteReportView(String RULEINFOM_ID) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("RULEINFOM_ID", RULEINFOM_ID));
		// This call and the comment and not-written calls post under /nma/mbe instead. This one
		// keys on RULEINFOM_ID rather than REPORT_ID.
		resultJSON = HttpClient.post("/nma/mbe/report_not_sub_view", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 新增简单汇报
	 * **/
	public ResponseObject addReport(String REPORT_ID,String REPORT_TITLE,String REPORT_TYPE,String STATE,
			String DISPLAY_TIME,String START_TIME,String END_TIME,String PY_IDS,String PY_NAMES,String COPY_IDS,String COPY_NAMES,
			String REPORT_CONTENT,String REPORT_DETAIL_LIST,String OBJECT_ID) throws Exception{
		// All fourteen values are appended in argument order exactly as passed, including
		// REPORT_ID. Nothing here checks or converts them, so the time strings and the id and name
		// lists must already be in the form the server expects.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		params.add(new BasicNameValuePair("REPORT_TITLE", REPORT_TITLE));
		params.add(new BasicNameValuePair("REPORT_TYPE", REPORT_TYPE));
		params.add(new BasicNameValuePair("STATE", STATE));
		params.add(new BasicNameValuePair("DISPLAY_TIME", DISPLAY_TIME));
		params.add(new BasicNameValuePair("START_TIME", START_TIME));
		params.add(new BasicNameValuePair("END_TIME", END_TIME));
		params.add(new BasicNameValuePair("PY_IDS", PY_IDS));
		params.add(new BasicNameValuePair("PY_NAMES", PY_NAMES));
		params.add(new BasicNameValuePair("COPY_IDS", COPY_IDS));
		params.add(new BasicNameValuePair("COPY_NAMES", COPY_NAMES));
		params.add(new BasicNameValuePair("REPORT_CONTENT", REPORT_CONTENT));
		params.add(new BasicNameValuePair("REPORT_DETAIL_LIST", REPORT_DETAIL_LIST));
		params.add(new BasicNameValuePair("OBJECT_ID", OBJECT_ID));
		resultJSON = HttpClient.post("/resources/report/add", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 删除简单汇报
	 * **/
	public ResponseObject delReport(String REPORT_IDS) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		// REPORT_IDS travels as a single parameter value.
		params.add(new BasicNameValuePair("REPORT_IDS", REPORT_IDS));
		resultJSON = HttpClient.post("/resources/report/report_del", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 未审阅人
	 * **/
	public ResponseObject getNotExamineList(String REPORT_ID) throws Exception{
		// Sends only REPORT_ID and posts to the report_check path.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		resultJSON = HttpClient.post("/resources/report/report_check", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 获取评论列表
	 * **/
	public ResponseObject getCommentList(String REPORT_ID,String PAGE_NO) throws Exception{
		// Pages the same way as getReportList, with the caller's PAGE_NO and the inherited
		// pageSize.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		params.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/nma/mbe/report_comment", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 评论
	 * **/
	public ResponseObject addComment(String REPORT_ID,String REPORT_COMMENT_CONTENT) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		params.add(new BasicNameValuePair("REPORT_COMMENT_CONTENT", REPORT_COMMENT_CONTENT));
		resultJSON = HttpClient.post("/nma/mbe/report_comment_add", params);
		return getResult(resultJSON);
	}

	/**
	 * 未提交汇报列表
	 * **/
	public ResponseObject getNotWriteList(String PAGE_NO) throws Exception{
		// Takes only a page number, with no report or rule id to narrow the list.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/nma/mbe/report_not_write", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 日
	 * **/
	public List<Map<String,String>> getDay(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		Map<String,String> map = new HashMap<String,String>();
		// The same instant is formatted three times, so the key and both halves of the value are
		// today's yyyy-MM-dd. The start and end of the range are therefore equal.
		map.put(sdf.format(c.getTime()), sdf.format(c.getTime())+" "+sdf.format(c.getTime()));
		list.add(map);
		
		return list;
	}
	
	/**
	 * 周
	 * **/
	public List<Map<String,String>> getWeek(){
		// Returns five entries, each a Sunday-to-Saturday range: the current week first, then last
		// week, this week again, next week and the week after.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		// sdf1 yields the short month-and-day form, used only inside the label.
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");//设置日期格式
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		//当前周
		Map<String,String> map = new HashMap<String,String>();
		
		c.setTime(new Date());
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// Setting DAY_OF_WEEK moves within the calendar's current week, whose first day is set to
		// Sunday above, so each week spans Sunday to Saturday.
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//获取本周日的日期
		
		String start = sdf.format(c.getTime());
		String startS = sdf1.format(c.getTime());
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);//获取本周六的日期
		String end = sdf.format(c.getTime());

		String endS = sdf1.format(c.getTime());
		// The label's year, month and week-of-month are read after the calendar has moved to
		// Saturday. A week that starts in one month and ends in the next is therefore labelled
		// with the later month.
		map.put(c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月"+"第"+c.get(Calendar.WEEK_OF_MONTH)+"周 "+startS+"-"+endS, start+" "+end);
		list.add(map);
		
		//上周
		Map<String,String> map1 = new HashMap<String,String>();
		
		// Steps back from this Saturday to last Saturday. The following set then snaps to that
		// week's Sunday, so the range still runs Sunday to Saturday.
		c.add(Calendar.WEEK_OF_YEAR, -1);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//获取上周日的日期
		
		start = sdf.format(c.getTime());
		startS = sdf1.format(c.getTime());
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);//获取上周六的日期
		
		end = sdf.format(c.getTime());
		endS = sdf1.format(c.getTime());
		map1.put(c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月"+"第"+c.get(Calendar.WEEK_OF_MONTH)+"周 "+startS+"-"+endS, start+" "+end);
		list.add(map1);
		
		//本周
		Map<String,String> map2 = new HashMap<String,String>();
		
		// Steps forward one week from last Saturday, which lands back in the current week; that is
		// why this entry repeats the first one.
		c.add(Calendar.WEEK_OF_YEAR, 1);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//获取本周日的日期
		
		start = sdf.format(c.getTime());
		startS = sdf1.format(c.getTime());
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);//获取本周六的日期
		
		end = sdf.format(c.getTime());
		endS = sdf1.format(c.getTime());
		map2.put(c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月"+"第"+c.get(Calendar.WEEK_OF_MONTH)+"周 "+startS+"-"+endS, start+" "+end);
		list.add(map2);
		
		//下周
		Map<String,String> map3 = new HashMap<String,String>();
		
		// Each further +1 advances from the Saturday set just before, giving next week here and
		// the week after at the next step.
		c.add(Calendar.WEEK_OF_YEAR, 1);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//获取下周日的日期
		
		start = sdf.format(c.getTime());
		startS = sdf1.format(c.getTime());
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);//获取下周六的日期
		
		end = sdf.format(c.getTime());
		endS = sdf1.format(c.getTime());
		map3.put(c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月"+"第"+c.get(Calendar.WEEK_OF_MONTH)+"周 "+startS+"-"+endS, start+" "+end);
		list.add(map3);
		
		//下下周
		Map<String,String> map4 = new HashMap<String,String>();
		
		c.add(Calendar.WEEK_OF_YEAR, 1);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//获取下下周日的日期
		
		start = sdf.format(c.getTime());
		startS = sdf1.format(c.getTime());
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);//获取下下周六的日期
		
		end = sdf.format(c.getTime());
		endS = sdf1.format(c.getTime());
		map4.put(c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月"+"第"+c.get(Calendar.WEEK_OF_MONTH)+"周 "+startS+"-"+endS, start+" "+end);
		list.add(map4);
		
		return list;
	}
	
	/**
	 * 月
	 * **/
	public List<Map<String,String>> getMonth(){
		Calendar c = Calendar.getInstance();
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		Map<String,String> map = new HashMap<String,String>();
		
		// The -01 in this pattern contains no pattern letters, so it prints literally and always
		// gives the first day of whatever month the calendar holds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01"); 
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
		
		//本月
		c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The calendar has just been moved to the month's last day, so the value reads
		// first-of-month to last-of-month. For a 30-day month, for example, the value ends on the
		// 30th.
		map.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map);
		
		
		// A second copy of the current month follows, so the list runs current, current, next,
		// month after next.
		Map<String,String> map0 = new HashMap<String,String>();
		//本月
		map0.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map0);
		
		Map<String,String> map1 = new HashMap<String,String>();
		//下月
		c.add(Calendar.MONTH, +1);
		// The maximum must be taken again after the add, because adding a month keeps the day
		// number wherever it can. From a 28th-of-February end the add lands on the 28th of March,
		// and this line moves it to the 31st; from a 31st of January the add clamps to February's
		// last day.
		c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
		map1.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map1);
		
		Map<String,String> map2 = new HashMap<String,String>();
		//下下月
		c.add(Calendar.MONTH, +1);
		c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Built the same way one month further on.
		map2.put(sdf1.format(c.getTime()), sdf.format(c.getTime())+" "+sdf2.format(c.getTime()));
		list.add(map2);
		
		return list;
	}
	
	/**
	 * 年
	 * **/
	public List<Map<String,String>> getYear(){
		Calendar c = Calendar.getInstance();
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		Map<String,String> map = new HashMap<String,String>();
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年");
		// Only the yyyy part comes from the calendar, since both range patterns carry month and
		// day as literals. The range is therefore always 1 January to 31 December of that year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-01-01"); 
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-12-31");
		
		//本年
		map.put(sdf2.format(c.getTime()), sdf.format(c.getTime())+" "+sdf1.format(c.getTime()));
		list.add(map);
		
		
		// As in getMonth, the current year appears twice, before next year and the one after.
		Map<String,String> map1 = new HashMap<String,String>();
		//本年
		map1.put(sdf2.format(c.getTime()), sdf.format(c.getTime())+" "+sdf1.format(c.getTime()));
		list.add(map1);
		
		Map<String,String> map2 = new HashMap<String,String>();
		//下年
		c.add(Calendar.YEAR, +1);
		// add changes the calendar's own date, so the following add builds on this one and gives
		// two years ahead.
		map2.put(sdf2.format(c.getTime()), sdf.format(c.getTime())+" "+sdf1.format(c.getTime()));
		list.add(map2);
		
		Map<String,String> map3 = new HashMap<String,String>();
		//下下年
		c.add(Calendar.YEAR, +1);
		map3.put(sdf2.format(c.getTime()), sdf.format(c.getTime())+" "+sdf1.format(c.getTime()));
		list.add(map3);
		
		return list;
	}
	
	/**
	 * 季度
	 * **/
	public List<Map<String,String>> getQuarter(){
		// Each entry comes from the static quarter table: element 0 is a label template and
		// element 1 a start-end template. replaceAll swaps every X for a year, so with year Y the
		// template quarter[1][1] becomes Y-04-01 Y-06-30.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0 for January to 11 for December. The four three-case groups
		// below each cover one quarter of that range.
		int month = c.get(Calendar.MONTH);
		// Indexes 0, 1 and 2 hold the previous, current and next year. They are used when the
		// surrounding quarters cross a year boundary.
		int[] years = {year-1,year,year+1};
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		Map<String,String> map = new HashMap<String,String>();
		// Each branch adds five maps: the current quarter first, then the quarter before it, the
		// current one again and the two after it.
		switch(month){
		case 0:
		case 1:
		case 2:
			map.put(quarter[0][0].replaceAll("X", years[1]+""), quarter[0][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			// From January to March the quarter before is Q4 of last year, so it takes years[0].
			map.put(quarter[3][0].replaceAll("X", years[0]+""), quarter[3][1].replaceAll("X", years[0]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[0][0].replaceAll("X", years[1]+""), quarter[0][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			break;
		case 3:
		case 4:
		case 5:
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[0][0].replaceAll("X", years[1]+""), quarter[0][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			break;
		case 6:
		case 7:
		case 8:
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			// From July to September the second quarter ahead wraps to Q1 of next year, so it
			// takes years[2].
			map.put(quarter[0][0].replaceAll("X", years[2]+""), quarter[0][1].replaceAll("X", years[2]+""));
			list.add(map);
			
			break;
		case 9:
		case 10:
		case 11:
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			// From October to December both quarters ahead fall in next year, as Q1 and Q2.
			map.put(quarter[0][0].replaceAll("X", years[2]+""), quarter[0][1].replaceAll("X", years[2]+""));
			list.add(map);
			
			map = new HashMap<String,String>();
			map.put(quarter[1][0].replaceAll("X", years[2]+""), quarter[1][1].replaceAll("X", years[2]+""));
			list.add(map);
			break;
		}
		
		return list;
	}
}
