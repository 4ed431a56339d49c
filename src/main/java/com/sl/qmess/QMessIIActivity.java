/*
 * Main screen: it lists conversations read from the first table named in DatabaseHelper and sends
 * the user on to the other screens. init_listv_main builds a fresh adapter from that table, binds
 * a tap to open QmessDetail and a long-press to a small item menu. It is called again after a
 * delete to refresh the list. A long-press stores the row position in currSelIndex, which the item
 * menu's open, delete and add-contact handlers in onClick then read. The title menu button opens a
 * popup with ad toggle, settings, help, about, feedback and exit, and the new button opens
 * NewQmess.
 */
package com.sl.qmess;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sl.qmess.adapter.MainListAdapter;
import com.sl.qmess.bean.MainListItem;
import com.sl.qmess.database.DatabaseHelper;
import com.sl.qmess.util.MySharedPreferences;
import com.sl.qmess.util.UtilString;

public class QMessIIActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgv_menu;
	private ImageView imgv_new;
	private PopupWindow popupMenuWindow;
	private PopupWindow popupItemWindow;
	private TextView txtv_delAd;
	private TextView txtv_set;
	private TextView txtv_help;
	private TextView txtv_about;
	private TextView txtv_connetAuthor;//联系作者
	private TextView txtv_exit;
	private TextView txtv_open;//短信列表中的菜单
	private TextView txtv_del;
	private TextView txtv_addContact;
	
	/**
	 * Adapter position of the last long-pressed row; only the item menu's handlers use it, and it
	 * is not reset when the list is rebuilt.
	 */
	private int currSelIndex;//当前选中项
	private LinearLayout layout_wooboo;//广告条
	/**
	 * Replaced by a new adapter on each init_listv_main call, so a refresh does not append to the
	 * old rows.
	 */
	private MainListAdapter mainListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//初始化标题按钮
		init_title_btns();
		
		//初始化主界面列表
		init_listv_main();
		
		layout_wooboo = (LinearLayout)findViewById(R.id.layout_wooboo);
		if(MySharedPreferences.getBoolean("del_ad")){
			layout_wooboo.setVisibility(View.GONE);
		}
		
	}
	
	//初始化标题按钮
	private void init_title_btns(){
		RelativeLayout layout_title = (RelativeLayout)findViewById(R.id.layout_title);
		// The title bar slides in with push_top_in each time the activity is created.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		layout_title.startAnimation(animation);
		imgv_menu = (ImageView)findViewById(R.id.imgv_menu);
		imgv_menu.setOnClickListener(this);
		imgv_new = (ImageView)findViewById(R.id.imgv_new);
		imgv_new.setOnClickListener(this);
	}
	
	//初始化主界面列表
	private void init_listv_main() {
		final ListView listv_main = (ListView)findViewById(R.id.listv_main);
		
		//装载列表数据
		mainListAdapter = new MainListAdapter(this);
		// The store is opened for this read only and closed at the end of the method after the
		// cursor, so every call reopens it.
		databaseHelper.opendStore(this);
		Cursor cursor = databaseHelper.loadAll(DatabaseHelper.QmessII_Tables_Name[0]);
		// With no rows the list is hidden and the no-message text shown; the tap and long-press
		// listeners are bound only in the non-empty branch.
		if(cursor.getCount() > 0){
			listv_main.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtv_nomess)).setVisibility(View.GONE);
			for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				int id_index = cursor.getColumnIndex("ID");
				int name_index = cursor.getColumnIndex("ContactName");
				int phoneNo_index = cursor.getColumnIndex("ContactPhone");
				int isRecive_index = cursor.getColumnIndex("ReciveOrSend");
				int time_index = cursor.getColumnIndex("DateTime");
				int content_index = cursor.getColumnIndex("Content");
				// Each row becomes one MainListItem in cursor order, with ReciveOrSend read as an
				// int flag and DateTime as text.
				MainListItem item = new MainListItem(cursor.getInt(id_index), cursor.getString(name_index),
						cursor.getString(phoneNo_index),cursor.getInt(isRecive_index),
						cursor.getString(time_index), cursor.getString(content_index));
				mainListAdapter.addItem(item);
			}
			listv_main.setAdapter(mainListAdapter);
			//绑定短按事件
			listv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int index,
						long id) {
					// The tapped position indexes the same adapter, and contactName and phoneNo
					// are the extras QmessDetail receives.
					MainListItem item = mainListAdapter.getItem(index);
					Intent intent = new Intent();
					intent.setClass(QMessIIActivity.this, QmessDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("contactName", item.getContactName());
					bundle.putString("phoneNo", item.getContactPhoneNo());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			//绑定长按事件
			listv_main.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapter, View view,
						int index, long id) {
					currSelIndex = index;
					// A contact name that is itself a valid phone number gets the mainlist_menu1
					// layout, which adds the add-contact entry; any other name gets mainlist_menu
					// with open and delete only.
					if(UtilString.isPhoneNumberValid(mainListAdapter.getItem(currSelIndex).getContactName())){
						//获取窗口布局中的文本视图,并给其绑定单击监听事件
						View popupWindow_view = getLayoutInflater().inflate(R.layout.mainlist_menu1, null, false);
						//创建PopupWindow对象,指定宽度和高度
						popupItemWindow = new PopupWindow(popupWindow_view, 96, 76, true);
						// The popup is 96 by 76 pixels and focusable, and popupItemWindow is
						// overwritten on each long-press, so onClick dismisses the latest one.
						popupItemWindow.setAnimationStyle(R.style.AnimationFade);
						// A touch reaching the popup's root view closes it, and returning false
						// leaves the event unconsumed.
						popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
				                if(popupItemWindow!=null && popupItemWindow.isShowing()){
				                	popupItemWindow.dismiss();
				                }
				                return false;
				            }
				        });
						txtv_open = (TextView)popupWindow_view.findViewById(R.id.txtv_open);
						txtv_open.setOnClickListener(QMessIIActivity.this);
						txtv_del = (TextView)popupWindow_view.findViewById(R.id.txtv_del);
						txtv_del.setOnClickListener(QMessIIActivity.this);
						txtv_addContact = (TextView)popupWindow_view.findViewById(R.id.txtv_addContact);
						txtv_addContact.setOnClickListener(QMessIIActivity.this);
						//显示窗口
						popupItemWindow.showAsDropDown(view);
					}else{
						//获取窗口布局中的文本视图,并给其绑定单击监听事件
						View popupWindow_view = getLayoutInflater().inflate(R.layout.mainlist_menu, null, false);         
						//创建PopupWindow对象,指定宽度和高度
						popupItemWindow = new PopupWindow(popupWindow_view, 96, 76, true);
						popupItemWindow.setAnimationStyle(R.style.AnimationFade);
						popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
				                if(popupItemWindow!=null && popupItemWindow.isShowing()){
				                	popupItemWindow.dismiss();
				                }
				                return false;
				            }
				        });
						txtv_open = (TextView)popupWindow_view.findViewById(R.id.txtv_open);
						txtv_open.setOnClickListener(QMessIIActivity.this);
						txtv_del = (TextView)popupWindow_view.findViewById(R.id.txtv_del);
						txtv_del.setOnClickListener(QMessIIActivity.this);
						//显示窗口
						popupItemWindow.showAsDropDown(view);
					}
					// Consumed, so the release does not also open the conversation over the menu.
					return true;
				}
			});
		}else{
			listv_main.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtv_nomess)).setVisibility(View.VISIBLE);
		}
		cursor.close();
		databaseHelper.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_del://删除会话
			popupItemWindow.dismiss();//关闭窗口菜单
			MainListItem item_del = mainListAdapter.getItem(currSelIndex);
			databaseHelper.opendStore(this);//删除会话列表表
			// The row in the first table is removed by its ID, then the second table's rows are
			// removed by contact name and phone number, before the list is rebuilt from the
			// database.
			databaseHelper.delete(DatabaseHelper.QmessII_Tables_Name[0],item_del.getID());
			databaseHelper.delete(DatabaseHelper.QmessII_Tables_Name[1],item_del.getContactName(),item_del.getContactPhoneNo());
			databaseHelper.close();
			init_listv_main();//刷新主列表界面
			break;
		case R.id.imgv_menu:
			startAnimation(this, imgv_menu, R.drawable.flicker, null, null);
			//获取窗口布局中的文本视图,并给其绑定单击监听事件
			View popupWindow_view = getLayoutInflater().inflate(R.layout.maintitle_menu, null, false);
			//创建PopupWindow对象,指定宽度和高度
			if(WIDTH<=320){
				// The screen width picks the menu size: at 320 or less the popup is 96 by 155, and
				// above that 140 by 217, so a 480-wide screen gets the larger one.
				popupMenuWindow = new PopupWindow(popupWindow_view, 96, 155, true);
			}else{
				popupMenuWindow = new PopupWindow(popupWindow_view, 140, 217, true);
			}
			popupMenuWindow.setAnimationStyle(R.style.AnimationFade);
			popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	                if(popupMenuWindow!=null && popupMenuWindow.isShowing()){
	                	popupMenuWindow.dismiss();
	                }
	                return false;
	            }
	        });
			txtv_delAd = (TextView)popupWindow_view.findViewById(R.id.txtv_delAd);
			// The label offers the opposite of the current setting: with del_ad true it offers to
			// show the ads, otherwise to hide them.
			if(MySharedPreferences.getBoolean("del_ad")){//去除广告
				txtv_delAd.setText(R.string.show_ad);
			}else{
				txtv_delAd.setText(R.string.hide_ad);
			}
			txtv_set = (TextView)popupWindow_view.findViewById(R.id.txtv_set);
			txtv_set.setOnClickListener(this);
			txtv_delAd.setOnClickListener(this);
			txtv_help = (TextView)popupWindow_view.findViewById(R.id.txtv_help);
			txtv_help.setOnClickListener(this);
			txtv_about = (TextView)popupWindow_view.findViewById(R.id.txtv_about);
			txtv_about.setOnClickListener(this);
			txtv_connetAuthor = (TextView)popupWindow_view.findViewById(R.id.txtv_connetAuthor);
			txtv_connetAuthor.setOnClickListener(this);
			txtv_exit = (TextView)popupWindow_view.findViewById(R.id.txtv_exit);
			txtv_exit.setOnClickListener(this);
			//显示窗口
			popupMenuWindow.showAsDropDown(imgv_menu);
			break;
		case R.id.imgv_new://新建短信聊天
			startAnimation(this, imgv_new, R.drawable.flicker, null, null);
			Intent intent = new Intent();
			intent.setClass(this, NewQmess.class);
			startActivity(intent);
			break;
		case R.id.txtv_open://打开会话详情
			// currSelIndex still holds the long-pressed position, so this opens the same
			// conversation a tap on that row would.
			MainListItem item_open = mainListAdapter.getItem(currSelIndex);
			Intent intent_open = new Intent();
			intent_open.setClass(this, QmessDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("contactName", item_open.getContactName());
			bundle.putString("phoneNo", item_open.getContactPhoneNo());
			intent_open.putExtras(bundle);
			startActivity(intent_open);
			break;
		case R.id.txtv_addContact://将陌生号码添加到联系人名片中
			MainListItem item_add = mainListAdapter.getItem(currSelIndex);
			Intent intent_add = new Intent();
			intent_add.setClass(this, AddContact.class);
			Bundle bundle_add = new Bundle();
			// Only the phone number is passed to AddContact.
			bundle_add.putString("phoneNo", item_add.getContactPhoneNo());
			intent_add.putExtras(bundle_add);
			startActivity(intent_add);
			break;
		case R.id.txtv_delAd:
			// The choice follows the ad bar's current visibility, not the preference. A shown bar
			// leads to the inherited aliPay, and a hidden one sets del_ad back to false and shows
			// the bar at once.
			if(layout_wooboo.isShown()){//为显示广告时
				aliPay();
			}else{//不显示广告时
				MySharedPreferences.putBoolean("del_ad", false);
				layout_wooboo.setVisibility(View.VISIBLE);//广告条
			}
			break;
		// Only the SetInfoDialog constructor is called here, with this activity as its argument.
		case R.id.txtv_set:
			//设置昵称和头像
			new SetInfoDialog(this);
			break;
		case R.id.txtv_help:
			Intent intent_help = new Intent();
			intent_help.setClass(this, Help.class);
			startActivity(intent_help);
			break;
		case R.id.txtv_about:
			Intent intent_about = new Intent();
			intent_about.setClass(this, About.class);
			startActivity(intent_about);
			break;
		case R.id.txtv_connetAuthor:
			Intent intent_opinion = new Intent();
			intent_opinion.setClass(this, YijianRebackActivity.class);
			startActivity(intent_opinion);
			break;
		case R.id.txtv_exit:
			popupMenuWindow.dismiss();
			// Ends the whole app process right after closing the menu, without finishing the
			// activity stack.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
	}
	
}
