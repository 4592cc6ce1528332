/*
 * Shows a page bundled in the app's assets inside a WebView, with a button that opens the app's
 * store listing through an ACTION_VIEW intent. Links tapped inside the page are not followed in
 * the WebView; the nested client hands each URL to whatever installed app can open it. The button
 * listener is wired in onCreate after the layout is set, because it finds the button by id.
 */
package com.valsato.tubeandbus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

/**
 * WhatsNewActivity
 * @extends AbstractActivity
 */
public class WhatsNewActivity extends AbstractActivity {

	private WebView bodyView;

	/**
	 * OVERRIDDEN onCreate Bundle savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, false);
		
		// The layout must be set before any findViewById call, or the body and rate lookups return
		// null.
		setContentView(R.layout.whats_new_layout);
		
		bodyView = (WebView)findViewById(R.id.body);
        bodyView.loadUrl("file:///android_asset/whatsNew.html");
        // This client sends tapped links out to other apps; without it the WebView would handle
        // link taps itself.
        bodyView.setWebViewClient(new BodyWebViewClient());
        bodyView.getSettings().setJavaScriptEnabled(true);

		addButtonEventListeners();
		
	}
	

    private void addButtonEventListeners() {
		
		//Review button
		Button reviewButton = (Button)findViewById(R.id.rate);
		reviewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{ 
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.valsato.tubeandbus")));	
				}
				catch (ActivityNotFoundException e)
				{
					// Shown when no installed app can open the store link, so the tap gives
					// visible feedback instead of an uncaught exception.
					Toast.makeText(WhatsNewActivity.this, "Could not launch activity", Toast.LENGTH_LONG).show();
				}
			}
		}); 
		
	}
	
    /**
	 * sendFeedback String type
	 * 
	 * opens email panel with prepopulated fields
	 */
	private void sendFeedback(String type) {
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.setType("plain/text");
		
		String[] tos = {"feedback@mail.example"}; 
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, type + " for Live London Bus Tracker " + PersistentPreferences.getLastVersionNumber(WhatsNewActivity.this));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, "Send " + type)); 
		
	}
	
	private class BodyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WhatsNewActivity.this.startActivity(intent);
			}
			catch (Exception e)
			{
			}
			
			// Returning true tells the WebView the load is handled, so the page stays where it is
			// even when no app could open the link.
			return true;
		}
		
	}
	

}
