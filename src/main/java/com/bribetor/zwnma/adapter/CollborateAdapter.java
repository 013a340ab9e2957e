/*
 * Grid of collaboration modules. For each module, getView inflates a cell and sets its name. It
 * finds the drawable whose field name equals the module's icon, scales it to the width and height
 * given to the constructor, and shows a count badge from Cache.mapCollborate. A click posts a task
 * that opens CollborateListActivity with the module's id and name as extras.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.collaborate.CollborateListActivity;
import com.bribetor.zwnma.domain.CollborateModule;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class CollborateAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<CollborateModule> itemList;
	
	/**
	 * Holds the map object Cache.mapCollborate referred to when the adapter was built; assigning a
	 * new map to Cache.mapCollborate later is not seen here.
	 */
	private  Map collborate= Cache.mapCollborate;

	private Context mContext;
	
	/**
	 * Target icon size in pixels, passed to dealImage for every cell.
	 */
	private int newHeight;
	
	private int  newWidth;
	
	protected Handler handler = new Handler();
	
	public CollborateAdapter(Context context, List<CollborateModule> itemList, int height,int width) {
		this.mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.mContext = context;
		this.newHeight = height;
		this.newWidth = width;
	}

	public int getCount() {
		return itemList.size();
	}

	/**
	 * Returns the position, not the module. The click handler gets the module from the view tag
	 * instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, and convertView is not reused.
		convertView = mInflater.inflate(R.layout.layout_model_item, null);

		CollborateModule m = itemList.get(position);
		int resId = getResourceId(m.icon);
		String icon = m.icon;
		String temId = m.id;	
		
		ViewHolder holder = new ViewHolder();
		holder.ItemImage = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.ItemText = (TextView) convertView.findViewById(R.id.tv_name);
		holder.ItemTip = (TextView) convertView.findViewById(R.id.tv_tip);
		
		holder.ItemText.setText(m.name);
		
		dealTip(temId,holder.ItemTip);
		dealImage(holder.ItemImage,resId,newWidth,newHeight);
		
		// The module is kept as the view's tag so the shared click listener knows which module to
		// open.
		convertView.setTag(m);
		convertView.setOnClickListener(onClickListener);

		return convertView;
	}

	class ViewHolder {
		ImageView ItemImage;
		TextView ItemText;
		TextView ItemTip;
		
	}
	
	// 按名称查找图标资源，找不到时使用默认图标
	private int getResourceId(String Str) {

		Field field;
		int i = R.drawable.zw_apart_change;
		try {
			// Reads the public static R.drawable field with that name, which is why getInt takes
			// null. Any failure, such as a missing field or a null name, keeps the zw_apart_change
			// default.
			field = R.drawable.class.getField(Str);
			i = field.getInt(null);
		} catch (Exception e) {

		}
		return i;
	}
	
	//動态处理图片大小
	private void dealImage(ImageView iv,int rsId,int newWidth,int newHeight){
		//动态处理图片大小
	    Resources res =mContext.getResources(); 
        // The raw resource stream is decoded and then closed in the finally block, even if
        // decoding throws.
        InputStream is = res.openRawResource(rsId);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        int width = bm.getWidth(); 
        int height = bm.getHeight(); 
        // 设置想要的大小
        int newWidth1 = newWidth; 
        int newHeight1 = newHeight; 
        // 计算缩放比例
        float scaleWidth = ((float) newWidth1) / width; 
        float scaleHeight = ((float) newHeight1) / height; 
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix(); 
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
          iv.setImageBitmap(newbm);
	}
	
	//点击事件监听
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(final View view) {
			// The Handler is bound to the thread that created the adapter, so starting the
			// activity is deferred to a later pass of that thread's message loop.
			handler.post(new Runnable(){
				@Override
				public void run() {
					CollborateModule m = (CollborateModule) view.getTag();
					Intent intent = new Intent();
					intent.putExtra("DOCUMENT_TEM_TYPE", m.id);
					intent.putExtra("TEM_TYPE_NAME", m.name);
					intent.setClass(mContext, CollborateListActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
	};
	
	//角标处理
	private void dealTip(String id,TextView tip){
		// The badge count comes from the map value's text. "3" shows a visible badge reading 3,
		// while "0" or a missing id hides the badge. A value that is not a number makes parseInt
		// throw.
		int count = 0;
		
		if(collborate != null){
			if(collborate.get(id) != null){	
				count = Integer.parseInt(collborate.get(id).toString());
		    }
		}
		
		if(count > 0){
			tip.setText(String.valueOf(count));
			tip.setVisibility(View.VISIBLE);
		}else{
			tip.setVisibility(View.GONE);
		}
	}

}
