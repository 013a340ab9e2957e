/*
 * Binds work plan comment maps to rows that show the commenter name, the time and HTML content
 * with clickable links. Before parsing, getView replaces each "../../" in COM_CONTENT with
 * Cache.OA_URL plus "/". Html.fromHtml then calls imageGetter for every image, which downloads it
 * under a progress dialog and scales it to double size. Row views are recycled through a Holder
 * kept in the view's tag.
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

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class WorkplanCommentListAdapter extends BaseAdapter {
	private List<Map<String, String>> mList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Reassigned by each image load in imageGetter and dismissed when that load ends.
	 */
	private CustomProgressDialog progressDialog;
	
	/*
	* 按图片URL加载评论内容中的图片
	**/
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;
	try {
		// The dialog is created inside getDrawable, so it appears once for each image in the HTML
		// being parsed.
		progressDialog = CustomProgressDialog.show(mContext, "", "正在加载图片，请稍候...", false);
		URL url = new URL(source);
		InputStream is = NetworkHelper.read(url.openConnection());
		try {
			d = Drawable.createFromStream(is, "");
		} finally {
			is.close();
		}
		// Doubles the drawn size: a 50x20 image gets bounds of 100 by 40. If createFromStream gave
		// null, this line throws and null is returned.
		d.setBounds(0, 0, d.getIntrinsicWidth() * 2, d.getIntrinsicHeight() * 2);
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(progressDialog != null)
			progressDialog.dismiss();
	}
		
		return d;
	}
	};
	
	public WorkplanCommentListAdapter(Context context,
			List<Map<String, String>> list) {
		mList = list;
		mContext = context;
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
		Map<String, String> map = mList.get(position);
		View view = null;
		try{
		// The Holder is built only when a row is first inflated; recycled rows take it from their
		// tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new Holder();

			view = inflater.inflate(
					R.layout.workplan_comment_list_item, null);
			holder.nameTextView = (TextView) view
					.findViewById(R.id.workplan_comment_list_item_name);
			holder.timeTextView = (TextView) view
					.findViewById(R.id.workplan_comment_list_item_time);
			holder.contentTextView = (TextView) view
					.findViewById(R.id.workplan_comment_list_item_content);
			// Lets links inside the parsed HTML respond to taps.
			holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.view = view;
			view.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTextView.setText(map.get("COM_NAME"));
		holder.timeTextView.setText(map.get("COM_TIME"));

		String content = map.get("COM_CONTENT");
	
		if (StringHelper.isNotBlank(content)) {
			// Turns relative prefixes into absolute ones, e.g. "../../upload/p.jpg" becomes
			// Cache.OA_URL + "/upload/p.jpg"; blank content is passed on unchanged.
			content = content.replaceAll("\\.\\./\\.\\./", Cache.OA_URL + "/");
		}
		// Parsing runs on the calling thread, and each image download finishes before this row is
		// returned.
		holder.contentTextView.setText(Html.fromHtml(content, imageGetter, null));
		}catch(Exception e){
			e.printStackTrace();
		}
		return holder.view;
	}

	public class Holder {
		private View view;
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView contentTextView;
	}

}
