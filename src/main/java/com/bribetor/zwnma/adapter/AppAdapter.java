/*
 * Adapts a list of comma-separated app strings to grid cells. Each entry uses field 0 as its
 * label, field 1 as its app id and field 7 as its icon URL. Each cell has a delete marker that
 * shows when isDelete is set. Bound cells are remembered by position so refreshUI can show or hide
 * the markers without rebinding. The remove click reports the app id and position back through
 * AppProgressInterface.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.cooldraganddrop.SpanVariableGridView;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.app.AppProgressInterface;

import java.util.List;

/**
 * @className：AppAdapter
 * @description：应用
 */
public class AppAdapter extends BaseAdapter implements SpanVariableGridView.CalculateChildrenPosition{

	private Context mContext;
	private List<String> menuList;
	/**
	 * Read both by getView and by refreshUI to decide whether the delete markers are shown.
	 */
	public boolean isDelete = false;
	/**
	 * Holds the last view bound at each position. It is cleared in notifyDataSetChanged and
	 * refilled by later getView calls.
	 */
	private SparseArray<View> mSparseArray;
	private AppProgressInterface appInterface;

	public AppAdapter(Context context, List<String> menuList,
			AppProgressInterface appProgressInterface) {
		mContext = context;
		this.menuList = menuList;
		mSparseArray = new SparseArray<View>();
		this.appInterface = appProgressInterface;
	}

	public int getCount() {
		return menuList.size();
	}

	public String getItem(int position) {
		return menuList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 通过 ViewHolder 来避免没必要的 findViewById()调用,参见 Android ListView 的优化
	 */
	private final class ItemViewHolder {
		public ImageView icon;
		public TextView text;
		public ImageView btn;
	}

	// 删除框点击监听事件
	private View.OnClickListener removeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();

			appInterface.recoverAdd(menuList.get(position).split(",")[1]);
			appInterface.updateData(2, position);
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.app_drag_item_layout, null);
			holder = new ItemViewHolder();
			holder.btn = (ImageView) convertView.findViewById(R.id.menu_clear);
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_button);
			holder.text = (TextView) convertView.findViewById(R.id.menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Each entry needs at least eight comma-separated fields, because index 7 is read below.
		String[] appinfo = getItem(position).split(",");
		
		holder.text.setText(StringHelper.ToDBC(appinfo[0]));

		holder.btn.setOnClickListener(removeListener);
		holder.btn.setTag(position);
		// getView hides the marker with GONE, while refreshUI hides it with INVISIBLE, which still
		// reserves its space.
		holder.btn.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		// The tag joins the icon URL and the app id. The load callback compares it with the URL it
		// loaded, so a recycled view that was rebound in the meantime keeps its newer icon.
		if (!TextUtils.isEmpty(appinfo[7])) {
			// 设置图标URL，当前imageview
			holder.icon.setTag(appinfo[7] + "&appId=" + appinfo[1]);
			// 下载图片，或读本地完成显示
			displayImage(holder.icon);
		}
		mSparseArray.put(position, convertView);
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void notifyDataSetChanged() {
		mSparseArray.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Uses the drawable at once when the loader returns one. Otherwise it shows the app_tacit
	 * placeholder, and the callback swaps in the image later only if the view's tag still equals
	 * the loaded URL.
	 */
	public void displayImage(ImageView img) {
		Drawable drawable = AsyncImageLoader.getInstance()
				.loadDrawableLocaleFile((String) img.getTag(), img, false,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									View imageView, String imageUrl) {
								String url = (String) imageView.getTag();
								if (imageDrawable != null
										&& url.equals(imageUrl)) {
									imageView
											.setBackgroundDrawable(imageDrawable);
								}
							}

						}, 1);

		if (drawable != null) {
			img.setBackgroundDrawable(drawable);
		} else {
			img.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.app_tacit));
		}
	}

	public void setAppInterface(AppProgressInterface appProgressInterface) {
		this.appInterface = appProgressInterface;

	}
	/**
	 * Walks only the cached views, changing marker visibility without rebinding any cell.
	 */
	public void refreshUI() {
		for (int position = 0; position < mSparseArray.size(); position++) {
			ImageView atv = (ImageView) mSparseArray.valueAt(position)
					.findViewById(R.id.menu_clear);
			atv.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onCalculatePosition(View view, int position, int row, int column) {
		
		
	}
}
