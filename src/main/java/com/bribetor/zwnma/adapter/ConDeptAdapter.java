/*
 * Binds a cursor of mixed contact rows into a ListView. Rows whose "type" column is 1 become
 * person rows, and every other type becomes a department/unit row, each with its own inflated
 * layout and a Holder cached as the view tag. newView hands off to initLayout, which picks the
 * layout through getItemViewType. bindView then fills the holder and installs listeners that start
 * call, SMS, mail, meeting and conference screens, or ask the ConRefreshDataInterface to drill
 * into a unit. Button visibility depends on a permission map built once in the constructor and on
 * whether a row's org_id equals Cache.ORG_ID. Head images load at once on first load or during
 * touch scrolling; otherwise they are queued until the host calls onLazyLoad.
 */
package com.bribetor.zwnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConRefreshDataInterface;
import com.bribetor.zwnma.activity.contact.ConUnitViewActivity;
import com.bribetor.zwnma.activity.ecp.ECPInstructionActivity;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.meeting.MeetingApplyActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConDeptAdapter extends CursorAdapter {

	/**
	 * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1 so
	 * ListView recycling hands each row a view of the matching layout.
	 */
	private static final int CONTACT_LIST_ITEM_PERSON = 0;
	private static final int CONTACT_LIST_ITEM_DEPT = 1;

	/**
	 * View lookups cached per row view by initLayout and stored as the view's tag. A person layout
	 * fills only the person fields and a department layout only the dept fields, so the other
	 * group stays null.
	 */
	public class Holder {
		public View view;
		public ConDept conDept;
		public ImageView personImageView;
		public TextView personNameTextView;
		public TextView personPhoneTextView;
		public ImageView personCallImageView;
		public ImageView personSmsImageView;
		public ImageView personMailImageView;
		public LinearLayout personMoreLL;
		public LinearLayout personFirstLL;
		public LinearLayout personSecondLL;
		public ImageView deptMeetingImageView;
		public ImageView deptSmsImageView;
		public ImageView deptMailImageView;
		public ImageView deptImg;
		public TextView deptTv;
		public ImageView personMoreImageView;
		public LinearLayout personImgLL;
		public LinearLayout personInfoLL;
	}

	/**
	 * 联系人的基本信息
	 */
	public class ConDept {
		public View view;
		public String userId;
		public String userName;
		public String userImg;
		public String userPhone;
		public String userOtherNum;
		public String deptCode;
		public String orgId;
		public String deptId;
		public String deptName;
		public String deptSize;
		public int type;

	}

	private Context mContext;

	private ConRefreshDataInterface mDataInterface;

	private String mOrgId;

	private ListView mListView;

	private int curPos = -1;
	private LinearLayout curMoreLL = null;
	/**
	 * Permission map keyed by the "type" entry of each Cache.MENUS_RIGHT row, holding its "unit"
	 * value; binding only tests whether the keys "mail", "message", "meeting" and "ecp" map to
	 * null.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Holds the currently expanded person "more" panel, at most one, so expanding another row or
	 * calling clearMore can collapse it first.
	 */
	private List<View> list = new ArrayList<View>();
	/**
	 * While true, bindView loads head images immediately instead of queueing them; the host
	 * switches it off with setFirstLoad(false).
	 */
	private boolean isFirstLoad = true;
	private int DEFAULT_HEAD_RESOURCE = R.drawable.img_header;
	private int mCurrentScrollState;
	/**
	 * Image views waiting for lazy loading, keyed by cursor position; a rebind of the same
	 * position replaces the earlier entry, and onLazyLoad drains the whole map.
	 */
	private SparseArray<ImageView> mLazyImgs = new SparseArray<ImageView>();
	/**
	 * Set when a "more" panel is expanded and cleared when it is collapsed by its button or by
	 * setBIfClickFalse; exposed through bIfClickMore.
	 */
	private boolean bIfClicked = false;
	/**
	 * Minimum width given to each person row's operation-image container; the constructor makes it
	 * half the passed width minus 10, e.g. a width of 720 gives 350.
	 */
	private int minWidth;
	public ConDeptAdapter(Context context, Cursor cursor,
			ConRefreshDataInterface dataInterface, String orgId,
			ListView listView, int width) {
		// Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter observes content
		// changes on the cursor.
		super(context, cursor, 2);
		mContext = context;
		mDataInterface = dataInterface;
		mOrgId = orgId;
		mListView = listView;
		// Must run before any bindView, since every visibility decision reads map; it iterates
		// Cache.MENUS_RIGHT, so that list has to be non-null here.
		getRight();
		minWidth=width/2-10;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int column = cursor.getColumnCount();
		// CursorAdapter has already moved the cursor to the row being created, so initLayout can
		// read that row's type from its current position.
		return initLayout(context, cursor);
	}

	/**
	 * Shared by all rows; each expansion of the last row replaces both, so only the latest
	 * expansion is polled.
	 */
	Handler handler2 = null;
	Runnable runnable2 = null;
	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		try {
			int count = cursor.getCount();
			// The type column is read as text and parsed; a non-numeric or missing value throws,
			// and the catch below leaves the recycled view as it was.
			int type = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("type")));
			// Because getItemViewType separates type 1 from all other types, a person row always
			// receives a Holder filled with person views.
			final Holder holder = (Holder) view.getTag();
			if (type == 1) {
				// 设置联系人数据
				final String id = cursor.getString(cursor.getColumnIndex("id"));
				final String name = cursor.getString(cursor
						.getColumnIndex("name"));
				final String icon = cursor.getString(cursor
						.getColumnIndex("code"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
				// A "size" of "lead" is shown as Constants.SIGN_AND_SO_ON instead of a number, and
				// the call button then treats it as having no main number.
				final String callPhone = size.equals("lead") ? Constants.SIGN_AND_SO_ON
						: size;
				final String orgId = cursor.getString(cursor
						.getColumnIndex("org_id"));
				final String otherNum = cursor.getString(cursor
						.getColumnIndex("other_num"));
				// The tag carries the image key so the async callback in displayImage can check
				// that a recycled view still belongs to the same person. The default head is set
				// first so an old image is not shown while loading.
				if (!TextUtils.isEmpty(icon)) {
					holder.personImageView.setTag(icon);
					holder.personImageView
							.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
					if (isFirstLoad() || isTouchScroll()) {
						// 第一次加载或手指按住滑动时直接加载图片
						displayImage(holder.personImageView);
					} else {
						// 否则先记录下来，等待滑动停止后加载图片
						mLazyImgs.append(cursor.getPosition(),
								holder.personImageView);
					}
				} else {
					// Clearing the tag removes the key left by the view's previous row, so a late
					// async result for that key no longer matches and is not applied.
					holder.personImageView.setTag("");
					holder.personImageView
							.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
				}
				holder.personNameTextView.setText(name);
				holder.personPhoneTextView.setText(callPhone);
				ImageView callImg = (ImageView) view
						.findViewById(R.id.con_dept_person_call);
				// Re-set on every bind so the listener captures this row's numbers. Example:
				// callPhone is SIGN_AND_SO_ON and otherNum is "123", so list holds one entry and
				// callPhone is non-empty, and "123" is dialled directly. If callPhone is empty and
				// otherNum is set, the chooser dialog opens with one item.
				callImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						if (!TextUtils.isEmpty(callPhone)
								&& !callPhone.equals(Constants.SIGN_AND_SO_ON)) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", callPhone);
							list.add(map);
						}
						if (!TextUtils.isEmpty(otherNum)) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", otherNum);
							list.add(map);
						}
						// With exactly one collected number and a non-empty callPhone, that number
						// is dialled with no chooser. With none, a toast is shown; otherwise a
						// dialog lists all numbers. ACTION_CALL needs the CALL_PHONE permission.
						if (list.size() == 1 && !TextUtils.isEmpty(callPhone)) {
							Uri uri = Uri.parse("tel:" + list.get(0).get("key"));
							Intent callIntent = new Intent(
									Intent.ACTION_CALL, uri);
							mContext.startActivity(callIntent);
						} else if (list.size() < 1) {
							Toast.makeText(mContext, "该人员没有电话号码!",
									Toast.LENGTH_LONG).show();
						} else {
							dialog = new Dialog(mContext);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.contact_group_send);
							TextView title = (TextView) dialog
									.findViewById(R.id.txttitle);
							title.setText("请选择要拨打的电话号码");
							ListView listView = (ListView) dialog
									.findViewById(R.id.contact_group_send_listview);

							// Maps each entry's "key" value onto the item's text view, one row per
							// collected number.
							SimpleAdapter adapter = new SimpleAdapter(dialog
									.getContext(), list,
									R.layout.contact_group_send_list_item,
									new String[] { "key" },
									new int[] { R.id.contact_group_send_list_item_txt });
							listView.setAdapter(adapter);
							dialog.show();
							dialog.setCanceledOnTouchOutside(true);
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view, int position, long id) {
									// The position indexes the same list the dialog adapter shows,
									// so the tapped number is the one dialled.
									String key = list.get(position).get("key");
									Uri uri = Uri
											.parse("tel:" + key);
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, uri);
									mContext
											.startActivity(callIntent);
									dialog.dismiss();
								}
							});
						}
					}
				});
				// Own-organization rows hide mail or SMS only when the matching permission is
				// absent. Rows of other organizations always hide SMS and the more button, while
				// mail still depends on permission.
				if (orgId.equals(Cache.ORG_ID)) {
					if (map.get("mail") == null) {
						holder.personMailImageView.setVisibility(View.GONE);
					} 
					if(map.get("message") == null){
						holder.personSmsImageView.setVisibility(View.GONE);
					}
				}else{
					holder.personMoreImageView.setVisibility(View.GONE);
					if (map.get("mail") == null) {
						holder.personMailImageView.setVisibility(View.GONE);
					}
					holder.personSmsImageView.setVisibility(View.GONE);
				}
				// Both the head area and the info area open the detail screen; personInfoLL
				// forwards to this handler through performClick.
				holder.personImgLL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击联系人头像或姓名打开联系人详细信息页面
						Intent intent = new Intent(mContext,
								ConUnitViewActivity.class);
						intent.putExtra("id", id);
						mContext.startActivity(intent);
					}

				});
				holder.personInfoLL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击联系人头像或姓名打开联系人详细信息页面
						holder.personImgLL.performClick();
					}

				});
				holder.personSmsImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 打开短信发送页面
								Intent intent = new Intent(mContext,
										MesSendActivity.class);
								intent.putExtra("ifFromCon", true);
								intent.putExtra("orgId", orgId);
								intent.putExtra("userId", id);
								intent.putExtra("name", name);
								intent.putExtra("phone", callPhone);
								intent.putExtra("bIfDept", false);
								mContext.startActivity(intent);
							}
						});
				holder.personMailImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 打开邮件写信页面
								Intent intent = new Intent(mContext,
										MailAddActivity.class);
								intent.putExtra("ifFromCon", true);
								intent.putExtra("orgId", orgId);
								intent.putExtra("userId", id);
								intent.putExtra("name", name);
								intent.putExtra("bIfDept", false);
								mContext.startActivity(intent);
							}
						});
				// Final copies let the click listener read the cursor count and the panel at click
				// time rather than at bind time.
				final Cursor cursorRef = cursor;
				final View pView = holder.personMoreLL;
				holder.personMoreImageView
						.setOnClickListener(new OnClickListener() {
							String flag;
							@Override
							public void onClick(View v) {
								// Comparing the list position with count-1 detects the last row,
								// whose expanded panel may extend past the list's bottom and needs
								// scrolling.
								int position = mListView.getPositionForView(v);
								int count1 = cursorRef.getCount();
								// Collapse branch. For the last row with backFromItem set by a
								// panel touch, the panel is hidden and the click is fired again.
								// That second click takes the expand branch and reopens the panel
								// with its scroll and animation.
								if (pView.getVisibility() == View.VISIBLE) {
									if (count1 - 1 == position) {
										if(backFromItem){
											pView.setVisibility(View.GONE);
											holder.personMoreImageView.performClick();
											return;
										}
										else{
											// Otherwise the last row's list is scrolled back by a
											// fifth of the panel height before the panel is
											// hidden.
											mListView.scrollTo(0,
													-pView.getHeight() / 5);
										}
									}
									backFromItem = false;
									pView.setVisibility(View.GONE);
									list.clear();
									setBIfClickFalse();
								} else {
									// Expand branch: any previously expanded panel is hidden and
									// replaced in list, so only one panel stays open.
									bIfClicked = true;
									if (list.size() > 0) {
										list.get(0).setVisibility(View.GONE);
									}
									list.clear();
									list.add(pView);
									holder.personMoreLL
											.setVisibility(View.VISIBLE);
									if (count1 - 1 == position) {
										// 最后一项展开时，等布局有高度后再滚动并播放动画
										handler2 = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												switch (msg.what) {
												case 0:
													handler2.postDelayed(
															runnable2, 500);
													break;
												case 1:
													mListView.scrollTo(
															0,
															pView.getHeight()
																	+ pView.getPaddingTop()
																	+ pView.getPaddingBottom());
													Animation animation = new TranslateAnimation(
															400.0f, 0.1f, 0.0f,
															0.0f);
													animation
															.setDuration(500);
													holder.personFirstLL
															.setAnimation(animation);
													holder.personSecondLL
															.setAnimation(animation);
													break;
												}
											}
										};
										runnable2 = new Runnable() {

											@Override
											public void run() {
												Message message = new Message();
												// A height below 1 means the newly visible panel has
												// not been laid out yet.
												if (pView.getHeight() < 1) {
													message.what = 0;
												} else {
													message.what = 1;
												}
												handler2
														.sendMessage(message);
											}
										};
										handler2.post(runnable2);
									}
									backFromItem = false;
								}
							}
						});
				// Runs for each MotionEvent delivered to this row and returns false, so the event
				// is not consumed. It sets backFromItem, so a later tap on the last row's more
				// button reopens its panel.
				holder.personFirstLL
				.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						backFromItem = true;
						// A conference needs an own-organization row, an "ecp" permission and a
						// non-empty callPhone; SIGN_AND_SO_ON counts as non-empty here.
						if (orgId.equals(Cache.ORG_ID)) {
							if (map.get("ecp") != null) {
								if(TextUtils.isEmpty(callPhone)){
									Toast
									.makeText(
											mContext,
											"该人员没有电话号码,不能发起电话会议!", Toast.LENGTH_LONG)
									.show();
									return false;
								}
								// 打开电话会议页面
								Intent goIntent = new Intent(
										mContext,
										ECPInstructionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orgId", orgId);
								bundle.putString("userId", id);
								bundle.putString("phone", callPhone);
								bundle.putString("name", name);
								goIntent.putExtras(bundle);
								mContext
										.startActivity(goIntent);
							} else {
								Toast
										.makeText(
												mContext,
												"对不起,您没有电话会议的权限,不能发起电话会议!", Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast
									.makeText(
											mContext,
											"对不起，电话会议功能只针对本单位人员开放!", Toast.LENGTH_LONG)
									.show();
						}
						return false;
					}

				});
				holder.personSecondLL
				.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						backFromItem = true;
						// A meeting request needs an own-organization row and a "meeting"
						// permission; otherwise one of two toasts explains which condition failed.
						if (orgId.equals(Cache.ORG_ID)) {
							if (map.get("meeting") != null) {
								// 打开会议申请页面
								Intent goIntent = new Intent(
										mContext,
										MeetingApplyActivity.class);
								goIntent.putExtra("ifFromCon", true);
								goIntent.putExtra("orgId", orgId);
								goIntent.putExtra("userId", id);
								goIntent.putExtra("name", name);
								goIntent.putExtra("bIfDept", false);
								
								mContext
										.startActivity(goIntent);
							} else {
								Toast
										.makeText(
												mContext,
												"对不起,您没有会议的权限,不能申请会议!", Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast
									.makeText(
											mContext,
											"对不起，会议功能只针对本单位人员开放!", Toast.LENGTH_LONG)
									.show();
						}
						return false;
					}

				});
			} else {
				// 设置单位数据
				final String deptId = cursor.getString(cursor
						.getColumnIndex("id"));
				final String deptName = cursor.getString(cursor
						.getColumnIndex("name"));
				final String deptCode = cursor.getString(cursor
						.getColumnIndex("code"));
				final String deptSize = cursor.getString(cursor
						.getColumnIndex("size"));
				final String orgId = cursor.getString(cursor
						.getColumnIndex("org_id"));

				// Example: name "Office", size "12", type 2 gives "Office(12)". A size of "x", or
				// type 4 or 5, shows the name alone.
				holder.deptTv.setText(deptName
						+ (deptSize.equals("x") || type == 4 || type == 5 ? ""
								: "(" + deptSize + ")"));
				// Types 2 and 3 share the unit icon; any other type leaves the image view's
				// current drawable in place.
				if (type == 2 || type == 3) {
					holder.deptImg.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.unit));
				} else if (type == 4) {
					holder.deptImg.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.guanl));
				} else if (type == 5){
					holder.deptImg.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.shareunit));
				}
				boolean bIfShowOper = true;
				// A size of "x" hides the whole operation panel for this row.
				if (deptSize.equals("x")) {
					bIfShowOper = false;
				}
				// A size of "0" only shows a toast. Otherwise type 2 drills down with refreshData,
				// type 3 lists all persons and type 4 or 5 queries unit data.
				holder.deptTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deptSize.equals("0")) {
							Toast.makeText(mContext, "您所点击的部门下无人员和部门!",
									Toast.LENGTH_LONG).show();
						} else {
							if (type == 2) {
								mDataInterface.refreshData(orgId, deptId,
										deptCode, deptName);
							} else if (type == 3) {
								// The code passed drops deptCode's last character, unless exactly
								// 32 characters would remain, in which case "" is passed. For
								// example, a 10-character code passes its first 9 characters, and
								// a 33-character code passes "".
								mDataInterface.queryAllPersons(orgId,
										deptCode.length() - 1 == 32 ? "" : deptCode.substring(0,deptCode.length()-1),
										deptName + "(" + deptSize + ")");
							} else if (type == 4 || type == 5) {
								mDataInterface.queryUnitData(orgId,
										deptName, type);
							}

						}
					}
				});

				// Each button is set explicitly to VISIBLE or GONE because the row view may be
				// recycled from a row with different permissions.
				if (bIfShowOper) {
					view.findViewById(R.id.con_dept_oper).setVisibility(View.VISIBLE);
					if (orgId.equals(Cache.ORG_ID)) {
						if (map.get("meeting") != null) {
							holder.deptMeetingImageView
									.setVisibility(View.VISIBLE);
						} else {
							holder.deptMeetingImageView
									.setVisibility(View.GONE);
						}
						if(map.get("message") != null){
							holder.deptSmsImageView.setVisibility(View.VISIBLE);
						}else{
							holder.deptSmsImageView.setVisibility(View.GONE);
						}
						if (map.get("mail") != null) {
							holder.deptMailImageView.setVisibility(View.VISIBLE);
						}else{
							holder.deptMailImageView.setVisibility(View.GONE);
						}
					} else {
						holder.deptMeetingImageView.setVisibility(View.GONE);
						holder.deptSmsImageView.setVisibility(View.GONE);
						if (map.get("mail") != null) {
							holder.deptMailImageView.setVisibility(View.VISIBLE);
						}else{
							holder.deptMailImageView.setVisibility(View.GONE);
						}
					}
					// The listeners are attached whether or not the buttons are visible; hidden
					// buttons simply cannot be tapped.
					holder.deptMeetingImageView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											MeetingApplyActivity.class);
									intent.putExtra("ifFromCon", true);
									// Unlike the type-3 drill-down, this removes the last
									// character only when deptCode has 33 characters; any other
									// length is passed whole. The SMS and mail buttons use the
									// same rule.
									intent
											.putExtra(
													"code",
													deptCode.length() - 1 == 32 ? deptCode.substring(0,deptCode.length()-1):deptCode);
									intent.putExtra("bIfDept", true);
									intent.putExtra("orgId", orgId);
									intent.putExtra("userId", deptId);
									intent.putExtra("name", deptName);
									mContext.startActivity(intent);
								}
							});
					holder.deptSmsImageView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(mContext,
											MesSendActivity.class);
									intent.putExtra("ifFromCon", true);
									intent
											.putExtra(
													"code",
													deptCode.length() - 1 == 32 ? deptCode.substring(0,deptCode.length()-1):deptCode);
									intent.putExtra("orgId", orgId);
									intent.putExtra("bIfDept", true);
									mContext.startActivity(intent);
								}
							});
					holder.deptMailImageView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											MailAddActivity.class);
									intent.putExtra("ifFromCon", true);
									intent
											.putExtra(
													"code",
													deptCode.length() - 1 == 32 ? deptCode.substring(0,deptCode.length()-1):deptCode);
									intent.putExtra("orgId", orgId);
									intent.putExtra("userId", deptId);
									intent.putExtra("name", deptName);
									intent.putExtra("bIfDept", true);
									mContext.startActivity(intent);
								}
							});
				} else {
					// Rows whose size is "x" show no meeting, SMS or mail buttons.
					LinearLayout oper = (LinearLayout) view
							.findViewById(R.id.con_dept_oper);
					oper.setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			// Any exception while binding is printed, and the row keeps whatever partial state it
			// had reached.
			e.printStackTrace();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// getItem returns the adapter's cursor moved to the given position, so the type read is
		// that row's type.
		Cursor cursor = (Cursor) getItem(position);
		int type = Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("type")));
		// All non-person types share one department layout, keeping the count at the 2 reported by
		// getViewTypeCount.
		return type == 1 ? CONTACT_LIST_ITEM_PERSON : CONTACT_LIST_ITEM_DEPT;
	}

	@Override
	public int getViewTypeCount() {
		// Count of different layouts
		return 2;
	}

	/**
	 * Inflates the layout matching the row's type, caches its child views in a new Holder and
	 * stores that Holder as the view's tag for bindView.
	 */
	private View initLayout(Context context, Cursor cursor) {
		Holder holder = new Holder();
		View view = null;
		int type = getItemViewType(cursor.getPosition());
		if (type == CONTACT_LIST_ITEM_PERSON) {
			view = View.inflate(context, R.layout.con_dept_person, null);
			LinearLayout llimage = (LinearLayout) view.findViewById(R.id.con_dept_opterimage);
			// Applies the width computed in the constructor so the action container takes at least
			// half the list width.
			llimage.setMinimumWidth(minWidth);
			holder.personImageView = (ImageView) view
					.findViewById(R.id.con_dept_person_head_img);
			holder.personNameTextView = (TextView) view
					.findViewById(R.id.con_dept_person_name);
			holder.personPhoneTextView = (TextView) view
					.findViewById(R.id.con_dept_person_phone);
			holder.personMoreImageView = (ImageView) view
					.findViewById(R.id.con_dept_person_more);
			holder.personSmsImageView = (ImageView) view
					.findViewById(R.id.con_dept_person_msg);
			holder.personMailImageView = (ImageView) view
					.findViewById(R.id.con_dept_person_mail);
			holder.personMoreLL = (LinearLayout) view
					.findViewById(R.id.con_dept_person_more_ll);
			holder.personFirstLL = (LinearLayout) view
					.findViewById(R.id.con_dept_person_more_first_ll);
			holder.personSecondLL = (LinearLayout) view
					.findViewById(R.id.con_dept_person_more_second_ll);
			holder.personImgLL = (LinearLayout) view
					.findViewById(R.id.con_dept_person_img_ll);
			holder.personInfoLL = (LinearLayout) view
					.findViewById(R.id.con_dept_person_info_ll);
		} else {
			view = View.inflate(context, R.layout.con_dept_dept, null);
			holder.deptImg = (ImageView) view
					.findViewById(R.id.con_dept_dept_img);
			holder.deptTv = (TextView) view.findViewById(R.id.con_dept_dept_name);
			holder.deptMeetingImageView = (ImageView) view
					.findViewById(R.id.con_dept_dept_meeting);
			holder.deptSmsImageView = (ImageView) view
					.findViewById(R.id.con_dept_dept_msg);
			holder.deptMailImageView = (ImageView) view
					.findViewById(R.id.con_dept_dept_mail);
		}
		view.setTag(holder);

		return view;
	}
	/**
	 * Loads queued images from position start-2 to end+1. For example, start 10 and end 20 covers
	 * positions 8 to 21. The whole queue is then cleared, so entries outside that range are
	 * dropped until they are bound again.
	 */
	public void onLazyLoad(int start, int end){
		for (int i = start-2; i < end+2; i++) {
			ImageView img = mLazyImgs.get(i);
			if(img!=null){
				displayImage(img);
			}
		}
		mLazyImgs.clear();
	}
	/**
	 * The image key comes from the view's tag. A drawable returned at once is applied immediately;
	 * otherwise the callback applies it later, but only if the tag still matches.
	 */
	public void displayImage(ImageView img){
		Drawable icon =  AsyncImageLoader.getInstance().loadDrawableLocaleFile(
				(String) img.getTag(),
				img, false,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							View imageView, String imageUrl) {
						// By the time the image arrives the view may have been recycled for
						// another row, so the current tag must still equal the requested key.
						String url = (String) imageView.getTag();
						// 只有tag与传入的图片的Url相同时才设置，
						if (imageDrawable != null
								&& url.equals(imageUrl))
							imageView.setBackgroundDrawable(imageDrawable);
					}
				},1);
		if(icon!=null){
			img.setBackgroundDrawable(icon);
		}
	}
	/**
	 * 设置是否为第一次加载图片，如果是第一次就不使用延迟加载了
	 * @param isFirstLoad 是否为第一次加载
	 */
	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}
	
	public boolean isFirstLoad(){
		return this.isFirstLoad;
	}

	/**
	 * Restores immediate image loading for subsequent binds.
	 */
	public void resetFirstLoad(){
		isFirstLoad = true;
	}
	
	/**
	 * The host is expected to forward the list's scroll state here; isTouchScroll compares it with
	 * SCROLL_STATE_TOUCH_SCROLL.
	 */
	public void setScrollState(int mCurrentScrollState) {
		this.mCurrentScrollState = mCurrentScrollState;
	}
	
	/**
	 * 是否为手指按住ListView时执行的滚动
	 */
	public boolean isTouchScroll(){
		return mCurrentScrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}

	/**
	 * 获取用户权限
	 */
	private void getRight() {
		// Each entry's "type" becomes a key and its "unit" the value; a later entry with the same
		// type overwrites an earlier one, and a null "unit" reads as no permission.
		List<Map<String, String>> resultList = Cache.MENUS_RIGHT;
		for (Map<String, String> map1 : resultList) {
			map.put(map1.get("type"), map1.get("unit"));
		}

	}

	/**
	 * Set by the panel touch listeners and cleared whenever the more button toggles a panel; it
	 * changes how the last row's panel reacts to a collapse click.
	 */
	private boolean backFromItem = false;
	public boolean bIfClickMore(){
		return bIfClicked;
	}
	/**
	 * Hides the tracked panel and forgets it; bIfClicked is not reset here, which setBIfClickFalse
	 * does separately.
	 */
	public void clearMore(){
		if(list.size()>0){
			list.get(0).setVisibility(View.GONE);
			list.clear();
		}
	}
	public void setBIfClickFalse(){
		bIfClicked = false;
	}
	/**
	 * Number-chooser dialog for the call button; a new instance replaces it on each multi-number
	 * call click.
	 */
	private Dialog dialog;
}
