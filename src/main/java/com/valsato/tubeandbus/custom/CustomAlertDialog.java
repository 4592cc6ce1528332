package com.valsato.tubeandbus.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsato.tubeandbus.R;

import java.util.ArrayList;

/**
 * Full-screen dialog with a bold title above a list of notification messages.
 */
public class CustomAlertDialog extends Dialog {
	
	private Context context;
	private LinearLayout view;
	private TextView tvTitle;
	public Adapter adapter;
	

	/**
	 * The title view must exist before setTitle is called, because this class's setTitle writes
	 * straight to it.
	 */
	public CustomAlertDialog(Context context, String title, ArrayList<UserNotification> notifications) {
		super(context);
		
		this.context = context;
		
		
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		// The gradient background goes on the content layout, not on the window.
		view.setBackgroundResource(R.drawable.blue_gradient_background);
		
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// dialog title
		tvTitle = new TextView(context); 
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		// Padding is given in dp and converted, so that it looks the same at every screen density.
		tvTitle.setPadding(getPixels(5), getPixels(10), getPixels(5), getPixels(10));
		tvTitle.setTextColor(Color.BLACK);
		view.addView(tvTitle);
		
		// The adapter keeps this list, so changing it and notifying the adapter updates the
		// dialog.
		adapter = new Adapter(R.layout.notification_layout, notifications);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		view.addView(listView);
		
	
		// Calls the override, so the title is drawn in the custom TextView rather than a window
		// title bar.
		setTitle(title);
		
		setContentView(view);
	}
	
	/**
    *
    * converts dp to pixel values to maintain consistency in ui
    * @param dp dip value to convert
    */
   public int getPixels(int dp)
   {
       final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
       // For example, 10 dp gives 20 px at density 2.0; the result is truncated, not rounded.
       return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
   }
	
	public void setTitle(String title) {
		tvTitle.setText(title);
		
	}
	
	@Override
	public void show() {
		super.show();
		
		// set the window size
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window is sized after super.show(), since the window layout is applied when it is
		// shown.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// The content is set again after the window has been resized.
		setContentView(view);
		}
	
	
	/**
	 * Simple notification structure.
	 *
	 */
	public static class UserNotification {
		/** Notification message. */
		public String message;

		/** Date of the notification. */
		public String date = null;

		/**
		 * Instantiates a new user notification.
		 *
		 * @param date the date
		 * @param message the message
		 */
		public UserNotification(String date, String message) {
			this.message = message;
			this.date = date;
		}

	}
	
	/**
	 * Adapter showing the notification messages
	 *
	 */
	public class Adapter extends ArrayAdapter<UserNotification> {

		/** List of notifications. */
		public ArrayList<UserNotification> list;

		
		/**
		 * Uses the dialog's context, so the adapter only works inside a dialog instance.
		 */
		public Adapter(int resourceId, ArrayList<UserNotification> notifications) {
			super(context, resourceId, notifications);
			list = notifications;
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// assign the view we are converting to a local variable
			View v = convertView;

			// first check to see if the view is null. if so, we have to inflate it.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Recycled row views are reused, and a new one is inflated only when none is
				// given.
				v = inflater.inflate(R.layout.notification_layout, null);
			}

			/*
			 * Recall that the variable position is sent in as an argument to this method.
			 * The variable simply refers to the position of the current object in the list. (The ArrayAdapter
			 * iterates through the list we sent it)
			 * 
			 */
			UserNotification entry = list.get(position);

			// A null entry leaves any recycled row showing its earlier text.
			if (entry != null) {
				TextView messageTextView = (TextView)v.findViewById(R.id.notificationMessageTextView);
				
					messageTextView.setTextColor(Color.WHITE);
					messageTextView.setText(entry.message);
			
			}

			return v;

		}
	}
	
	
}
