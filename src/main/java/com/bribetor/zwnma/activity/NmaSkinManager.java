/*
 * Holds the current skin as static colour values and drawable resource IDs, which screens read
 * directly. initSkinResource must run before those screens read them; NmaApplication.onCreate
 * calls it at startup. It reads the "skin" entry from the "NMA_SETTING" preferences and fills
 * every field through one of three per-colour methods. A missing entry selects blue. A non-null
 * code other than "green", "gray" or "blue" matches no branch, so no field is assigned and all
 * keep their current values, which are 0 on first load.
 */
package com.bribetor.zwnma.activity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class NmaSkinManager {
	public static int bg_color_title;		//标题字体颜色
	public static int bg_color_main;		//主背景颜色
	public static int bg_menu_office_normal;	//首页办公应用背景图
	public static int bg_menu_office_pressed;
	public static int bg_menu_info_normal;
	public static int bg_menu_info_pressed;
	public static int bg_menu_setting_normal;
	public static int bg_menu_setting_pressed;
	public static int con_tree_item_back;	//通讯录选择背景图
	public static int con_tree_item_sort;
	public static int con_tree_item_nor_icon;
	public static int con_tree_item_sel_icon;
	public static int con_tree_item_sel_bg;
	public static int meeting_tree_bg_sel;
	public static int bg_topbar;
	
	public static void initSkinResource(Context context){
		// The stored value is cast to String, so the "skin" key must have been written as a string
		// preference.
		String skinCode = (String) getInitParams(context).get("skin");
		if(skinCode!=null){
			if(skinCode.equals("green")){
				initSkinGreen(context);
			}else if(skinCode.equals("gray")){
				initSkinGray(context);
			}else if(skinCode.equals("blue")){
				initSkinBlue(context);
			}
		}else{ //没有设置过背景颜色，则采用默认的。
			initSkinBlue(context);
		}
	}

	/**
	 * 换肤资源，蓝色。
	 */
	private static void initSkinBlue(Context context){
		// Colours are resolved here to ARGB ints, while the drawable fields below hold resource
		// IDs that callers resolve themselves.
		bg_color_title = context.getResources().getColor(R.color.white);
		bg_color_main = context.getResources().getColor(R.color.bg_blue);
		bg_menu_office_normal = R.drawable.bg_menu_office_blue_normal;
		bg_menu_office_pressed = R.drawable.bg_menu_office_blue_pressed;
		bg_menu_info_normal = R.drawable.bg_menu_info_blue_normal;
		bg_menu_info_pressed = R.drawable.bg_menu_info_blue_pressed;
		bg_menu_setting_normal = R.drawable.bg_menu_setting_blue_normal;
		bg_menu_setting_pressed = R.drawable.bg_menu_setting_blue_pressed;
		con_tree_item_back = R.drawable.con_tree_item_back_blue;
		// The sort background reuses the blue selected-item background drawable, as the other two
		// skins do with theirs.
		con_tree_item_sort = R.drawable.con_tree_item_sel_bg_blue;
		con_tree_item_nor_icon = R.drawable.con_tree_item_nor_icon_blue;
		con_tree_item_sel_icon = R.drawable.con_tree_item_sel_icon_blue;
		con_tree_item_sel_bg = R.drawable.con_tree_item_sel_bg_blue;
		meeting_tree_bg_sel = R.drawable.meeting_tree_bg_sel_blue;
	}

	/**
	 * 换肤资源，绿色。
	 */
	private static void initSkinGreen(Context context){
		bg_color_title = context.getResources().getColor(R.color.white);
		bg_color_main = context.getResources().getColor(R.color.bg_green);
		bg_menu_office_normal = R.drawable.bg_menu_office_green_normal;	
		bg_menu_office_pressed = R.drawable.bg_menu_office_green_pressed;
		bg_menu_info_normal = R.drawable.bg_menu_info_green_normal;
		bg_menu_info_pressed = R.drawable.bg_menu_info_green_pressed;
		bg_menu_setting_normal = R.drawable.bg_menu_setting_green_normal;
		bg_menu_setting_pressed = R.drawable.bg_menu_setting_green_pressed;
		// The green skin uses the unsuffixed tree drawables, while blue and gray use "_blue" and
		// "_gray" variants.
		con_tree_item_back = R.drawable.con_tree_item_back;
		con_tree_item_sort = R.drawable.con_tree_item_sel_bg;
		con_tree_item_nor_icon = R.drawable.con_tree_item_nor_icon;
		con_tree_item_sel_icon = R.drawable.con_tree_item_sel_icon;
		con_tree_item_sel_bg = R.drawable.con_tree_item_sel_bg;
		meeting_tree_bg_sel = R.drawable.meeting_tree_bg_sel;
	}

	/**
	 * 换肤资源，灰色。
	 */
	private static void initSkinGray(Context context){
		// Gray is the only skin with a black title colour; blue and green use white.
		bg_color_title = context.getResources().getColor(R.color.black);
		bg_color_main = context.getResources().getColor(R.color.bg_gray);
		bg_menu_office_normal = R.drawable.bg_menu_office_gray_normal;
		bg_menu_office_pressed = R.drawable.bg_menu_office_gray_pressed;
		bg_menu_info_normal = R.drawable.bg_menu_info_gray_normal;
		bg_menu_info_pressed = R.drawable.bg_menu_info_gray_pressed;
		bg_menu_setting_normal = R.drawable.bg_menu_setting_gray_normal;
		bg_menu_setting_pressed = R.drawable.bg_menu_setting_gray_pressed;
		con_tree_item_back = R.drawable.con_tree_item_back_gray;
		con_tree_item_sort = R.drawable.con_tree_item_sel_bg_gray;
		con_tree_item_nor_icon = R.drawable.con_tree_item_nor_icon_gray;
		con_tree_item_sel_icon = R.drawable.con_tree_item_sel_icon_gray;
		con_tree_item_sel_bg = R.drawable.con_tree_item_sel_bg_gray;
		meeting_tree_bg_sel = R.drawable.meeting_tree_bg_sel_gray;
	}
	
	private static Map getInitParams(Context context){
		// Mode 0 is Context.MODE_PRIVATE; getAll returns every stored entry, and only "skin" is
		// read from it.
		SharedPreferences settings = context.getSharedPreferences("NMA_SETTING", 0);
		return settings.getAll();
	}
}
