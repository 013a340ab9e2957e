/*
 * Builds a home screen fragment with three areas: a fixed grid of navigation entries, a short list
 * of the latest bulletins, and a two-slot party column with cover images. onCreateView inflates a
 * phone or pad layout based on Cache.ISPAD, binds the views and starts two background tasks.
 * getBulletinData fills the list through the shared static HomeClient. NoticListAsy fetches the
 * first page of notices for Cache.partyTypeId, downloads up to two covers off the UI thread and
 * fills the slots. Row and cover clicks open NoticeViewActivity using the data that these tasks
 * stored in assistList or in the image tags.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.navigation.Navigation;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.R;
import com.bribetor.zwnma.activity.contact.ConDeptFragment;
import com.bribetor.zwnma.activity.ecp.ECPInstructionActivity;
import com.bribetor.zwnma.activity.info.DocumentManagerActivity;
import com.bribetor.zwnma.activity.mail.MailListActivity;
import com.bribetor.zwnma.activity.meeting.MeetingListActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.adapter.ZwAssistGridAdapter;
import com.bribetor.zwnma.adapter.ZwAssistListAdapter;
import com.bribetor.zwnma.client.HomeClient;
import com.bribetor.zwnma.client.NoticeClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZwAssistFragment extends Fragment{
	
    /**
     * Request code used only when a list row opens a notice with startActivityForResult.
     */
    private static final int NOTICE_VIEW = 1110;
    
	private GridView officeGridView ;
	private ListView assistListView;
	
	private ZwAssistGridAdapter zwAssistGridAdapter;
	private ZwAssistListAdapter zwAssistListAdapter;
	
	private ConDeptFragment deptFragment;
	
	private NoticeClient noticeClient;
	
	private ImageView partyImgView1;
	private ImageView partyImgView2;
	
	private TextView partyTitle1;
	private TextView partyTitle2;
	
	
	private ZwMainFragment zwMainFragment;
	
	/**
	 * Bulletin rows from the party-column response, assigned in NoticListAsy.onPostExecute.
	 */
	List<Map<String,String>> partList;
	
	
	/**
	 * Static, so a single HomeClient is shared by every instance of this fragment.
	 */
	private static HomeClient client = new HomeClient();
	
    /**
     * Full row list under the latest-bulletin key; row clicks index into this list by position,
     * and since at most its first three rows are shown, positions 0 to 2 map to the same rows.
     */
    private List<Map<String,Object>> assistList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Pan mode stops the host window from resizing when the soft keyboard opens; it is set on
		// the activity's window before super.onCreate.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Both layouts must provide every id looked up below, because the listener setup calls
		// methods on the found views directly.
		if(!Cache.ISPAD){
            view = inflater.inflate(R.layout.zw_assist_phone_fragment, null);
        }else{
            view = inflater.inflate(R.layout.zw_assist_fragment, null);
        }
		assistListView = (ListView)view.findViewById(R.id.work_listview);
		officeGridView = (GridView) view.findViewById(R.id.office_grid) ;
		// A transparent selector hides the default highlight when a grid cell is tapped.
		officeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		officeGridView.setOnItemClickListener( new AssistGridViewListener());
		assistListView.setOnItemClickListener(new AssistListViewListener());
		// 党建专栏
		partyImgView1 = (ImageView) view.findViewById(R.id.party_view_1);
		partyImgView2 = (ImageView) view.findViewById(R.id.party_view_2);
		partyTitle1 = (TextView) view.findViewById(R.id.party_title_1);
		partyTitle2 = (TextView) view.findViewById(R.id.party_title_2);
		// Listeners are attached before any data arrives; the list and the party slots stay empty
		// until the tasks finish. getBulletinData shows a progress dialog from onPreExecute, so
		// the fragment must already have an activity here.
		new getBulletinData().execute();
		// An empty title and page 1 request the first page of party notices for the configured
		// type id.
		new NoticListAsy(Cache.partyTypeId,"",1).execute();
		initOffice();
		return view;
	}
	
	/**
	 * 创建List
	 * @return
	 */
	public List<Navigation> createList(){
		// names and types are parallel arrays: index i pairs a label with the type key that the
		// grid listener matches on. The loop runs to names.length, so a shorter types array would
		// throw ArrayIndexOutOfBoundsException.
		String[] names ={"通讯录","内部邮件","文档管理","党建专栏","公告","会议管理","电话会议","更多应用","应用中心"};
		String[] types ={"addressList","internalMail","documentManagement","construction","notice","meeting","teleconference","more","app"};
		List<Navigation> list = new ArrayList<Navigation>();
		for(int i=0;i<names.length;i++){
		    Navigation navigation =  new Navigation();
			navigation.setName(names[i]);
			navigation.setType(types[i]);
			list.add(navigation);
		}
		return list;
	}
	
	/**
	 * Builds the navigation entries and binds them to the grid; onCreateView calls it once.
	 */
	public void initOffice(){
	    List<Navigation> list = createList();
		zwAssistGridAdapter = new ZwAssistGridAdapter(getActivity(),list);
		officeGridView.setAdapter(zwAssistGridAdapter);
	}
	
	/**
	 * Dispatches on the tapped entry's type string. "addressList" and "more" replace the content
	 * of nma_main_linearLayout in place, and "app" casts the host activity to MainFragment. The
	 * other matched types start an activity by explicit class, and an unmatched type does nothing.
	 */
	class AssistGridViewListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			Intent intent = new Intent();
			Navigation navigation =(Navigation)parent.getItemAtPosition(position);
			if (navigation.getType().equals("addressList")) {
				deptFragment = new ConDeptFragment();
				getFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, deptFragment).commit();
			}  else if (navigation.getType().equals("internalMail")) {
				intent.setClass(getActivity(), MailListActivity.class);
				startActivity(intent);

			}  else if (navigation.getType().equals("documentManagement")) {
				intent.setClass(getActivity(), DocumentManagerActivity.class);
				startActivity(intent);

			}  else if (navigation.getType().equals("construction")) {
				intent.setClass(getActivity(), PartConstructionActivity.class);
				startActivity(intent);

			} else if(navigation.getType().equals("notice")){ // 公告
			    intent.setClass(getActivity(), ZwNoticeMainActivity.class);
                startActivity(intent);
            }else if(navigation.getType().equals("teleconference")){
                intent.setClass(getActivity(), ECPInstructionActivity.class);
                startActivity(intent);
            }else if (navigation.getType().equals("meeting")) {
                intent.setClass(getActivity(), MeetingListActivity.class);
                startActivity(intent);
            }else if (navigation.getType().equals("more")) { // 模块菜单（登录返回的 MENUS_RIGHT）
                getFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, new RightFragmentActivity()).commit();
            }else if (navigation.getType().equals("app")) { // 应用中心
                ((MainFragment) getActivity()).showAppFragment();
            } 
			
		}
		
	}
	
	/**
	 * 返回一个Bitmap对象，参数Url为URL连接
	 * @param url
	 * @return
	 */
	public Bitmap returnBitMap(String url){
	    // Blocking HTTP request whose body is decoded into a Bitmap, so it must run off the main
	    // thread, as it does in NoticListAsy. It returns null for a malformed URL, for an IO
	    // failure, or for a body BitmapFactory cannot decode.
	    URL myFileUrl = null;
	    Bitmap bitmap = null;
	    try {
	        myFileUrl = new URL(url);
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    }
	    HttpURLConnection conn = null;
	    InputStream is = null;
	    try {
	        conn = (HttpURLConnection)myFileUrl.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // The stream and the connection are released in finally whether or not decoding
	        // succeeded.
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (conn != null) conn.disconnect();
	    }
	    return bitmap;
	}
	
	/**
	 * 切换到主页面
	 */
	View.OnClickListener mainLayoutListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			zwMainFragment =  new ZwMainFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.nma_main_linearLayout, zwMainFragment)
					.commit();
		}
	};
	
	/**
	 * 党建专栏点击弹出
	 */
	public View.OnClickListener partyImgView1Listener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The tag is the bulletin map that NoticListAsy stored when it bound this slot. The
			// listener is attached in the same step, so a tap before the data loads does nothing.
			Map<String,String> map= (Map<String,String>) partyImgView1.getTag();
			String noticeId = (String)map.get("BULLETIN_ID");
			Intent intent = new Intent(ZwAssistFragment.this.getActivity(),NoticeViewActivity.class);
			intent.putExtra("NOTICEID", noticeId);
			// The regex strips a parenthesised single digit, so "Meeting(3)" becomes "Meeting",
			// while "(12)" is left as is because \d matches one digit.
			intent.putExtra("TITLENAME", map.get("BULLETIN_TITLE").replaceAll("\\(\\d\\)", ""));
			// COUNT is fixed at "0" for cover taps, while list rows pass their attach value.
			intent.putExtra("COUNT", "0");
			intent.putExtra("state", map.get("BULLETIN_STATE"));
			ZwAssistFragment.this.getActivity().startActivity(intent);
		}
		
	};
	
	public View.OnClickListener partyImgView2Listener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// Same flow as slot 1, but it reads the second bulletin's map from this view's tag.
			Map<String,String> map= (Map<String,String>) partyImgView2.getTag();
			String noticeId = (String)map.get("BULLETIN_ID");
			Intent intent = new Intent(ZwAssistFragment.this.getActivity(),NoticeViewActivity.class);
			intent.putExtra("NOTICEID", noticeId);
			intent.putExtra("TITLENAME", map.get("BULLETIN_TITLE").replaceAll("\\(\\d\\)", ""));
			intent.putExtra("COUNT", "0");
			intent.putExtra("state", map.get("BULLETIN_STATE"));
			ZwAssistFragment.this.getActivity().startActivity(intent);
		}
		
	};
	
	/**
	 * Loads the party column in two steps. doInBackground fetches the notices and downloads the
	 * covers for the first two rows. onPostExecute then binds titles, images, tags and click
	 * listeners on the UI thread.
	 */
	private class NoticListAsy extends AsyncTask<String,Integer,Boolean>{

        private String typeId;
        private String title;
        /**
         * Response handed from the background step to onPostExecute.
         */
        private ResponseObject resInfos;
        private int pageNum;
        /**
         * Decoded covers for rows 0 and 1. Each stays null when its row is absent, when its
         * COVER_URL is empty, or when the download fails.
         */
        private Bitmap cover1;
        private Bitmap cover2;
        
        
        public NoticListAsy(String typeId, String title,  int pageNum) {
            super();
            this.typeId = typeId;
            this.title = title;
             
            this.pageNum = pageNum;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
               
                // Each run creates a new NoticeClient and stores it in the fragment field.
                noticeClient = new NoticeClient();
                
                // The page is passed as the literal "1", so the pageNum field does not affect the
                // request.
                resInfos = noticeClient.getNoticeList(typeId, title, "1");
                // A getSuccess() value of 0 is treated as success here and in onPostExecute.
                if(resInfos!=null && resInfos.getSuccess()==0){
                    List<Map<String,String>> list = resInfos.getList("BULLETIN_LIST");
                    if(list != null && list.size()>=1){
                        String url1 = list.get(0).get("COVER_URL");
                        if(url1 != null && !url1.equals("")) cover1 = returnBitMap(url1);
                    }
                    if(list != null && list.size()>=2){
                        String url2 = list.get(1).get("COVER_URL");
                        if(url2 != null && !url2.equals("")) cover2 = returnBitMap(url2);
                    }
                }
                        
                // Returns true even when the response failed or held no list; onPostExecute
                // rechecks resInfos before binding anything.
                return true;
                
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
	
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
            if(result && resInfos!=null && resInfos.getSuccess()==0){
                partList = resInfos.getList("BULLETIN_LIST");
                // With two or more rows both slots are filled, with exactly one only slot 1 is
                // filled, and with zero rows both slots stay as they were.
                if(partList.size()>=2){
                    Map<String,String> map1 = partList.get(0);
                    Map<String,String> map2 = partList.get(1);
                    // 取到COVER_URL,对应为封面地址
                    String imgurl1 = map1.get("COVER_URL");
                    String imgurl2 = map2.get("COVER_URL");
                    // 取到封面标题
                    String title1 = map1.get("BULLETIN_TITLE");
                    String title2 = map2.get("BULLETIN_TITLE");
                    // 若连接不为空，将后台请求返回的Bitmap对象作为参数赋给 ImageView.setImageBitmap()
                    if(imgurl1 != null && !(imgurl1.equals(""))){
                        partyImgView1.setImageBitmap(cover1);
                    }
                    // On a phone, a title over 4 characters becomes its first 4 plus "...", so a
                    // 10-character title shows as 7. On a pad, a title over 14 becomes its first
                    // 11 plus "...", so a 15-character title shows as 14. A null title throws, and
                    // the catch below then skips the remaining bindings.
                    if(!Cache.ISPAD){
                    	if(title1.length()>4){
                        	title1=title1.substring(0,4)+"...";
                        }
                        if(title2.length()>4){
                        	title2=title2.substring(0,4)+"...";
                        }
                    }else{
	                    if(title1.length()>14){
				    		title1=title1.substring(0,11)+"...";
				    	}
				    	if(title2.length()>14){
				    		title2=title2.substring(0,11)+"...";
				    	}
                    }
                    // The tag and the listener are set together, so a click handler only runs once
                    // the map it casts is present.
                    partyImgView1.setTag(map1);
                    partyImgView1.setOnClickListener(partyImgView1Listener);
                    partyTitle1.setText(title1);
                    partyTitle2.setText(title2);
                    if(imgurl2 != null && !(imgurl2.equals(""))){
                        partyImgView2.setImageBitmap(cover2);
                    }
                    partyImgView2.setTag(map2);
                    partyImgView2.setOnClickListener(partyImgView2Listener);
                }else if(partList.size()==1){
                   //只有一个时显示
                   Map<String,String> map1 = partList.get(0);
                   String imgurl1 = (String)map1.get("COVER_URL");
                   String title1 =(String)map1.get("BULLETIN_TITLE");//封面标题
                   if(imgurl1 != null && !(imgurl1.equals(""))){
                       partyImgView1.setImageBitmap(cover1);
                   }
                   if(!Cache.ISPAD){
                   	if(title1.length()>4){
                       	title1=title1.substring(0,4)+"...";
                       }
                   }else{
	                    if(title1.length()>14){
				    		title1=title1.substring(0,11)+"...";
				    	}
                   }
                   partyImgView1.setTag(map1);
                   partyImgView1.setOnClickListener(partyImgView1Listener);
                   partyTitle1.setText(title1);
                }
            }
            }catch(Exception e){
                // Any exception during binding is logged, and the slots keep whatever was set
                // before it.
                e.printStackTrace();
            }
        }

    }
	
	 /**
     * 获取首页公告数据
     *
     */
    private class getBulletinData extends AsyncTask<String,Integer,Boolean>{
        /**
         * Modal dialog shown in onPreExecute and dismissed in the finally of onPostExecute on both
         * success and failure.
         */
        private CustomProgressDialog progressDialog;
        private ResponseObject resInfo;
        /**
         * Set only when the request throws; the failure toast shows it ahead of the server's
         * message.
         */
        String msg;

        @Override
        protected void onPreExecute() {
        	progressDialog = CustomProgressDialog.show(getActivity(), "", "正在获取数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
            	// Fetches bulletin content through the shared static client; a response that is
            	// null or has a non-zero success code yields false with msg left unset.
            	resInfo = client.getListByType("bulletin", "");
                if(resInfo!=null && resInfo.getSuccess()==0){
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "数据获取失败!";
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(result){
                    // MODULECONTENT is a list of maps; the first map holding the latest-bulletin
                    // key supplies assistList, and the loop stops there.
                    List <Map <String, List <Map <String , Object>>>> tempList = resInfo.getList2("MODULECONTENT");
                    for (int i=0;i<tempList.size();i++){
                    	Map <String, List <Map <String , Object>>> tempMap= tempList.get(i);
                    	if(tempMap.containsKey("最新公告")){
                    		assistList=tempMap.get("最新公告");
                    		break;
                    	}
                    }
                    // When no map has that key, assistList keeps its previous value, which is null
                    // on the first load, and the list is left unbound.
                    if(assistList != null){
                    	// 最多显示前3条
                    	if(assistList.size()>3){
                    		// With more than three rows, only the first three are copied for the
                    		// adapter, so 5 rows show rows 0 to 2. The return skips the full-list
                    		// binding, and finally still dismisses the dialog.
                    		List<Map<String , Object>> assistTemp = new ArrayList<Map<String,Object>>();
                    		for(int i=0;i<3;i++){
                    			assistTemp.add(assistList.get(i));
                    		}
                    		zwAssistListAdapter = new ZwAssistListAdapter(getActivity(),assistTemp);
                    		assistListView.setAdapter(zwAssistListAdapter);
                    		return;
                    	}
                    	zwAssistListAdapter = new ZwAssistListAdapter(getActivity(),assistList);
                    	assistListView.setAdapter(zwAssistListAdapter);
                    }
                }else{
                    // The failure toast prefers the exception message, then the server's message,
                    // then the generic text.
                    if(!TextUtils.isEmpty(msg)){
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }else if(resInfo!=null && !TextUtils.isEmpty(resInfo.getMsg())){
                        Toast.makeText(getActivity(), resInfo.getMsg(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(), "数据获取失败!", Toast.LENGTH_LONG).show();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                // The fragment may have lost its activity by the time the task finishes, so the
                // toast is only shown when one is present.
                if(getActivity()!=null){
                    Toast.makeText(getActivity(), "数据获取失败!", Toast.LENGTH_LONG).show();
                }
            }finally{
                try {
                    // Dismiss is wrapped in its own try so that a failure there cannot escape
                    // onPostExecute.
                    if(progressDialog!=null) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Opens the tapped bulletin. Each row must carry id, attach and a nested "vo" map holding
     * titleName and readFlag, because toString on a missing value throws NullPointerException.
     */
    public class AssistListViewListener implements AdapterView.OnItemClickListener{

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Map<String, Object> map = assistList.get(position);
			Map<String, Object> voMap = (Map<String, Object>) map.get("vo");
			Intent intent =new Intent(ZwAssistFragment.this.getActivity(),NoticeViewActivity.class);
			intent.putExtra("NOTICEID",map.get("id").toString());
    		intent.putExtra("TITLENAME", voMap.get("titleName").toString().replaceAll("\\(\\d\\)", ""));
    		intent.putExtra("COUNT", map.get("attach").toString());
    		intent.putExtra("state",voMap.get("readFlag").toString());
    		// Started for a result under NOTICE_VIEW, unlike the cover taps, which use plain
    		// startActivity on the activity.
    		startActivityForResult(intent, NOTICE_VIEW);
		}
    	
    }
}
