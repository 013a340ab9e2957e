/*
 * Adapts one page of a part-construction bulletin list for a grid. The constructor copies at most
 * APP_PAGE_SIZE entries for the given page. getView renders each entry's cover image, shortened
 * title, sender and time in a phone or pad layout. It fetches the cover through returnBitMap from
 * COVER_URL and stores the row map on the item layout's tag.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.NetworkHelper;
import com.bribetor.zwnma.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartConstructionViewPagerItemAdapter extends BaseAdapter {
	
	private Context mContext;
	
	List<Map<String,String>> partList;
	
	/**
	 * Items per page; page n covers source indices n*4 to n*4+3.
	 */
	public final static int APP_PAGE_SIZE = 4;
	
	private PackageManager pm;
	
	Bitmap[] bitMaps;
	
	
	public PartConstructionViewPagerItemAdapter(Context mContext,List<Map<String,String>> partList,int page){
		this.mContext = mContext;
		this.partList = new ArrayList<Map<String,String>>();
		// 只取当前页的条目
		for (int i = page*APP_PAGE_SIZE, iEnd = i+APP_PAGE_SIZE;i<partList.size() && i<iEnd;i++) {
			this.partList.add(partList.get(i));
		}
	}

	@Override
	public int getCount() {
		return partList.size();
	}

	@Override
	public Object getItem(int position) {
		return partList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Cache.ISPAD selects the pad item layout; otherwise the phone layout is inflated.
		if(!Cache.ISPAD){
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.zw_part_construction_gridview_phone_item, parent,false);
		}else{
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.zw_part_construction_gridview_item, parent,false);
		}
		
		Map<String,String> map = partList.get(position);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.part_item_tag);
		ImageView partImgView = (ImageView) view.findViewById(R.id.part_imgview);
		TextView partTitle = (TextView) view.findViewById(R.id.part_title);
		TextView partUser = (TextView) view.findViewById(R.id.part_user);
		TextView partTime = (TextView) view.findViewById(R.id.part_time);
		
		String url = map.get("COVER_URL");
		if (url!=null && !url.equals("")) {
			// getView waits for the download, which runs on a background thread. On a null result
			// the layout's default image stays.
			Bitmap bitMap = returnBitMap(url);
			if(bitMap != null){
				partImgView.setImageBitmap(bitMap);
			}
		}
		
		String title = map.get("BULLETIN_TITLE");
		// Titles over 15 characters become their first 12 plus "...", so a 20-character title
		// shows as 15 characters.
		if (title.length()>15){
			title = title.substring(0, 12)+"...";
		}
		
		String user = map.get("BULLETIN_SENDER");
		// Keeps characters 5 through 15 of SEND_TIME, so the value must be at least 16 characters
		// long or substring throws.
		String time = map.get("SEND_TIME").substring(5, 16);
		
		partTitle.setText(title);
		partTime.setText(time);
		partUser.setText(user);
		
		// Lets code holding the item view read back this entry's map.
		layout.setTag(map);
		return view;
	}

	/**
	 * Returns null for a malformed URL; after an I/O failure or data BitmapFactory cannot decode,
	 * the bitmap is also null.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			InputStream is = NetworkHelper.read(conn);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
