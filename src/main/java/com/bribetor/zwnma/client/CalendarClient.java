/*
 * Synchronises the user's schedule from the server into the shared Cache.calendarList and a local
 * database, and answers month and day views from that cached list without further requests.
 * queryByMonthList and queryByDayList read only the cache that syncCalendar fills; they pre-filter
 * entries by date range, then hand them to calcScheduleByMonth or calcScheduleByDate, which expand
 * REMIND_STATUS 0 as a single date and 1, 2 and 3 as daily, weekly and monthly repeats into
 * concrete dates. The remaining instance methods post single save, delete, detail, agent and
 * leader-week requests and return the reply parsed by getResult.
 */
package com.bribetor.zwnma.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.calendar.CalendarHelper;
import com.bribetor.zwnma.db.CalendarDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class CalendarClient extends BaseClient 
{
	/**
	 * Replaces the cached schedule with the server's SCHEDULE list and mirrors it into the
	 * database; a failed reply is logged and returned unchanged, and any exception is rethrown as
	 * a new Exception carrying the original message.
	 */
	public ResponseObject syncCalendar(Context context) throws Exception
  {
    try
    {
      
    	CalendarDBHelper dbHelper = new CalendarDBHelper(context);
      List<BasicNameValuePair> params = createReqParam();
      
      params.add(new BasicNameValuePair("GET_ALL", "0"));
      
      resultJSON = HttpClient.post("/resources/calendar/list", params);
      resInfo = this.getResult(resultJSON);
      // A success code of 0 is the only case that touches the cache, the database or the agent
      // settings.
      if (resInfo != null && resInfo.getSuccess() == 0)
      {
        List<Map<String,String>> ls = resInfo.getList("SCHEDULE");
        String name = resInfo.getString("AGENT_FLAG");
        // The agent id and CAN_AGENT are set only when AGENT_FLAG is exactly 00Y; nothing here
        // sets CAN_AGENT back to false, so a true value from an earlier sync stays in place.
        if (!TextUtils.isEmpty(name) && name.equals("00Y"))
        {
        	CalendarHelper.AGENT_ID = resInfo.getString("AGENT_ID");
        	CalendarHelper.CAN_AGENT = true;
        }
        // Clearing before refilling makes the cache hold exactly this reply; when SCHEDULE is
        // missing or empty the cache ends up empty.
        Cache.calendarList.clear();
        if (ls != null && ls.size() > 0)
        {
        	for (int j = 0; j < ls.size(); j ++)
        		Cache.calendarList.add(ls.get(j));
        }
        // The database is overwritten from the same cache list, so both stores hold the same
        // entries after a successful sync.
        dbHelper.replaceAll(Cache.calendarList);
        
        return resInfo;
      }
      else
      {
        Log.e("NMA", "同步日程-查询数据出错:"+ resInfo.getMsg());
        return resInfo;
      }
    } catch (Exception e)
    {
    	e.printStackTrace();
    	throw new Exception("同步日程数据出错:" + e.getMessage());
    }
  }
	
	/**
	 * Returns the set of yyyy-MM-dd dates in month (given as yyyy-MM) that have at least one
	 * schedule entry, working from Cache.calendarList alone.
	 */
	public static Set<String> queryByMonthList( String month) throws Exception
	{
		Set<String> set = new HashSet<String>();
		List<Map> ls = new ArrayList<Map>();
		List<Map> list = new ArrayList<Map>();
		List<Map> cacheLs = Cache.calendarList;
		
		// The year and month are split from the yyyy-MM text; dend is the last day of that month
		// as reported by getMaxDayByYearMonth.
		int dd = TimeHelper.getMaxDayByYearMonth(Integer.parseInt(month.split("-")[0]), Integer.parseInt(month.split("-")[1]));
    String dstart = month + "-01";
    String dend = month + "-" + dd;
    
    if (cacheLs != null && cacheLs.size() > 0)
    {
      for (int i = 0; i < cacheLs.size(); i++)
      {
    	Calendar cal = Calendar.getInstance();
        // STARTTIME and ENDTIME must hold at least ten characters, because only their yyyy-MM-dd
        // prefix is compared.
        String startDate = ((String) cacheLs.get(i).get("STARTTIME")).substring(0, 10);
        String endDate = ((String) cacheLs.get(i).get("ENDTIME")).substring(0, 10);
        
        String v = (String) cacheLs.get(i).get("REMIND_STATUS");
        if (v.equals("0"))
        {
        	// A one-off entry is kept only when its start date falls inside the month.
        	if (TimeHelper.compareToDate(startDate, dstart, "yyyy-MM-dd") >= 0 && TimeHelper.compareToDate(startDate, dend, "yyyy-MM-dd")<=0)
        		ls.add(cacheLs.get(i));
        }
        else if (v.equals("1")) //每天
        {
        	// A daily entry is kept when its start-to-end range overlaps the month at all.
        	if (TimeHelper.compareToDate(startDate, dend, "yyyy-MM-dd")<=0 && TimeHelper.compareToDate(endDate, dstart, "yyyy-MM-dd")>=0)
        		ls.add(cacheLs.get(i));
        }
        else if (v.equals("2")) //每周
        {
        	// A weekly entry is kept when its start or end lies inside the month, or when the
        	// range spans the whole month; for March, start 2024-02-26 and end 2024-03-20
        	// qualifies because the end lies inside.
        	if (TimeHelper.compareToDate(startDate, dstart, "yyyy-MM-dd")>=0 && TimeHelper.compareToDate(startDate, dend, "yyyy-MM-dd")<=0 ||
        		TimeHelper.compareToDate(endDate, dstart, "yyyy-MM-dd")>=0 && TimeHelper.compareToDate(endDate, dend, "yyyy-MM-dd")<=0)
        		ls.add(cacheLs.get(i));
        	else if (TimeHelper.compareToDate(startDate, dstart, "yyyy-MM-dd") <0 && TimeHelper.compareToDate(endDate, dend, "yyyy-MM-dd")>0)
        		ls.add(cacheLs.get(i));
        }
        else if (v.equals("3")) //每月
        {
        	// Monthly entries use the same range test as weekly ones; calcScheduleByMonth then
        	// decides which day to mark.
        	if (TimeHelper.compareToDate(startDate, dstart, "yyyy-MM-dd")>=0 && TimeHelper.compareToDate(startDate, dend, "yyyy-MM-dd")<=0 ||
            		TimeHelper.compareToDate(endDate, dstart, "yyyy-MM-dd")>=0 && TimeHelper.compareToDate(endDate, dend, "yyyy-MM-dd")<=0)
            		ls.add(cacheLs.get(i));
        	else if (TimeHelper.compareToDate(startDate, dstart, "yyyy-MM-dd") <0 && TimeHelper.compareToDate(endDate, dend, "yyyy-MM-dd")>0)
        		ls.add(cacheLs.get(i));
        }
      }
    }
    
    // The pre-filtered entries are expanded into the concrete dates of their repeats.
    set = CalendarClient.calcScheduleByMonth(month, ls);
		return set;
	}
	
	/**
	 * Returns the cached entries that occur on date (yyyy-MM-dd), first pre-filtered by time range
	 * and then narrowed by calcScheduleByDate according to each entry's repeat rule.
	 */
	public static List<Map> queryByDayList( String date) throws Exception
	{
		String dend = date + " 23:59:59";
    String dstart = date + " 00:00:00";
    
		List<Map> ls = new ArrayList<Map>();
		List<Map> list = new ArrayList<Map>();
		List<Map> cacheLs = Cache.calendarList;
		ls.clear();
    if (cacheLs != null && cacheLs.size() > 0)
    {
      for (int i = 0; i < cacheLs.size(); i++)
      {
    	String startDate = (String) cacheLs.get(i).get("STARTTIME");
        String endDate = (String) cacheLs.get(i).get("ENDTIME");
        // An entry is kept when its timestamp range overlaps any part of the day, or failing that
        // when its start date is the day itself.
        if (TimeHelper.compareToDate(startDate, dend, "yyyy-MM-dd HH:mm:ss") <=0 && TimeHelper.compareToDate(endDate, dstart, "yyyy-MM-dd HH:mm:ss")>=0)
          	ls.add(cacheLs.get(i));
        else if (TimeHelper.compareToDate(startDate.substring(0,10), date, "yyyy-MM-dd") == 0)
        	ls.add(cacheLs.get(i));
      }
    }
		// The same map objects as in Cache.calendarList are passed on, so keys written by
		// calcScheduleByDate appear in the cache as well.
		ls = CalendarClient.calcScheduleByDate(date, ls);
		return ls;
	}
	/**
	 * 保存日程
	 * @return
	 */
	public ResponseObject save( String calendarId,String content ,String startTime,String endTime,Integer isImport,String remindType,Integer remindTime,String mandatoryId) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("CALENDAR_ID", calendarId));
		params.add(new BasicNameValuePair("CONTENT", content));
		params.add(new BasicNameValuePair("STARTTIME", startTime));
		params.add(new BasicNameValuePair("ENDTIME", endTime));
		params.add(new BasicNameValuePair("IMPORT", String.valueOf(isImport)));
		params.add(new BasicNameValuePair("REMIND_STATUS", remindType));
		params.add(new BasicNameValuePair("REMIND_TIME", String.valueOf(remindTime)));
		params.add(new BasicNameValuePair("USER_ID",  mandatoryId));
		
		resultJSON = HttpClient.post("/resources/calendar/save", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 删除日程
	 * @return
	 */
	public ResponseObject delete( String id) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("CALENDAR_ID", id));
		resultJSON = HttpClient.post("/resources/calendar/delete", params);
		return getResult(resultJSON);
	}
	
	public ResponseObject canAgent( ) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post("/nma/mbe/schedule_agent", params);
		return getResult(resultJSON);
	}
	
	public ResponseObject getAgentUser() throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("AGENT_ID", CalendarHelper.AGENT_ID));
		resultJSON = HttpClient.post("/resources/calendar/agent_list", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 查看日程
	 * @return
	 */
	public ResponseObject getView( String id) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("CALENDAR_ID", id));
		resultJSON = HttpClient.post("/resources/calendar/detail", params);
		return getResult(resultJSON);
	}
	
	/**
	 * Expands each entry into the dates of month it falls on and collects them as yyyy-MM-dd
	 * strings; any exception is logged and the dates found so far are returned.
	 */
	public static Set<String> calcScheduleByMonth( String month, List<Map> ls)
	{
		Set<String> set = new HashSet<String>();
		Date startDate,endDate,tmps,tmpe;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			for (Map m : ls)
			{
			    int step=0;
			    String v = (String) m.get("REMIND_STATUS");
			    String s = (String) m.get("STARTTIME");
			    String e = (String) m.get("ENDTIME");
			    startDate = TimeHelper.convertToDate(s.substring(0,10));
			    endDate = TimeHelper.convertToDate(e.substring(0,10));
			    // The month window always ends at day 31; tmps and tmpe bound which repeat dates
			    // are added.
			    tmps = TimeHelper.convertToDate(month.substring(0,7) + "-01");
			    tmpe = TimeHelper.convertToDate(month.substring(0,7) + "-31");
			    
			    if (v.equals("0"))
			    {
			    	// A one-off entry marks its start date only, and only when the start lies in
			    	// month.
			    	if (s.substring(0,7).equals(month))
			    	{
			    		set.add(s.substring(0, 10));
			    	}
			    }
			    else if (v.equals("3")) //每月提醒
			    {
			    	// When the repeat ends in this month, the start's day of month must not come
			    	// after the end's day; for month 2024-03, start 2024-01-15 and end 2024-03-10,
			    	// day 15 comes after day 10, so nothing is added.
			    	if (month.equals(e.substring(0,7)))
					{
			    		tmps = TimeHelper.convertToDate(month + "-" + s.substring(8,10));
			    		tmpe = TimeHelper.convertToDate(month + "-" + e.substring(8,10));
				    	if (tmps.after(tmpe))
				  			continue;
					}
					// Builds month plus -DD from the start date, for example 2024-03 and start
					// 2024-01-15 give 2024-03-15.
					set.add(month + s.substring(7, 10));
			    	continue;
			    }
			    else if (v.equals("1")) //每天
					step = 1;
			    else if (v.equals("2")) //每周
					step = 7;
				  
			    if (step > 0)
			    {
				    // Walks from the start date to the end date inclusive in steps of one or seven
				    // days, keeping only the dates inside the month window; weekly from 2024-02-26
				    // to 2024-03-20 yields 2024-03-04, 03-11 and 03-18.
				    while (startDate.before(endDate) || startDate.equals(endDate))
				    {
				    	if ((startDate.after(tmps) || startDate.equals(tmps)) &&
				    		(startDate.before(endDate) || startDate.equals(endDate)) &&
				    		(startDate.before(tmpe) || startDate.equals(tmpe)))
				    	{
					    	String sd = formatter.format(startDate);
					    	set.add(sd);
				    	}
				    	
						// The local startDate is advanced while the map's values are left
						// unchanged.
						startDate = addDay(startDate, step);
				    }
			    }
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.d("nma","计算重复日程出错："+ e.getMessage());
		}
		return set;
	}
	
	/**
	 * Returns the entries that occur on date (yyyy-MM-dd) by their repeat rule, tagging each one
	 * with the ring icon; any exception is logged and the entries found so far are returned.
	 */
	public static List<Map> calcScheduleByDate( String date, List<Map> source)
	{
		List<Map> list = new ArrayList<Map>();
		Date startDate,endDate,tmps,tmpe;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			for (Map m : source)
			{
			    int step=0;
			    String v = (String) m.get("REMIND_STATUS");
			    String s = (String) m.get("STARTTIME");
			    String e = (String) m.get("ENDTIME");
			    startDate = TimeHelper.convertToDate(s.substring(0,10));
			    endDate = TimeHelper.convertToDate(e.substring(0,10));
			    tmps = TimeHelper.convertToDate(date.substring(0,7) + "-01");
			    tmpe = TimeHelper.convertToDate(date.substring(0,7) + "-31");
			    
			    if (v.equals("0"))
			    {
			    	if (s.substring(0,10).equals(date))
			    	{
			    		// STARTTIME is written back with its own value and ICON is added to the
			    		// map itself, so the caller's shared map carries the icon afterwards.
			    		m.put("STARTTIME", s);
				    	m.put("ICON", R.drawable.icon_ring);
				    	list.add(m);
			    	}
			    }
			    else if (v.equals("3")) //每月日程
			    {
					// A monthly entry matches on day of month alone; the date range was already
					// checked by the caller's pre-filter.
					if (date.substring(8,10).equals(s.substring(8,10)))
					{
						m.put("STARTTIME", s);
				    	m.put("ICON", R.drawable.icon_ring);
				    	list.add(m);
					}
					continue;
			    }
			    else if (v.equals("1")) //每天
					step = 1;
			    else if (v.equals("2")) //每周
					step = 7;
				  
			    if (step > 0)
			    {
				    while (startDate.before(endDate) || startDate.equals(endDate) )
				    {
				    	if ((startDate.after(tmps) || startDate.equals(tmps)) &&
					    	(startDate.before(endDate) || startDate.equals(endDate)) &&
					    	(startDate.before(tmpe) || startDate.equals(tmpe)))
					    	{
					    		String sd = formatter.format(startDate);
					          	if (sd.equals(date))
					          	{
					          		m.put("STARTTIME", s);
							    	m.put("ICON", R.drawable.icon_ring);
							    	list.add(m);
							    	// Stopping at the first matching step adds each entry to the
							    	// list at most once.
							    	break;
					          	}
					    	}
				    	startDate = addDay(startDate, step);
				    }
			    }
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.d("nma","计算重复日程出错："+ e.getMessage());
		}
		return list;
	}
	
	/**
	 * Calendar.add rolls over month and year ends, for example 2024-01-29 plus 7 days gives
	 * 2024-02-05.
	 */
	private static Date addDay(Date source, int day)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(source);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}
	
	/**
	 * Returns the entries whose CONTENT contains searchKey as a case-sensitive substring, in list
	 * order; every entry must have non-null CONTENT.
	 */
	public static List<Map> searchByKeyWord( String searchKey, List<Map> list)
	{
		List<Map> ls = new ArrayList<Map>();
		for(int i = 0; i < list.size(); i++)
		{
			String s = (String)list.get(i).get("CONTENT");
			if(s.indexOf(searchKey) >= 0)
			{
				ls.add(list.get(i));
				// The icon is written to the original map, so the matching entry in list gains the
				// ICON key as well.
				list.get(i).put("ICON", R.drawable.icon_ring);
			}
		}
		
		return ls;
	}
	
	public ResponseObject getLeaderCalendarList(String day ,  String orgid ) throws Exception
    {
	    List<BasicNameValuePair> params = createReqParam();
	    // Only DAY is added to the common parameters before posting to the week-list endpoint.
	    params.add(new BasicNameValuePair("DAY", day));
	    resultJSON = HttpClient.post("/resources/calendar/week_list", params);
	    return getResult(resultJSON);
    }
}
