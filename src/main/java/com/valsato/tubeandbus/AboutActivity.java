/*
 * Shows a bundled HTML about page in a WebView with JavaScript enabled and loads an ad banner. It
 * also wires two buttons: one opens the app's store listing, and one opens an email chooser whose
 * subject carries the last stored version name. Links tapped inside the page go through
 * BodyWebViewClient. If no activity can take a button's intent, a toast appears instead.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.valsato.tubeandbus.custom.CustomAdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AboutActivity extends Activity {

	private WebView bodyView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity reuses whats_new_layout, so the ids body, whatsNewAdView, rate and
		// feedbackButton must all exist in that layout.
		setContentView(R.layout.whats_new_layout);

		bodyView = (WebView) findViewById(R.id.body);
		// Once the client on the next line is set, links opened from this page go through
		// BodyWebViewClient instead of the default WebView handling.
		bodyView.loadUrl("file:///android_asset/about.html");
		bodyView.setWebViewClient(new BodyWebViewClient());
		bodyView.getSettings().setJavaScriptEnabled(true);

		createAdView();

		addButtonEventListeners();
	}

	private void createAdView() {
		AdView adView = (AdView) this.findViewById(R.id.whatsNewAdView);
		AdRequest request = new AdRequest();
		// The listener is handed both the banner and this activity.
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}

	private void addButtonEventListeners() {
		final Button reviewButton = (Button) findViewById(R.id.rate);
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A market: URI needs an installed app that handles it; on a device without one,
				// startActivity throws and the catch shows a toast.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("market://details?id=com.valsato.tubeandbus")));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AboutActivity.this,
							"Could not launch activity", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		final Button feedbackButton = (Button) findViewById(R.id.feedbackButton);
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// The type string is used both in the mail subject and in the chooser title,
					// e.g. "Send Feedback".
					sendFeedback("Feedback");
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AboutActivity.this,
							"Could not launch activity", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	private void sendFeedback(final String type) {
		final Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("plain/text");
		final String[] recipients = { "feedback@mail.example" };

		intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		// For example, with a stored version name v, the subject reads "Feedback for London Tube
		// and Bus v".
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, type
				+ " for London Tube and Bus "
				+ PersistentPreferences.getLastVersionName(this));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

		// The intent is wrapped in a chooser, so the user picks which mail app receives it.
		startActivity(Intent.createChooser(intent, "Send " + type));
	}

	/**
	 * Used to handle a link being clicked on the webview - so the link is
	 * opened by an external app rather than the internal web view.
	 * 
	 */
	private class BodyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {

			// Any failure to launch the URL is ignored silently.
			try {
				final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				startActivity(myIntent);

			} catch (final Exception e) {

			}
			// The method returns true even when the launch failed, so the WebView never navigates
			// away from the about page.
			return true;
		}
	}
}
