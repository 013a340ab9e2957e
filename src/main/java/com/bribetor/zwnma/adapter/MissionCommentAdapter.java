/*
 * Renders mission comments from string maps keyed COMMENT_USER, COMMENT_TIME and COMMENT_CONTENT,
 * recycling row views through a Holder kept in each view's tag. The content is HTML: relative
 * "../../" paths are rewritten against Cache.OA_URL, then Html.fromHtml parses it and calls
 * imageGetter for each image. imageGetter downloads the picture while a progress dialog is shown
 * and returns it enlarged. LinkMovementMethod makes links in the content respond to taps.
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
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MissionCommentAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String,String>> mList;
	private LayoutInflater inflater;
	/**
	 * Set inside imageGetter for each image load and dismissed when that load ends.
	 */
	private CustomProgressDialog progressDialog;
	
	public MissionCommentAdapter(Context context,List<Map<String,String>> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
		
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
		Map<String, String> data = mList.get(position);
		try {
			// A Holder is built only for a freshly inflated view; a recycled view already carries
			// its Holder as its tag.
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.mission_commont_list_item, null);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.mission_commont_list_item_name);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.mission_commont_list_item_time);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.mission_commont_list_item_content);
				// Without LinkMovementMethod, links produced by Html.fromHtml would render but not
				// respond to taps.
				holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.view = convertView;
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			holder.nameTextView.setText(data.get("COMMENT_USER"));
			holder.timeTextView.setText(data.get("COMMENT_TIME"));
			String comment = data.get("COMMENT_CONTENT");
			if(StringHelper.isNotBlank(comment)){
			    // Example: an img whose src is "../../upload/a.png" gets Cache.OA_URL followed by
			    // "/upload/a.png", giving imageGetter an absolute URL to open.
			    comment=comment.replaceAll("\\.\\./\\.\\./", Cache.OA_URL+"/");
			}		
			holder.contentTextView.setText(Html.fromHtml(comment, imageGetter, null));		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder.view;
	}
	
	public class Holder{
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView contentTextView;
		private View view;
	}
	
	/**
	 * Html.fromHtml calls this synchronously for each img tag while parsing, so every image is
	 * fetched before setText receives the text.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
        	Drawable drawable = null;
        	InputStream is = null;
            try {
            	progressDialog = CustomProgressDialog.show(mContext, "", "正在加载图片，请稍候...", false);
                URL url = new URL(source);
                is = NetworkHelper.read(url.openConnection());
                drawable = Drawable.createFromStream(is, ""); 
                drawable.setBounds(0, 0, 2*drawable.getIntrinsicWidth(),
                        2*drawable.getIntrinsicHeight());//放大2倍
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
            	 // The stream is closed and the dialog dismissed whether the load succeeded or
            	 // threw; on failure the returned drawable is null.
            	 if(is != null){
            	 	try {
            	 		is.close();
            	 	} catch (IOException e) {
            	 		e.printStackTrace();
            	 	}
            	 }
            	 if(progressDialog != null){
                 	progressDialog.dismiss();
                 }
            }
           
            return drawable;
        }
    };
}
