/*
 * Shows one of two help layouts, chosen by an int intent extra keyed startFrom. startfrom_set
 * gives help_set, and startfrom_finger gives help_finger on a translucent theme; in either case
 * the back button closes the activity.
 */
package com.sytadex.screenguru.finger.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.finger.R;

public class Help extends Activity {
	public static int startfrom_set=1;
	
	/*
	 * 两个界面调用同一Activity
	 */
	public static int startfrom_finger=2;
	
	public static String startFrom = "startFrom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// A missing extra defaults to startfrom_set, so callers that pass nothing get help_set.
		int startFrom = getIntent().getIntExtra(Help.startFrom, startfrom_set);
		if(startFrom == startfrom_set)
		{
			setContentView(R.layout.help_set);
		} 
		else if(startFrom == startfrom_finger)
		{
			// The theme is set before setContentView so the inflated layout picks up the
			// translucent style.
			setTheme(R.style.Theme_Translucent);
			setContentView(R.layout.help_finger);
		}
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Help.this.finish();	
			}});
	
	}

}
