/*
 * Lets the user back up and restore the app's data. One button mails a text dump from
 * GlobalDBStore, one copies the database file PnS.data into an iBizTool folder on external
 * storage, and one toggles a list of the "iBiz-" files found in that folder. Tapping a listed
 * file's name or date opens a type 1 confirm dialog through showAlert, and its confirm button
 * calls DoRestore to copy that file back over the database and reload the data. The click handlers
 * and the inner adapter share the field parents, and every change to it is followed by
 * notifyDataSetChanged. The handlers cast getExpandableListAdapter, so they rely on onStart having
 * installed the adapter.
 */
package meldavo.ibiztool;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import meldavo.ibiztool.model.Settings;
import meldavo.ibiztool.store.GlobalDBStore;
import meldavo.ibiztool.store.SettingsDBStore;
import meldavo.ibiztool.utility.Cust4Search;
import meldavo.ibiztool.utility.FormatHelper;

public class BackupActivity extends ExpandableListActivity {

	/**
	 * Only getChildId writes this, and it starts at -1; since getChildrenCount returns 0 for every
	 * group, no child row ever exists.
	 */
	private int ChildClickStatus = -1;
	/**
	 * The backup files now on screen, one entry per group row. It is replaced by an empty list
	 * whenever the list is hidden, and the adapter reads it by position.
	 */
	private ArrayList<Cust4Search> parents; 
	private ExpandableListView listView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.backup);
        
        Drawable devider = this.getResources().getDrawable(R.drawable.line);
        
        RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.rootLayout);
        listView = this.getExpandableListView();
        // No expand arrow is drawn, because groups never have children.
        listView.setGroupIndicator(null);
		listView.setDivider(devider);
        listView.setChildDivider(devider);
        listView.setDividerHeight(1);
        
        TextView lblTitle = (TextView)this.findViewById(R.id.lblTitle);
        lblTitle.setText(Localer.getInstance().strByKey("backup"));    
 		
 		Button butBack = (Button)this.findViewById(R.id.butBack);
 		butBack.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				finish();
 			}
		});	
 		butBack.setText(Localer.getInstance().strByKey("menu"));   
 		
 		Button butOther = (Button)this.findViewById(R.id.butOther);
 		butOther.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
 				startActivity(intent);				
 			}
		});	
 		butOther.setText(Localer.getInstance().strByKey("more"));   

 		
 		Button butBackup = (Button)this.findViewById(R.id.butBackup);
 		butBackup.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				hideFileList();
 				
 				// The mail recipient is the e-mail address stored in the saved settings.
 				Settings settings = SettingsDBStore.getInstance(null).getSettings();
 				
				// The localized prefix and the current time in M_D_HH_MM format sit between
				// asterisks, so the result reads "* <prefix><time> *".
				String subject = "* " + Localer.getInstance().strByKey("bakupsub") + FormatHelper.M_D_HH_MM.format(FormatHelper.getCurrentTime()) + " *";
				String data = GlobalDBStore.getInstance(getApplicationContext()).data4Backup();
				
				// ACTION_SEND through a chooser lets the user pick a mail app, and the whole
				// backup text travels in EXTRA_TEXT rather than as an attachment.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{settings.getEmailAddr()}); 
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, data);
				startActivity(Intent.createChooser(intent, "Email:"));				
 			}
		});	
 		butBackup.setText(Localer.getInstance().strByKey("backup2email"));   

 		
 		
 		
 		Button butBackupDB = (Button)this.findViewById(R.id.butBackupDB);
 		butBackupDB.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				hideFileList();
 				
 				// Backups live in <external storage>/iBizTool. The restore list and DoRestore
 				// build the same path, so all three places must stay in step.
 				String root = Environment.getExternalStorageDirectory().toString();
 				
                File bkDir = new File(root + "/iBizTool");                
                // mkdirs runs only when the folder is missing. If creating it fails, the error
                // alert is shown and nothing is copied.
                if(!bkDir.exists() && !bkDir.mkdirs()) {
                	showAlert(0, Localer.getInstance().strByKey("sdcfailed"), null);
                	return;
                }
                
                // The restore list shows only names with the "iBiz-" prefix, so a file saved
                // without it would never appear there.
                String bkFile = "iBiz-" + FormatHelper.getDBBakName();

                boolean status = false;                
                File file = new File(bkDir, bkFile);
                // The live database file is copied byte for byte, up to 1024 bytes per read, until
                // read returns -1 at end of file.
                File db = new File(getApplicationContext().getDatabasePath("PnS.data").getAbsolutePath());
                
                InputStream input = null;
                OutputStream output = null;
                try{
                	input = new FileInputStream(db);
                	output = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = input.read(buffer)) > 0){
                        output.write(buffer, 0, length);
                    }
                    status = true;
                }catch(IOException e){
                	status = false;                	
                }finally{
                	try{
                		if(input != null) input.close();
                		if(output != null) output.close();
                	}catch(IOException e){}
                }
		
                
                // A type 0 alert has only an OK button. On success the message ends with the new
                // file's name.
                showAlert(0,
                		status ? Localer.getInstance().strByKey("dbbakedup") + bkFile : Localer.getInstance().strByKey("sdcfailed"),
                		null);
            }
		});	
 		butBackupDB.setText(Localer.getInstance().strByKey("backup2db"));   

 		TextView lblNote2 = (TextView)this.findViewById(R.id.lblNote2);
 		lblNote2.setText(Localer.getInstance().strByKey("setinginfo3")); 		
 		
 		Button butRestoreDB = (Button)this.findViewById(R.id.butRestoreDB);
 		butRestoreDB.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				// The button toggles. A hidden list is filled from the folder and shown, and a
 				// visible one is hidden and emptied.
 				if(listView.getVisibility() == View.GONE){
 					// show list 	 				
	 				listView.setVisibility(View.VISIBLE);
	 				
	 				String root = Environment.getExternalStorageDirectory().toString();
	 	 				
	                File bkDir = new File(root + "/iBizTool");                
	                // listFiles returns null when the folder is missing or can't be read, and the
	                // empty array lets the sort and the loop run without special cases.
	                File[] file = bkDir.listFiles();
	                if(file == null){
	                	file = new File[0];
	                }
	                // File compares by path name, so the array ends up in descending name order.
	                Arrays.sort(file, Collections.reverseOrder());
	           
	                parents = new ArrayList<Cust4Search>();
	                for(int i=0; i<file.length; i++){	                	
	                	if(file[i].getName().startsWith("iBiz-")){
		                	// The size is in thousands of bytes by integer division: a 2,500-byte
		                	// file shows as "2K" and anything under 1,000 bytes as "0K".
		                	parents.add(new Cust4Search(
		                			file[i].getName(),
		                			file[i].length()/1000 + "K",
		                			FormatHelper.YY_M_D_HH_MM_SS.format(file[i].lastModified()),
		                			null));
	                	}
	                }	
       		
	        		// This reuses the adapter set in onStart; notifying it redraws the rows from
	        		// the new parents list.
	        		MyExpandableListAdapter mAdapter = (MyExpandableListAdapter)getExpandableListAdapter();
	        		mAdapter.notifyDataSetChanged();   				
 					
 				}else{
 					hideFileList();
 				}
            }
		});	
 		butRestoreDB.setText(Localer.getInstance().strByKey("restore4db"));
    }
	
	/**
	 * Runs each time the screen becomes visible. The file list starts hidden and empty, and the
	 * adapter is created the first time and refreshed after that.
	 */
	protected void onStart() {
        super.onStart();
        
        listView.setVisibility(View.GONE);
        parents = new ArrayList<Cust4Search>();
        
	    if(this.getExpandableListAdapter() == null){
        	MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
    		this.setListAdapter(mAdapter);
        }else{
        	MyExpandableListAdapter mAdapter = (MyExpandableListAdapter)this.getExpandableListAdapter();
    		mAdapter.notifyDataSetChanged();
        }        
    }
	
	/**
	 * The list is emptied before the notify, so getGroupCount returns 0 and no old row can be
	 * tapped. This runs before each backup and at the start of a restore.
	 */
	private void hideFileList(){
		listView.setVisibility(View.GONE);
		
		parents = new ArrayList<Cust4Search>();
		MyExpandableListAdapter mAdapter = (MyExpandableListAdapter)getExpandableListAdapter();
		mAdapter.notifyDataSetChanged();  
	}
	
	/**
	 * Overwrites PnS.data with the chosen backup's bytes, and is reached only from the confirm
	 * button of a type 1 alert. If the file is gone, the error alert is shown and the database is
	 * left as it was.
	 */
	private void DoRestore(String bkFile){

        hideFileList();
        
        String root = Environment.getExternalStorageDirectory().toString();
                
        File bkDir = new File(root + "/iBizTool");                
        File file = new File(bkDir, bkFile);
        if(!file.exists()){
        	showAlert(0, Localer.getInstance().strByKey("sdcfailed"), null);
        	return;
        }
        
        File db = new File(getApplicationContext().getDatabasePath("PnS.data").getAbsolutePath());
        
        boolean status = false;
        InputStream input = null;
        OutputStream output = null;
        try{
        	input = new FileInputStream(file);
        	// The same 1024-byte copy loop as the backup, with source and target swapped.
        	output = new FileOutputStream(db);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0){
                output.write(buffer, 0, length);
            }	
            status = true;
        }catch(IOException e){
        	status = false;                	
        }finally{
        	try{
        		if(input != null) input.close();
        		if(output != null) output.close();
        	}catch(IOException e){}
        }
		
        // bkFile is passed along, but with type 0 the OK button does nothing with it.
        showAlert(0, 
        		status ? Localer.getInstance().strByKey("dbrestored") : Localer.getInstance().strByKey("sdcfailed"),
        		bkFile);
        
        // GlobalDBStore reloads only after a complete copy, so the data in memory matches the
        // restored file.
        if(status){
        	GlobalDBStore.getInstance(getApplicationContext()).loadAllData();        
        }
	}
	
	/**
	 * Type 0 shows an OK button that does nothing. Type 1 shows confirm and cancel, and confirm
	 * restores bkFile. Any other type gets a confirm button that does nothing and no cancel.
	 */
	private void showAlert(int type, String message, String bkFile) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		  
		alertDialog.setTitle("");
		alertDialog.setMessage(message);
		
		// Copied into final locals so the anonymous listener can capture them.
		final int theType = type;
		String s = type == 0 ? 
				Localer.getInstance().strByKey("ok") :
					Localer.getInstance().strByKey("confirm");
		final String theBkFile = bkFile;
		
		alertDialog.setPositiveButton(s, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	if(theType == 0){
	            		// 啥都不干
	            	}else if(theType == 1){	            		
	            		DoRestore(theBkFile);
	            	}
	            }
	    });

		if(type == 1){
			alertDialog.setNegativeButton(Localer.getInstance().strByKey("cancel"), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// 啥都不干
		            }
		    });
		}
		
		alertDialog.show();
	}
				
	/**
	 * Each backup file is one group with no children. Rows are inflated from R.layout.file, and
	 * tapping the name or date label starts the restore confirmation.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter{

        // Sets the previously selected position to -1 to indicate no selection.
        private int lastExpandedGroupPosition;
        private LayoutInflater inflater;

        public MyExpandableListAdapter() {
        	super();
        	inflater = LayoutInflater.from(BackupActivity.this);
        	this.lastExpandedGroupPosition = -1;
    	}

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Keeps at most one group expanded: the previously expanded group is collapsed before
            // the new position is recorded.
            if (groupPosition != lastExpandedGroupPosition) {
                listView.collapseGroup(lastExpandedGroupPosition);
            }
            super.onGroupExpanded(groupPosition);
            lastExpandedGroupPosition = groupPosition;
        }


		
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// The only effect besides returning the position is recording it in ChildClickStatus.
			if(ChildClickStatus!=childPosition)
			ChildClickStatus = childPosition;

			return childPosition;
		}

		/**
		 * Zero children for every group means the list never asks getChild or getChildView for a
		 * real row.
		 */
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		public Object getGroup(int groupPosition) {
			return parents.get(groupPosition);
		}

		public int getGroupCount() {
			return parents.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public void notifyDataSetChanged() {      
			super.notifyDataSetChanged();
		}

		public boolean isEmpty() {
			// A null list counts as empty, the same as a list with no entries.
			return parents == null || parents.isEmpty();
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		

		/**
		 * convertView is not reused, so each call inflates a fresh row. The entry's getName,
		 * getAddress and getPhoneNo values fill the name, size and other labels.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {
			final Cust4Search parent = parents.get(groupPosition);
			View rowView = inflater.inflate(R.layout.file, parentView, false);

			rowView.setBackgroundColor(Color.rgb(255, 235, 235));
			
			// Captured for the listeners; the file name is looked up in parents again at click
			// time.
			final int gPosition = groupPosition;
						
			TextView lblName = (TextView)rowView.findViewById(R.id.lblItemName);
			TextView lblSize = (TextView)rowView.findViewById(R.id.lblItemSize);
			TextView lblDateTime = (TextView)rowView.findViewById(R.id.lblItemOther);
						
			lblName.setText(parent.getName());
			lblName.setTextColor(Color.BLACK);
			// Tapping the name and tapping the date both lead to the same confirmation.
			lblName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {                
                	RestoreDB(gPosition);
                }
		    });
			
			lblSize.setText(parent.getAddress());
			lblSize.setTextColor(Color.rgb(128, 128, 128));
			
			lblDateTime.setText(parent.getPhoneNo());
			lblDateTime.setTextColor(Color.rgb(128, 128, 128));
			lblDateTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {                
                	RestoreDB(gPosition);
                }
		    });
			
			return rowView;
		}

		/**
		 * The confirm text comes from replacing "{0}" in the localized "confrest" string with the
		 * file name, so a template "A {0} B" and file iBiz-x give "A iBiz-x B".
		 */
		private void RestoreDB(int gPosition) {
			String bkFile = parents.get(gPosition).getName();
		    String m = Localer.getInstance().strByKey("confrest").replace("{0}", bkFile);
		    showAlert(1, m, bkFile);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Not reached, since no group has children.
			return null;
		}
	}
}
