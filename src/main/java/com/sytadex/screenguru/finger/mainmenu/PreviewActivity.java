/*
 * Previews three drawables in a Gallery with three indicator dots beneath it. Each selection first
 * switches all dots off, then lights the dot whose index matches the selected position, so for
 * positions 0 to 2 exactly one dot is on. The adapter inflates its item views with the inflater
 * obtained in onCreate.
 */
package com.sytadex.screenguru.finger.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sytadex.screenguru.finger.R;

import java.util.ArrayList;

public class PreviewActivity extends Activity {
	ImageView spot_one = null;
	ImageView spot_two = null;
	ImageView spot_three = null;
	Gallery gallery = null;
	Button back = null;
	private LayoutInflater inflater = null; 
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.preview_finger);
		spot_one = (ImageView)findViewById(R.id.spot_one);
		spot_two = (ImageView)findViewById(R.id.spot_two);
		spot_three = (ImageView)findViewById(R.id.spot_three);
		gallery = (Gallery)findViewById(R.id.preview_gallery);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				PreviewActivity.this.finish();
			}});
		
		// List order fixes which dot lights up: t1 at position 0 pairs with spot_one, and t3 at
		// position 2 pairs with spot_three.
		ImageAdapter myImageAdapter= new ImageAdapter(); 
		ArrayList<Integer> items = new ArrayList<Integer>();
		items.add(R.drawable.t1);
		items.add(R.drawable.t2);
		items.add(R.drawable.t3);
        myImageAdapter.setItems(items);  
        gallery.setAdapter(myImageAdapter);
        
        gallery.setOnItemSelectedListener(new myGalleryOnItemSelectedListener()); 
	}
	public void ResetImage(){
		spot_one.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_two.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_three.setImageDrawable(getResources().getDrawable(R.drawable.off));
	}
	/**
	 * Only indices 0, 1 and 2 light a dot; any other index leaves the dots as they are.
	 */
	public void setImage(int index){
		if(index==0)
			spot_one.setImageDrawable(getResources().getDrawable(R.drawable.on));
		else if(index==1)
			spot_two.setImageDrawable(getResources().getDrawable(R.drawable.on));
		else if(index==2)
			spot_three.setImageDrawable(getResources().getDrawable(R.drawable.on));
	}
	 
    private class myGalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {  
        @Override 
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id){
        	// The reset must come first; for example, moving from position 0 to 1 turns spot_one
        	// off and then spot_two on.
        	ResetImage();
        	setImage(position);
        }
        
        @Override 
        public void onNothingSelected(AdapterView<?> parent){} 
       
    }; 
    private class ImageAdapter extends BaseAdapter{  
        ArrayList<Integer> items = new ArrayList<Integer>();  
        /**
         * Keeps the passed list itself rather than a copy, so later changes to that list show up
         * in getCount and getView.
         */
        public void setItems(ArrayList<Integer> it){items = it;}
        public int getCount() {return items.size();}
        public Object getItem(int position){return items.get(position);}
        /**
         * The position doubles as the item id.
         */
        public long getItemId(int position){return position;}  
        public View getView(int position, View convertView, ViewGroup parent) { 
        	// A fresh view is inflated on every call without using convertView; the outer inflater
        	// must already be set, which onCreate does before the adapter exists.
        	View view = inflater.inflate(R.layout.preview_item, null);
        	ImageView img = (ImageView)view.findViewById(R.id.preview_item);
        	img.setImageDrawable(getResources().getDrawable(items.get(position)));
            return view;
        } 
    } 
}
