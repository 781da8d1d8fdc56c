/*
 * Lets the user pick several phone numbers from the device contacts and passes them to the
 * application's script executor, joined by a separator taken from the launching intent. onCreate
 * starts a worker thread that reads the contacts and their phone rows, building one
 * "name\n电话:number" string per number. The thread posts that list to a main-thread Handler, which
 * fills contactsList and installs the adapter. searchList is the filtered copy the adapter draws;
 * the search button and every text change rebuild it, while selectedList keeps checked rows by
 * text across filters. The done button cuts each selected row at the "电话:" marker, sends the
 * joined numbers and finishes.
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

public class ReadMultipleSMSActivity extends ListActivity implements View.OnClickListener{
	
	//更新列表
	private final int UPDATE_LIST = 1;
	/**
	 * Holds the most recently shown progress dialog: first the loading one from onCreate, then any
	 * dialog shown by the search button.
	 */
	private ProgressDialog proDialog;
	private Button okbtn,search,all;
	private EditText searchInput;
	/**
	 * Separator put between returned numbers, read from the "spilt" intent extra.
	 */
	private String spilt;
	/**
	 * Count of checked rows, kept in step with selectedList by onListItemClick.
	 */
	private int selectNum =0;
	/**
	 * Full contact list, filled once by updateListHandler when loading ends.
	 */
	ArrayList<String> contactsList;
	ArrayList<String> selectedList;
	/**
	 * Rows currently shown by the adapter, either all of contactsList or the entries containing
	 * the search text.
	 */
	ArrayList<String> searchList;
	/**
	 * Marker between name and number in each row; splitting on it recovers the number, and it has
	 * no regex metacharacters, so split matches it literally.
	 */
	private String showText = "电话:"; 
	Thread getcontacts;
	/**
	 * Built as a field initialiser, so it is bound to the main thread's looper, and handleMessage
	 * may touch views and the list fields without locking.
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
					// Appends the worker's list; contactsList is still empty here because onCreate
					// starts only one load.
					contactsList.addAll((ArrayList<String>) msg.obj);
					updateList();
					// An empty result shows an alert whose OK button, or any key, closes the
					// picker; a picker the user has already left shows none.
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
        setContentView(R.layout.contacts);
        
        search = (Button)findViewById(R.id.searchbtnm);
        search.setOnClickListener(this);
        all = (Button)findViewById(R.id.all);
        all.setOnClickListener(this);
        searchInput = (EditText)findViewById(R.id.searchinput);
        searchInput.addTextChangedListener(new TextSearchWatcher());
        contactsList = new ArrayList<String>(); 
        selectedList = new ArrayList<String>();
        searchList = new ArrayList<String>();
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        spilt = getIntent().getExtras().getString("spilt");
        
        ListView lv = getListView();
        // Rows must not take focus, or their clicks would not reach onListItemClick;
        // multiple-choice mode makes the ListView toggle each row's check mark itself.
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        okbtn = (Button)this.findViewById(R.id.contacts_done_button);
        okbtn.setOnClickListener(this);
        
        // Contact queries run off the main thread; results come back only through
        // updateListHandler.
        getcontacts = new Thread(new GetContacts()); 
        getcontacts.start();
        
        //显示等待进度条
        proDialog = ProgressDialog.show(this, this.getResources().getString(R.string.progressing), this.getResources()
         	                .getString(R.string.waiting),true,true);
    }
	
	/**
	 * Shows the load-failure alert. The key listener returns false, so after finishing, the key
	 * still reaches the dialog's own handling.
	 */
	public void showMessage()
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(R.string.alertPromptTitle);
	    alert.setMessage(R.string.readerror);
	    alert.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		ReadMultipleSMSActivity.this.finish();
	    	}
	    });
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				ReadMultipleSMSActivity.this.finish();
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
     * Copies contactsList so later filtering clears and refills only searchList, leaving the full
     * list intact for the next search.
     */
    void updateList() {
    	if(contactsList != null){
	    	searchList = new ArrayList<String>(contactsList);
	    	setListAdapter(baseAdapter);
        }
    }    
    
    public BaseAdapter baseAdapter = new BaseAdapter() {
    	// The adapter exposes no items or ids. Selection is tracked by row text in selectedList
    	// instead.
    	public long getItemId(int position) { return 0;}
    	public Object getItem(int position) {return null;}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position <= searchList.size()){
				if(convertView != null){
					ViewHolder holder = (ViewHolder) convertView.getTag();
					String show = searchList.get(position);    				
					holder.view.setText(show);
					
					// Positions change whenever the filter changes, so a reused row's check mark
					// is restored by matching its text against selectedList.
					if(selectedList.contains(show))
						ReadMultipleSMSActivity.this.getListView().setItemChecked(position, true);
					else
						ReadMultipleSMSActivity.this.getListView().setItemChecked(position, false);
				}else{			
					// A newly inflated row gets its text and its holder; its check state is left
					// to the ListView.
					convertView = LayoutInflater.from(ReadMultipleSMSActivity.this).inflate(R.layout.simple_list_item_multiple_choice,null);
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
			// Returns 0 before the load completes, so the list shows no rows until updateList
			// runs.
			if(searchList != null)
				return searchList.size();
			return 0;
		}
	}; 
	
	/**
	 * Caches the row view; the inflated layout's root is itself the CheckedTextView, as the cast
	 * shows.
	 */
	class ViewHolder {
		public CheckedTextView view;
	}    
    
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list has already toggled the row's check mark, and neither branch changes it, so
		// the two exclude each other. A row just checked is added; one just unchecked is removed.
		if(((CheckedTextView) v).isChecked()){
			CharSequence c = ((CheckedTextView) v).getText();
			selectedList.add(c.toString());
			// selectNum mirrors selectedList.size() and is shown on the done button, e.g.
			// "(2)". At 0 the count is dropped.
			selectNum+=1;
			okbtn.setText(this.getResources().getString(R.string.done)+"("+selectNum+")");
		}
		if(!((CheckedTextView) v).isChecked()){
			CharSequence c = ((CheckedTextView) v).getText();
			selectedList.remove(c.toString());
			selectNum-=1;
			if(selectNum == 0)
				okbtn.setText(this.getResources().getString(R.string.done));
			else
				okbtn.setText(this.getResources().getString(R.string.done)+"("+selectNum+")");
		}
		
		// The bookkeeping above runs first; the superclass call comes after it.
		super.onListItemClick(l, v, position, id);
	}

	protected void onPause() {
        super.onPause();
	}
	
    /**
     * Empties the three lists when the activity is destroyed.
     */
    protected void onDestroy() {
    	contactsList.clear();
    	selectedList.clear();
    	searchList.clear();
        super.onDestroy();
    }

	/**
	 * Handles the search, show-all and done buttons, which onCreate registered.
	 */
	@Override
	public void onClick(View v) {
		String input = null;
		ScriptExecutor se;
		Handler handler;
		
		switch(v.getId()){
		case R.id.searchbtnm:
			input = searchInput.getText().toString();
			// An empty query shows a toast and leaves the current list unchanged.
			if(input != null && input.length() > 0){
				//显示等待进度条
			     proDialog = ProgressDialog.show(this, this.getResources().getString(R.string.searching), this.getResources()
		         	                .getString(R.string.searchingwait),true,true);
			     try{
			    	 searchList.clear();
			    	 // A case-sensitive substring match over the whole row, so it hits names and
			    	 // numbers alike, e.g. "138" keeps "Li\n电话:13800000000".
			    	 for(String sear : contactsList){
			    		 if(sear.contains(input))
			    			 searchList.add(sear);
			    	 }
			    	 baseAdapter.notifyDataSetChanged();
			     }catch(Exception e){
			     		
			     }
			     if (proDialog != null){
			    	 proDialog.dismiss();
			     }
			}else{
				Toast.makeText(ReadMultipleSMSActivity.this, R.string.searchname, Toast.LENGTH_SHORT).show();
			} 
			break;
		case R.id.all:
			// Clearing the text fires TextSearchWatcher, which restores the full list.
			searchInput.setText("");
			break;
		case R.id.contacts_done_button:// 返回
			String returnResult = "";
			// Example: rows "A\n电话:111" and "B\n电话:222" with spilt "," give "111,222"; the
			// separator follows every entry but the last index, and rows without the marker add
			// nothing.
			for(int i=0; i< selectedList.size(); i++){
				String numName = selectedList.get(i);
				String[] spilts = numName.split(showText); 
				if(spilts.length > 1){
					if(i == selectedList.size() -1)
						returnResult += spilts[1];
					else
						returnResult += spilts[1]+spilt;
				}
			}			
        	se = ((HSBrowserApplication)getApplication()).getScriptExecutor();
	    	if (se != null)
	    	{
	    		handler = se.getTranslateHander();
	    		if (handler != null)
	    		{
	    			// SMS_NONAME carries the joined numbers to the script executor's handler. The
	    			// activity closes whether or not a handler exists.
	    			Message msg = handler.obtainMessage(Constant.SMS_NONAME);
	    			msg.obj = returnResult;
	    			msg.sendToTarget();
	    		}
	    	}			
			this.finish();			
			break;
			default:
		}
	}
	
	/**
	 * Back finishes the picker without sending anything, then still passes the key to the
	 * superclass.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Runs on the worker thread and queries only visible contacts, sorted by name. Each contact's
     * phone rows come from a second query. Numbers pass through CommTool.phoneNumberDeal, and a
     * null result is dropped, so a contact with two kept numbers appears as two rows.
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
				// Column indices are looked up once, before the loop, and reused for every row.
				if(cursor != null && !cursor.isClosed()){
					nameFieldColumnIndex = cursor.getColumnIndex("display_name");  
					idColumnIndex = cursor.getColumnIndex("_id"); 
				}
				while(cursor != null && !cursor.isClosed() && cursor.moveToNext()) {  
					String name = cursor.getString(nameFieldColumnIndex);  
					String contactId = cursor.getString(idColumnIndex);
					if(contactId != null) {  
						// The contact id is inserted straight into the selection; each cursor is
						// closed after its rows are read.
						Cursor phonecur= getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), 
										                  null,"contact_id = " + contactId, null, null); 
						
						while(phonecur != null && phonecur.moveToNext())
						{  
							// In a phone data row, the "data1" column holds the number.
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
	    	   	// The list is posted even when empty; the handler then shows the read-error alert.
	    	   	msg.what = UPDATE_LIST;
	    	   	msg.obj = found;
	    	   	updateListHandler.sendMessage(msg);				
		}
    }
	
	/**
	 * Refilters on every text change, with the same substring rule as the search button, so typing
	 * alone narrows the list.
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
					// Equal sizes mean searchList already holds every entry, since a filter that
					// matched all rows keeps them in the same order, so the rebuild is skipped.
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
