/*
 * Renders notice comments as list rows with the commenter, the time and an HTML body. Before
 * parsing, the body's "../../" prefixes are rewritten to the server base from Cache, so
 * Html.fromHtml hands full URLs to the shared image getter. That getter downloads each image while
 * the calling thread waits, showing a progress dialog meanwhile, and draws it at twice its natural
 * size. Rows reuse views through a holder kept in the view's tag.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.NetworkHelper;
import com.bribetor.zwnma.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class NoticeCommontAdapter extends BaseAdapter{
	/**
	 * Shared by every image load; each getDrawable call replaces it and then dismisses it in its
	 * finally block.
	 */
	private CustomProgressDialog progressDialog;
	public class Holder{
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView contentTextView;
		/**
		 * Keeps the row's root view so getView can return it from the holder.
		 */
		private View view;
	}
	
	private Context mContext;
	
	private LayoutInflater inflater;
	
	/**
	 * 加载评论内容中的网络图片，并放大两倍显示
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
 		@Override
 		public Drawable getDrawable(String source) {
 			Drawable d = null;
			InputStream is = null;
			try {
				progressDialog = CustomProgressDialog.show(mContext, "", "正在加载图片，请稍候...", false) ;
				URL url = new URL(source);
 				is = NetworkHelper.read(url.openConnection());
 				d = Drawable.createFromStream(is, "");  
 				// Doubles the drawn size; a 100x40 image is laid out as 200x80.
 				d.setBounds(0, 0, d.getIntrinsicWidth()*2, d.getIntrinsicHeight()*2);
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
 			return d; 
 		}
 		
 	};
	
	private List<Map<String,String>> mList;
	
	public NoticeCommontAdapter(Context context,List<Map<String, String>> list){
		this.mContext = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		Map<String,String> map = this.mList.get(position);
		try{
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.nitice_commont_list_item, null);
				holder.nameTextView = (TextView)convertView.findViewById(R.id.nitice_commont_list_item_name);
				holder.timeTextView = (TextView)convertView.findViewById(R.id.nitice_commont_list_item_time);
				holder.contentTextView = (TextView)convertView.findViewById(R.id.nitice_commont_list_item_content);
				// Needed for links in the HTML body to respond to taps.
				holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.view = convertView;
				convertView.setTag(holder);
			}else{
				holder =  (Holder) convertView.getTag(); 
			}
			holder.nameTextView.setText(map.get("COMMON_USER"));
			holder.timeTextView.setText(map.get("COMMON_TIME"));

 			String content = map.get("COMMON_CONTENT");
 			// Turns relative paths into absolute ones, e.g. "../../img/a.png" becomes Cache.OA_URL
 			// + "/img/a.png", so the image getter receives a full URL. The content must be
 			// non-null here.
 			content = content.replaceAll("\\.\\./\\.\\./", Cache.OA_URL+"/");
			holder.contentTextView.setText(Html.fromHtml(content,imageGetter,null));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return holder.view;
	}
	
}
