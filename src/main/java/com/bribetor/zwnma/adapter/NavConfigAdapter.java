/*
 * Shows navigation menu entries as tiles in a SpanVariableGridView, each with an icon picked from
 * the entry's type and its name as the title. The same class serves two lists, chosen by the flag
 * given at construction: for the selected list each tile gets a span of 1, and for the other list
 * each tile is made non-clickable. Rows are recycled through a view holder stored in the view's
 * tag.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.cooldraganddrop.SpanVariableGridView;
import com.bribetor.components.navigation.Navigation;
import com.bribetor.zwnma.activity.R;

import java.util.List;

/**
 * 导航菜单配置Adapter<br>
 * 
 */
public class NavConfigAdapter extends BaseAdapter implements SpanVariableGridView.CalculateChildrenPosition {
	
	
	private Context mContext; // 上下文
	/**
	 * Fixed at construction; getView reads it on every call to pick span setting or non-clickable.
	 */
	private boolean mSelected; // 标识Adapter中的数据是否是已选的导航菜单
	/**
	 * Held by reference, so count and items always reflect the caller's current list contents.
	 */
	private List<Navigation> menuList; // 菜单List
	
	/**
	 * 构造方法<br>
	 * 
	 * @param mContext 上下文
	 * @param menuList 菜单List
	 * @param mSelected 标识Adapter中的数据是否是已选的导航菜单
	 */
	public NavConfigAdapter(Context mContext, List<Navigation> menuList, boolean mSelected) {
		this.mContext = mContext;
		this.menuList = menuList;
		this.mSelected = mSelected;
	}

	public int getCount() {
		return menuList.size();
	}

	public Object getItem(int position) {
		return menuList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		// A recycled view already carries its holder in its tag, so inflation and lookups happen
		// only for new rows.
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the inflated view get layout params from
			// the grid without being attached.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_item, parent, false);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.itemTitle = (TextView) convertView.findViewById(R.id.txt_userAge);
			itemViewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
			convertView.setTag(itemViewHolder);
		} else { // Get the ViewHolder back to get fast UI access
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		itemViewHolder.itemIcon.setBackgroundResource(getMenuIcon(position));
		itemViewHolder.itemTitle.setText(menuList.get(position).getName());
		if (mSelected) { // top part (selected)
			// Copies the view's current layout params into the grid's own params type so the span
			// field can be set on it.
			SpanVariableGridView.LayoutParams lp = new SpanVariableGridView.LayoutParams(convertView.getLayoutParams()); 
			lp.span = 1; 
			convertView.setLayoutParams(lp);
		} else {
			// Tiles in the unselected list are marked non-clickable.
			convertView.setClickable(false);
		}
		return convertView;
	}


	public void onCalculatePosition(View view, int position, int row, int column) {
	}
	
	/**
	 * Maps the entry's type string to a drawable through a chain of equals checks; the type must
	 * be non-null. Any type not listed, for example "news", falls through to the mail icon, the
	 * same one "mail" gets.
	 */
	private int getMenuIcon(int position){
		String type = menuList.get(position).getType();
		return (type.equals("mail"))?R.drawable.img_main_right_mail
				:(type.equals("bulletin"))?R.drawable.img_main_right_accound
						:(type.equals("doc"))?R.drawable.img_main_right_document_icon
								:(type.equals("calendar"))?R.drawable.img_main_right_calendar
										:(type.equals("collaborate"))?R.drawable.img_main_right_collbrate
												:(type.equals("mission"))?R.drawable.img_main_right_task_icon
														:(type.equals("meeting"))?R.drawable.img_main_right_metting
																:(type.equals("plan"))?R.drawable.img_main_right_workplan
																		:(type.equals("report"))?R.drawable.img_main_right_report
																				:R.drawable.img_main_right_mail;
	}
	/**
	 * Caches the two child views of a tile so rebinding skips findViewById.
	 */
	private final class ItemViewHolder  {
		public TextView itemTitle;
		public ImageView itemIcon;
	}
}
