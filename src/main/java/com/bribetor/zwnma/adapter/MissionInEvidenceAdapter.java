/*
 * Shows mission evidence entries with user, time, percentage, an optional location and a
 * description. When an entry has attachments, its attachment icon opens a dialog. The attachment
 * maps are turned into FileInfo objects and passed, together with the dialog's empty container, to
 * the caller-supplied AttachAddInterface, which fills the container before the dialog is shown.
 * Each getView call builds its row from scratch.
 */
package com.bribetor.zwnma.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mission.AttachAddInterface;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.domain.MissionInEvidence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MissionInEvidenceAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<MissionInEvidence> mList;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private LayoutInflater inflater;
	private AttachAddInterface mAddInterface;
	
	/**
	 * addInterface is called on every attachment-icon tap, so it must be non-null whenever an
	 * entry has attachments.
	 */
	public MissionInEvidenceAdapter(Context context,ArrayList<MissionInEvidence> list,AttachAddInterface addInterface) {
		mContext = context;
		mList = list;
		mAddInterface = addInterface;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MissionInEvidence getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MissionInEvidence md = mList.get(position);
		Holder holder = new Holder();
		// convertView is ignored; each call inflates a new row, so visibility changes and
		// listeners set for other rows cannot carry over into this one.
		convertView = inflater.inflate(R.layout.in_evidence_item, null);
		holder.nameTextView = (TextView) convertView.findViewById(R.id.in_evidence_item_user_name);
		holder.timeTextView = (TextView) convertView.findViewById(R.id.in_evidence_item_create_time);
		holder.percentTextView = (TextView) convertView.findViewById(R.id.in_evidence_item_percentage);
		holder.locateTextView = (TextView) convertView.findViewById(R.id.in_evidence_item_locate);
		holder.describeTextView = (TextView) convertView.findViewById(R.id.in_evidence_item_describe);
		holder.attachImageView = (ImageView) convertView.findViewById(R.id.in_evidence_item_attach);
		holder.view = convertView;
		
		holder.nameTextView.setText(md.getName());
		holder.timeTextView.setText(md.getTime());
		holder.percentTextView.setText(md.getPercent());
		// The location view is made visible only for a non-blank location; otherwise it keeps the
		// visibility given in the layout.
		if(StringHelper.isNotBlank(md.getLocate())){
			holder.locateTextView.setText(md.getLocate());
			holder.locateTextView.setVisibility(View.VISIBLE);
		}
		holder.describeTextView.setText(md.getDescribe());
		// The icon and its listener are set up only when the attachment list is non-null and
		// non-empty.
		if(md.getList()!=null&&md.getList().size()>0){
			holder.attachImageView.setVisibility(View.VISIBLE);
			holder.attachImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap creates a new Dialog local to the listener.
					final Dialog dialog = new Dialog(mContext, R.style.dialog);
					View view = inflater.inflate(R.layout.mission_in_evidence_list_item_attach, null);
					LinearLayout attachFilelLinearLayout = (LinearLayout) view.findViewById(R.id.mission_in_evidence_list_item_attach_file);
					// Read from mList at click time; this is the same entry as md.
					List<Map<String, String>> list = mList.get(position).getList();
					FileInfo fi;
					List<FileInfo> fileList = new ArrayList<FileInfo>();
					for(int i=0; i<list.size(); i++){
						fi = new FileInfo();
						// Each attachment map is read by the MISSION_FILE_ID, MISSION_FILE_TITLE,
						// MISSION_FILE_SIZE and MISSION_FILE_TYPE keys; a missing key passes null
						// to the matching setter.
						fi.setFileId(list.get(i).get("MISSION_FILE_ID"));
						fi.setFileName(list.get(i).get("MISSION_FILE_TITLE"));
						fi.setFileSize(list.get(i).get("MISSION_FILE_SIZE"));
						fi.setFileType(list.get(i).get("MISSION_FILE_TYPE"));
						fileList.add(fi);
					}
					// attachAdd runs before setContentView and show, so the container is filled
					// before the dialog appears.
					mAddInterface.attachAdd(fileList,attachFilelLinearLayout);
					dialog.setContentView(view);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
		}
		return holder.view;
	}
	
	/**
	 * This Holder is never stored as a tag; it only groups the views looked up during one call.
	 */
	public class Holder{
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView percentTextView;
		private TextView locateTextView;
		private TextView describeTextView;
		private ImageView attachImageView;
		private View view;
	}

}
