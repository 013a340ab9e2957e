/*
 * Shows a document list where each row has a type icon, a name, a detail line and an optional
 * selection checkbox. Selection state lives on the DocumentManagerListInfo objects: getView reads
 * each item's ifShow and ifChecked flags, and the checkbox listener writes changes back to the
 * same object. Because of this, checkAll and reverse change only the model, and the screen
 * reflects them when the rows are next drawn.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.util.AndroidHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.DocumentManagerListInfo;

import java.util.ArrayList;

public class DocumentManagerAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DocumentManagerListInfo> dmlInfos;
	
	public DocumentManagerAdapter(Context context,ArrayList<DocumentManagerListInfo> dmlInfos){
		this.context=context;
		this.dmlInfos=dmlInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dmlInfos.size();
	}

	@Override
	public DocumentManagerListInfo getItem(int position) {
		return dmlInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.info_document_manager_list_item, null);
		DocumentManagerListInfo mdli =  dmlInfos.get(position);
		ImageView picImageView=(ImageView) view.findViewById(R.id.info_document_manager_listitem_pic);
		TextView titleTextView=(TextView) view.findViewById(R.id.info_document_manager_listitem_title);
		TextView contentTextView=(TextView) view.findViewById(R.id.info_document_manager_listitem_content);
		CheckBox checkBox=(CheckBox) view.findViewById(R.id.info_document_manager_listitem_checkbox);
		picImageView.setBackgroundResource(AndroidHelper.getTypePic(mdli.getExtension()));
		titleTextView.setText(mdli.getName());
		// Files show the creator and a size formatted from realSize, parsed as a long; folders
		// show realSize as given.
		if(!mdli.getExtension().equals("folder"))
			contentTextView.setText("创建人："+mdli.getUserName()+"  |  文档大小："+getShowFileSize(Long.parseLong(mdli.getRealSize())));
		else
			contentTextView.setText(mdli.getRealSize());
		if(mdli.getIfShow()){
			checkBox.setVisibility(View.VISIBLE);
			// The box is set before its listener is attached, so restoring a row's state does not
			// write back to the model.
			if(mdli.getIfChecked())
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
			final int pos=position;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					dmlInfos.get(pos).setIfChecked(isChecked);
				}
			});
		}else{
			checkBox.setVisibility(View.GONE);
			// Hiding the box also clears it on screen, while the item's ifChecked value stays as
			// it was.
			checkBox.setChecked(false);
		}
		return view;
	}
	
	private String getShowFileSize(long size){
		// Integer division truncates: 1536 gives "1KB", 1048575 gives "1023KB", and 5242880 gives
		// "5MB".
		if(size<1024)
			return size+"B";
		else if(size<1024*1024)
			return (size/1024)+"KB";
		else
			return (size/(1024*1024))+"MB";
	}
	
	public void checkAll(){
		// Marks every item as selected, including items whose checkbox is hidden.
		for(DocumentManagerListInfo dmli:dmlInfos){
			dmli.setIfChecked(true);
		}
	}
	
	public void reverse(){
		// Flips each item's flag on its own, so checked and unchecked items swap places.
		for(DocumentManagerListInfo dmli:dmlInfos){
			dmli.setIfChecked(!dmli.getIfChecked());
		}
	}

}
