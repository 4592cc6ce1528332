/*
 * Shows a two-tab window, About and Whats new, with each tab hosting its own activity. The boolean
 * extra "showWhatsNew" opens the second tab first.
 */
package com.valsato.tubeandbus;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;

public class WelcomeActivity extends TabActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        addTab("tab1", "About", new Intent(this, AboutActivity.class));
        addTab("tab2", "Whats new", new Intent(this, WhatsNewActivity.class));
        // Selects the Whats new tab by its tag.
        if(getIntent().getBooleanExtra("showWhatsNew", false)) {
        	getTabHost().setCurrentTabByTag("tab2");
        }
    }
	
	/**
	 * Inflates a custom text indicator without attaching it, so that the TabHost can add it to the
	 * tab widget.
	 */
	private void addTab(String tag, CharSequence tabName, Intent intent){
		final TabHost tabHost = getTabHost();
        LayoutInflater inflater = getLayoutInflater();
        TextView tabIndicator = (TextView) inflater.inflate(R.layout.tab_indicator, 
        		getTabWidget(),
        		false
        );
        tabIndicator.setText(tabName);

        tabHost.addTab(tabHost.newTabSpec(tag)
        	.setIndicator(tabIndicator)
        	.setContent(intent)
        );
	}
	
}
