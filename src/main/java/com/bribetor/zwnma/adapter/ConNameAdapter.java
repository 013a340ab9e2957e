/*
 * Backs the list of people in the contact book: each ContactBean becomes a row with a head image,
 * name, phone, call, message and mail buttons, a letter header and a hidden panel of extra
 * actions. The constructor groups rows by the first letter of their sort key, passes that index to
 * the alphabet bar, and reads the user's menu rights so rows show only the actions allowed.
 * getView binds each row and, through curPos and viewList, keeps at most one panel open. Head
 * images load at once on first load or during touch scrolling; otherwise they wait in mLazyImgs
 * until onLazyLoad is called with the visible range.
 */
package com.bribetor.zwnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.QuickAlphabeticBar;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConUnitViewActivity;
import com.bribetor.zwnma.activity.ecp.ECPInstructionActivity;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.meeting.MeetingApplyActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.domain.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 电话本 首页--人名--适配器类  ConNameAdapter
 *
 *
 */
public class ConNameAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ContactBean> list;
    private Context mContext;
    /**
     * Only the first position per letter is kept, e.g. sort keys ["Chen","Li","Liu"] give
     * {"C":0,"L":1}.
     */
    private HashMap<String, Integer> alphaIndexer;//分组内元素indexer集合
    private String[] sections;//分组名
    private int mCurrentScrollState;//是否正在滚动
    private LinearLayout curMoreLL = null; //当前更多布局
    /**
     * -1 means no row is open; getView reopens the panel of the row whose position matches, so the
     * open state survives view recycling.
     */
    private int curPos = -1; //当前操作的item
    private ListView mListView; //列表
    private Dialog dialog;
    /**
     * Filled by getRight with rights type → unit; a non-null value for "message", "mail", "ecp" or
     * "meeting" turns that action on for every row.
     */
    private Map<String,String> map = new HashMap<String,String>();
    /**
     * Holds at most one view, the panel open now, so opening another row or clearMore can hide it.
     */
    private List<View> viewList = new ArrayList<View>();
    /**
     * While true, getView loads head images at once instead of queuing them; setFirstLoad and
     * resetFirstLoad change it.
     */
    private boolean isFirstLoad = true;
    private int minWidth;
    private int DEFAULT_HEAD_RESOURCE = R.drawable.img_header;
    /**
     * Row position → head image view still waiting for its image; getView fills it while not first
     * load and not touch scrolling, and onLazyLoad drains it.
     */
    private SparseArray<ImageView> mLazyImgs = new SparseArray<ImageView>();

    /**
     * True from opening a panel until it is closed with its more button or setBIfClickFalse; read
     * through bIfClickMore.
     */
    private boolean bIfClicked = false;
    /**
     * Set when a panel action is touched; on the last row the next tap on more then reopens the
     * panel instead of only closing it.
     */
    private boolean backFromItem = false;
    /**
     * Shared by all rows and replaced each time the last row is opened; together they poll until
     * that panel has a height.
     */
    Handler handler2 = null;
    Runnable runnable2 = null;

    /**
     * Letter positions come from list in the order given; width sets minWidth, e.g. 720 gives
     * 720/2-10 = 350.
     */
    public ConNameAdapter(Context context, List<ContactBean> list,QuickAlphabeticBar alpha,ListView mListView,int width) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
        this.mListView = mListView;

        // In a list sorted by sort key, each stored index is the top row of its letter group.
        for (int i = 0; i < list.size(); i++) {
            //当前汉语拼音首字母
            String currentStr = getAlpha(list.get(i).getSortKey());
            //存
            if (!alphaIndexer.containsKey(currentStr)) {
                alphaIndexer.put(currentStr, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        //将set转为arraylist
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        //排序
        Collections.sort(sectionList);

        //到数组
        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        alpha.setAlphaIndexer(alphaIndexer);


        getRight();
        minWidth = width/2-10;
    }

    /**
     * Copies each rights entry's "type" → "unit" into map; a later entry with the same type
     * overwrites an earlier one.
     */
    private void getRight(){
        for(Map<String,String> m:Cache.MENUS_RIGHT){
            map.put(m.get("type"),m.get("unit"));
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the backing list changes; alphaIndexer and sections keep the positions computed at
     * construction.
     */
    public void remove(int position) {
        list.remove(position);
    }

    /**
     * Reuses convertView through ViewHolder, then rebinds panel state, image, texts and every
     * listener, since a recycled view still carries the previous row's.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_home_list_item, null);
            holder = new ViewHolder();
            holder.qcb = (ImageView) convertView.findViewById(R.id.con_name_person_head_img);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.con_name_person_name);
            holder.number = (TextView) convertView.findViewById(R.id.con_name_person_phone);
            holder.call = (ImageView) convertView.findViewById(R.id.con_name_person_call);
            holder.msg = (ImageView) convertView.findViewById(R.id.con_name_person_msg);
            holder.mail = (ImageView) convertView.findViewById(R.id.con_name_person_mail);
            holder.more = (ImageView) convertView.findViewById(R.id.con_name_person_more);
            holder.moreLL = (LinearLayout) convertView.findViewById(R.id.con_dept_person_more_ll);
            holder.firstLL = (LinearLayout) convertView.findViewById(R.id.con_dept_person_more_first_ll);
            holder.secondLL = (LinearLayout) convertView.findViewById(R.id.con_dept_person_more_second_ll);
            holder.imgLL = (LinearLayout) convertView.findViewById(R.id.con_name_person_img_ll);
            holder.infoLL = (LinearLayout) convertView.findViewById(R.id.con_name_person_info_ll);
            holder.operLL = (LinearLayout) convertView.findViewById(R.id.contact_home_list_item_oper_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The panel shows only for curPos; other rows are forced to GONE because the recycled view
        // may have been the open one.
        final View pView = (LinearLayout) convertView.findViewById(R.id.con_dept_person_more_ll);
        if (curPos == position) {
            pView.setVisibility(View.VISIBLE);
            viewList.clear();
            viewList.add(pView);
        } else {
            pView.setVisibility(View.GONE);
        }
        LinearLayout secondView = (LinearLayout) convertView.findViewById(R.id.con_dept_person_more_first_ll);

        final ContactBean  cb = list.get(position);
        final String id =  cb.getUserId();
        final String name = cb.getDisplayName();
        // A stored number of "lead" is shown and used as the placeholder Constants.SIGN_AND_SO_ON
        // instead of a real number.
        final String phone = cb.getPhoneNum().equals("lead")?Constants.SIGN_AND_SO_ON:cb.getPhoneNum();
        final String otherNum = cb.getOtherNum();
        String photoUrl = cb.getPhotoUrl();

        holder.operLL.setMinimumWidth(minWidth);
        holder.name.setText(name);
        holder.number.setText(phone.equals("lead")?Constants.SIGN_AND_SO_ON:phone);

        // The URL goes into the view's tag so displayImage and its callback know which image
        // belongs to this view.
        if (!TextUtils.isEmpty(photoUrl)) {
            holder.qcb.setTag(photoUrl);
            holder.qcb.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
            // Otherwise, when the list is idle or flinging, the view is queued by position for
            // onLazyLoad.
            if (isFirstLoad() || isTouchScroll()) {
                displayImage(holder.qcb);
            } else {
                mLazyImgs.append(position, holder.qcb);
            }
        } else {
            holder.qcb.setTag("");
            holder.qcb.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
        }

        // Collects real numbers: phone unless empty or the placeholder, then otherNum if present.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Map<String,String>> list = new ArrayList<Map<String, String>>();
                if(!TextUtils.isEmpty(phone) && !phone.equals(Constants.SIGN_AND_SO_ON)){
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("key",phone);
                    list.add(map);
                }
                if(!TextUtils.isEmpty(otherNum)){
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("key",otherNum);
                    list.add(map);
                }
                // e.g. phone is the placeholder and otherNum is "123": one entry, phone is
                // non-empty, so "123" is dialed at once. With phone empty and only otherNum, the
                // list has one entry but the chooser opens.
                if(list.size()==1 && !TextUtils.isEmpty(phone)){
                    // dial the only collected number, not the placeholder shown for leaders
                    Uri uri = Uri.parse("tel:"+ list.get(0).get("key"));
                    Intent it = new Intent(Intent.ACTION_CALL, uri);
                    mContext.startActivity(it);
                }else if(list.size() < 1){
                    Toast.makeText(mContext,"该人员没有电话号码!", Toast.LENGTH_LONG).show();
                }else{
                    // Two or more numbers, or one with phone empty, open a chooser whose rows show
                    // the "key" value of each map.
                    dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.contact_group_send);
                    TextView txttitle = (TextView)dialog.findViewById(R.id.txttitle);
                    txttitle.setText("请选择要拨打的电话号码");
                    ListView listView = (ListView)dialog.findViewById(R.id.contact_group_send_listview);
                    SimpleAdapter sim = new SimpleAdapter(
                            dialog.getContext(),
                            list,
                            R.layout.contact_group_send_list_item,
                            new String[]{"key"},
                            new int[]{R.id.contact_group_send_list_item_txt});
                    listView.setAdapter(sim);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                            // arg2 is the tapped row, which indexes the same list the
                            // SimpleAdapter shows.
                            String num = (String) list.get(arg2).get("key");
                            Uri uri = Uri.parse("tel:"+ num);
                            Intent it = new Intent(Intent.ACTION_CALL, uri);
                            mContext.startActivity(it);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // The message and mail buttons appear only when the rights map holds that type.
        if(map.get("message") != null){
            holder.msg.setVisibility(View.VISIBLE);
        }else{
            holder.msg.setVisibility(View.GONE);
        }
        holder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ifFromCon and bIfDept=false travel with this row's id, name and phone; the
                // organisation comes from Cache.ORG_ID.
                Intent intent = new Intent(mContext, MesSendActivity.class);
                //打上person标签，表示来自人员
                intent.putExtra("ifFromCon", true);
                intent.putExtra("userId",id);
                intent.putExtra("name",name);
                intent.putExtra("phone",phone);
                intent.putExtra("orgId",Cache.ORG_ID);
                intent.putExtra("bIfDept",false);
                mContext.startActivity(intent);
            }
        });
        if(map.get("mail") != null){
            holder.mail.setVisibility(View.VISIBLE);
        }else{
            holder.mail.setVisibility(View.GONE);
        }
        holder.mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MailAddActivity.class);
                //打上person标签，表示来自人员
                intent.putExtra("ifFromCon", true);
                intent.putExtra("userId",id);
                intent.putExtra("name",name);
                intent.putExtra("orgId",Cache.ORG_ID);
                intent.putExtra("bIfDept",false);
                mContext.startActivity(intent);
            }
        });

        holder.imgLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConUnitViewActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        });
        // Tapping the name area does the same as tapping the image: both open ConUnitViewActivity
        // with this id.
        holder.infoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imgLL.performClick();
            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            String flag;
            @Override
            public void onClick(View view) {
                // The list position comes from the tapped view; the last row (allCount-1) gets
                // extra scrolling in both branches.
                int mv = mListView.getPositionForView(view);
                int allCount = list.size();
                // Open panel: close it and reset curPos, viewList and bIfClicked.
                if(pView.getVisibility() == View.VISIBLE){
                    if(mv == allCount-1){
                        // After a panel action on the last row, hiding the panel and clicking
                        // again runs the opening branch, so the panel shows again, scrolls into
                        // view and backFromItem is reset there.
                        if(backFromItem == true){
                            pView.setVisibility(View.GONE);
                            holder.more.performClick();
                            return;
                        }else{
                            // Shifts the list by a fifth of the panel height, e.g. a 200 px panel
                            // gives scrollTo(0, -40).
                            mListView.scrollTo(0, -pView.getHeight()/5);
                        }
                    }
                    backFromItem = false;
                    pView.setVisibility(View.GONE);
                    viewList.clear();
                    curPos = -1;
                    setBIfClickFalse();
                }else{

                    bIfClicked  = true;

                    // Hides the panel of the row opened before, so only one stays open.
                    if(viewList.size()>0){
                        viewList.get(0).setVisibility(View.GONE);
                    }
                    viewList.clear();
                    viewList.add(pView);
                    // Recorded so getView reopens this panel when the row is rebound.
                    curPos = position;
                    holder.moreLL.setVisibility(View.VISIBLE);
                    // The new panel has no height until laid out, so for the last row runnable2
                    // checks its height and handler2 retries every 500 ms until it is at least 1.
                    if(mv== allCount-1){

                        handler2 = new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        handler2.postDelayed(runnable2, 500);
                                        break;
                                    case 1:
                                        // Scrolls by the panel's height plus padding, e.g. 120 +
                                        // 10 + 10 = 140 px, then slides both action groups in from
                                        // x = 400 over 500 ms.
                                        mListView.scrollTo(0, pView.getHeight() + pView.getPaddingTop() + pView.getPaddingBottom());

                                        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 400,Animation.ABSOLUTE, 0.1f,
                                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                        animation.setDuration(500);
                                        holder.secondLL.setAnimation(animation);
                                        holder.firstLL.setAnimation(animation);
                                        break;
                                }
                            }
                        };

                        // Sends a message instead of acting directly, so both the retry and the
                        // scroll run in handler2.
                        runnable2 = new Runnable(){
                            @Override
                            public void run() {
                                Message message = new Message();
                                if (pView.getHeight() < 1) {
                                    message.what = 0;
                                } else {
                                    message.what = 1;
                                }
                                handler2.sendMessage(message);
                            }
                        };
                        handler2.post(runnable2);
                        backFromItem = false;
                    }
                }
            }
        });

        holder.firstLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false below leaves the touch unconsumed; this flag is set on each
                // touch event that reaches the listener.
                backFromItem = true;
                // The conference action needs the "ecp" right and a non-empty phone.
                if(map.get("ecp") != null){
                    if(TextUtils.isEmpty(phone)){
                        Toast.makeText(mContext, "该人员没有电话号码,不能发起电话会议!",Toast.LENGTH_LONG).show();
                        return false;
                    }
                    Intent intent = new Intent(mContext, ECPInstructionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId",id);
                    bundle.putString("phone",phone);
                    bundle.putString("name",name);
                    intent.putExtra("orgId",Cache.ORG_ID);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else{
                    Toast.makeText(mContext, "对不起,您没有电话会议的权限,不能发起电话会议!", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        holder.secondLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                backFromItem = true;
                // The meeting action needs only the "meeting" right; no phone is checked.
                if(map.get("meeting") != null){
                    Intent intent = new Intent(mContext, MeetingApplyActivity.class);
                    intent.putExtra("ifFromCon",true);
                    intent.putExtra("userId",id);
                    intent.putExtra("name",name);
                    intent.putExtra("orgId",Cache.ORG_ID);
                    intent.putExtra("bIfDept",false);
                    mContext.startActivity(intent);
                }else{
                    Toast.makeText(mContext, "对不起,您没有会议的权限,不能申请会议!", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });


        // A letter header shows on the first row of each group; the first row compares with " ",
        // which getAlpha never returns, so it always shows one.
        String currentStr = getAlpha(cb.getSortKey());
        //用于显示当前分组第一个item的首字母
        String previewStr = null;
        if (position-1 >= 0) {
            previewStr = getAlpha(list.get(position - 1).getSortKey());
        } else {
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 初始化一页显示的列表时，显示第一次的大图
     *
     * @param first
     * @param last
     */
    public void onLazyLoad(int first, int last) {
        ImageView img = null;
        // The range is widened by two on each side, e.g. first 10 and last 15 load queued rows 8
        // to 16; queued rows outside it are dropped by clear().
        for (int i = first - 2; i < last + 2; i++) {
            img = mLazyImgs.get(i);
            if (img != null) {
                displayImage(img);
            }
        }
        mLazyImgs.clear();
    }

    /**
     * 获取图片
     *
     * @param img
     */
    public void displayImage(ImageView img) {
        // A drawable returned right away is applied below; otherwise the callback applies it once
        // loaded.
        Drawable icon = AsyncImageLoader.getInstance().loadDrawableLocaleFile(
                (String) img.getTag(), img, false, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                                            View imageView, String imageUrl) {
                        String url = (String) imageView.getTag();
                        // Recycled views may now carry another row's URL, so a late image is set
                        // only if the tag still matches.
                        if (imageDrawable != null && url.equals(imageUrl)) {
                            imageView.setBackgroundDrawable(imageDrawable);
                        }
                    }
                }, 1);
        if (icon != null) {
            img.setBackgroundDrawable(icon);
        }
    }

    public void setFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void resetFirstLoad() {
        this.isFirstLoad = true;
    }

    /**
     * 设置是否手势滚动
     *
     * @param state
     */
    public void setScrollState(int state) {
        this.mCurrentScrollState = state;
    }

    /**
     * True only while the finger drags the list; fling and idle both give false.
     */
    public boolean isTouchScroll() {
        return mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    }

    /**
     * Child views of one row, kept in the row's tag so they are looked up once per inflated view.
     */
    private class ViewHolder {
        TextView alpha;
        ImageView qcb,call,msg,mail,more;
        TextView name,number;
        LinearLayout moreLL,firstLL,secondLL,imgLL,infoLL,operLL;
    }

    /**
     * Returns the uppercase first letter of the trimmed key, or "#": e.g. " wang" gives "W", "1st"
     * gives "#", null or blank gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        //正则表达式类型：匹配大小写字母 Pattern =正则模式编译器
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        //查找特定字符串首字母匹配正则表达式 Matcher= 正则表达式的解释器
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Tells the caller whether a panel was opened and not yet closed.
     */
    public boolean bIfClickMore(){
        return bIfClicked;
    }

    /**
     * Closes the open panel and clears curPos; bIfClicked is left unchanged.
     */
    public void clearMore(){
        curPos = -1;
        if(viewList.size() > 0){
            viewList.get(0).setVisibility(View.GONE);
            viewList.clear();
        }
    }

    public void setBIfClickFalse(){
        bIfClicked = false;
    }
}
