/*
 * Lets the user pick one contact phone number and passes it to the application's script executor;
 * a single tap both chooses and closes. Loading matches the multi-pick screen: a worker thread
 * builds "name\n电话:number" rows and posts them to a main-thread Handler, which fills contactsList
 * and installs the adapter. searchList is the filtered copy that the adapter shows. A tap cuts the
 * row at the "电话:" marker and sends either the number alone or the number with the name, as the
 * includeName extra chooses, then finishes.
 */
package com.wellebex.mobile.Exfunction;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.hsbrowser.HSBrowserApplication;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.tool.Constant;

import java.util.ArrayList;

public class ReadSMSActivity extends ListActivity implements View.OnClickListener{
	
	//更新列表
	private final int UPDATE_LIST = 1;
	/**
	 * Holds the loading dialog shown in onCreate and dismissed by updateListHandler.
	 */
	private ProgressDialog proDialog;
	private Button search,all;
	private EditText searchInput;
	/**
	 * Full contact list, filled once when loading ends.
	 */
	ArrayList<String> contactsList;
	/**
	 * Rows currently shown, either all of contactsList or the matches for the search text.
	 */
	ArrayList<String> searchList;
	/**
	 * Marker between name and number in each row; the tap handler splits on it to recover the
	 * number.
	 */
	private String showText = "电话:"; 
	/**
	 * When true, a tap sends the name with the number; read from the "includeName" extra, false if
	 * absent.
	 */
	private boolean includeName = false;
	Thread getcontacts;
	/**
	 * Created as a field, so it runs on the main thread and may update the list and dialogs.
	 */
	Handler updateListHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPDATE_LIST:
					//隐藏等待进度条
					if (proDialog != null)
					{
						proDialog.dismiss();
					}
					// Appends the worker's rows to the still-empty list.
					contactsList.addAll((ArrayList<String>) msg.obj);
					updateList();
					// An empty result shows an alert that closes the picker on OK or any key; a
					// picker the user has already left shows none.
					if(contactsList.size() < 1 && !isFinishing())
					{
						showMessage();
					}
					break;
				default:
					break;
			}
		}
	};	
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlecontacts);
        
        search = (Button)findViewById(R.id.searchbtnmsingle);
        search.setOnClickListener(this);
        all = (Button)findViewById(R.id.allsingle);
        all.setOnClickListener(this);
        searchInput = (EditText)findViewById(R.id.searchinputsingle);
        searchInput.addTextChangedListener(new TextSearchWatcher());
        includeName = this.getIntent().getBooleanExtra("includeName", false);
        contactsList = new ArrayList<String>();
        searchList = new ArrayList<String>();
        
        ListView lv = getListView();
        lv.setItemsCanFocus(false);
        // Single-choice mode, so at most one row is checked; the activity finishes on the first
        // tap anyway.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Contact queries run on this thread; the rows arrive through updateListHandler.
        getcontacts = new Thread(new GetContacts()); 
        getcontacts.start();
        
      	//显示等待进度条
        proDialog = ProgressDialog.show(this, this.getResources().getString(R.string.progressing), this.getResources()
     	                .getString(R.string.waiting),true,true);
    }
	
	/**
	 * Shows the read-error alert. OK or any key finishes the picker, and onKey returns false so
	 * the dialog still handles the key.
	 */
	public void showMessage()
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(R.string.alertPromptTitle);
	    alert.setMessage(R.string.readerror);
	    alert.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		ReadSMSActivity.this.finish();
	    	}
	    });
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				ReadSMSActivity.this.finish();
				return false;
			}
		});		
	    AlertDialog dlg = alert.create();
	    dlg.show();
	}    
	
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Copies contactsList so that filtering changes only searchList.
     */
    void updateList() {
    	if(contactsList != null){
    		searchList = new ArrayList<String>(contactsList);
    		setListAdapter(baseAdapter);
    	}
    }    
    
    /**
     * Rows restore no check state, since a tap ends the activity. getItem and getItemId return
     * placeholders; the tap handler reads the row's text instead.
     */
    public BaseAdapter baseAdapter = new BaseAdapter() {
		public long getItemId(int position) { return 0;}
    	public Object getItem(int position) {return null;}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position <= searchList.size()){
				if(convertView != null){
					ViewHolder holder = (ViewHolder) convertView.getTag();    				
					holder.view.setText(searchList.get(position));
				}else{			
					convertView = LayoutInflater.from(ReadSMSActivity.this).inflate(R.layout.simple_list_item_single_choice,null);
					ViewHolder holder = new ViewHolder();
					holder.view = (CheckedTextView)convertView;
					holder.view.setText(searchList.get(position));
					convertView.setTag(holder);					
				}
				return convertView;
			}
			return null;
		}
		@Override
		public int getCount() {
			// Returns 0 until the load has run, so the list starts empty.
			if(searchList != null)
				return searchList.size();
			return 0;
		}
	}; 
	
	/**
	 * Caches the row view, which is the inflated CheckedTextView itself.
	 */
	class ViewHolder {
		public CheckedTextView view;
	}     
    
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		CharSequence c = ((CheckedTextView) v).getText();
		// Example: "Li\n电话:13800000000" splits into "Li\n" and "13800000000"; without the marker
		// there is one part and the number stays "".
		String[] spilts = c.toString().split(showText); 
		String returnResult = "";
		if(spilts.length > 1){
			returnResult = spilts[1];
		}
		if(spilts.length >0){
			if(includeName){
				ScriptExecutor se = ((HSBrowserApplication) getApplication()).getScriptExecutor();
				 if(se != null)
				 {
					 Handler h = se.getTranslateHander();
					 if(h != null)
					 {
						 // SMS_CONNAME carries a Bundle with "number" and "name". The name is the
						 // text before the first newline, e.g. "Name".
						 Message msg = h.obtainMessage(Constant.SMS_CONNAME);
						 Bundle bd = new Bundle();
						 bd.putString("number", returnResult);
						 // The name is the part before the newline that the loader put after it.
						 String[] name = spilts[0].split("\n");
						 if(name.length > 0){
							 bd.putString("name", name[0]); 
						 }
						 msg.setData(bd);
						 msg.sendToTarget();
					 }
				 }
			}else{
				ScriptExecutor se = ((HSBrowserApplication) getApplication()).getScriptExecutor();
				 if(se != null)
				 {
					 Handler h = se.getTranslateHander();
					 if(h != null)
					 {
						 // SMS_NONAME carries only the number string in obj.
						 Message msg = h.obtainMessage(Constant.SMS_NONAME);
						 msg.obj = returnResult;
						 msg.sendToTarget();
					 }
				 }
			}
		}
		// Finishes after any tap, whether or not a handler received a message.
		this.finish();
	}

	protected void onPause() {
        super.onPause();
	}
	
    /**
     * Empties both lists when the activity is destroyed.
     */
    protected void onDestroy() {
    	contactsList.clear();
    	searchList.clear();
        super.onDestroy();
    }

	/**
	 * Handles the search and show-all buttons; an empty query only shows a toast.
	 */
	@Override
	public void onClick(View v) {
		
		String input = null;
		
		switch(v.getId()){
		case R.id.searchbtnmsingle:
			input = searchInput.getText().toString();
			if(input != null && input.length() > 0){
				try{
					searchList.clear();
					// Case-sensitive substring match over the whole row, so it finds names and
					// numbers alike.
					for(String sear : contactsList){
						if(sear.contains(input))
							searchList.add(sear);
					}
					baseAdapter.notifyDataSetChanged();
				 }catch(Exception e){
			     }
			}else{
	    		Toast.makeText(ReadSMSActivity.this, R.string.searchname, Toast.LENGTH_SHORT).show();
			} 
			break;
		case R.id.allsingle:
			// Clearing the text fires TextSearchWatcher, which restores the full list.
			searchInput.setText("");
			break;
		}
	}
	
	/**
	 * Back finishes without sending a number, then still passes the key to the superclass.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * On the worker thread, queries the visible contacts sorted by name, then each contact's phone
	 * rows. Numbers that CommTool.phoneNumberDeal returns as null are dropped; every kept number
	 * becomes its own row.
	 */
	class GetContacts implements Runnable {
		public void run(){
			 // "display_name COLLATE LOCALIZED ASC"这个表达式参数可以让结果按联系人名称的字母升序排序
				Uri uri = Uri.parse("content://com.android.contacts/contacts");
				String[] projection = {
						  "_id",
						  "display_name",
						  "photo_id"
						  };
				String selection = "in_visible_group = '1'";
				String[] selectionArgs = null;
				String sortOrder = "display_name COLLATE LOCALIZED ASC";
				ArrayList<String> found = new ArrayList<String>();
				Cursor cursor = getContentResolver().query(uri, projection, selection,selectionArgs, sortOrder);				
				int nameFieldColumnIndex=0;
				int idColumnIndex=0;
				// Column indices are read once and reused for each contact row.
				if(cursor != null && !cursor.isClosed()){
					nameFieldColumnIndex = cursor.getColumnIndex("display_name");  
					idColumnIndex = cursor.getColumnIndex("_id"); 
				}
				while(cursor != null && !cursor.isClosed() && cursor.moveToNext()) {  
					String name = cursor.getString(nameFieldColumnIndex);  
					String contactId = cursor.getString(idColumnIndex);
					if(contactId != null) {  
						// Looks up phone rows by contact id; "data1" holds the number, and the
						// cursor is closed after reading.
						Cursor phonecur= getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), 
										                  null,"contact_id = " + contactId, null, null); 
						
						while(phonecur != null && phonecur.moveToNext())
						{  
							String strPhoneNumber = phonecur.getString(phonecur.getColumnIndex("data1")); 
							//号码处理,过滤掉非法号码
							strPhoneNumber = CommTool.phoneNumberDeal(strPhoneNumber);
							if(strPhoneNumber != null){
								found.add(name+"\n"+showText+strPhoneNumber);  
							}
						}
						if(phonecur != null)
							phonecur.close();
					}
				}
				 if(cursor != null)
					 cursor.close();
				//消息通知，更新列表
	    	   	Message msg = new Message();
	    	   	// Posted even when empty; the handler then shows the read-error alert.
	    	   	msg.what = UPDATE_LIST;
	    	   	msg.obj = found;
	    	   	updateListHandler.sendMessage(msg);				
		}
}
	
	/**
	 * Refilters on each text change with the same substring rule as the search button.
	 */
	class TextSearchWatcher implements TextWatcher {
		public TextSearchWatcher() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(searchList != null && baseAdapter != null){
				String input = searchInput.getText().toString();
				if(input != null && input.length() > 0){
					try{
						searchList.clear();
				    	 for(String sear : contactsList){
				    		 if(sear.contains(input)){				    			 
				    			 searchList.add(sear);
				    		 }
				    	 }
				    	 baseAdapter.notifyDataSetChanged();
				     }catch(Exception e){
				    	 
				     }
				}else{
					// Equal sizes mean the list is already full, since a filter that matched every
					// row keeps them all in order, so no rebuild is needed.
					if(searchList.size() != contactsList.size()){
						searchList.clear();
						for(String sear : contactsList){
							searchList.add(sear);
						}
						baseAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
}
