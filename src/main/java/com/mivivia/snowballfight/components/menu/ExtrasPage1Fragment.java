/*
 * Builds the first extras page. onCreateView inflates the page layout and fills four ExtraElement
 * views, each with a title and description string, a number, an icon and a flag. It then refreshes
 * each element's shown state and appends each one to the activity's extrasView.extraElements list,
 * where the panel can reach it. The host activity must be a FullscreenActivity whose extrasView
 * already exists when the pager asks for this page, because the cast and the list access both run
 * during view creation.
 */
package com.mivivia.snowballfight.components.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

public class ExtrasPage1Fragment extends Fragment {

	/**
	 * Set from getActivity() in onCreateView, so it stays null until the view is first created.
	 */
	FullscreenActivity activity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    activity = (FullscreenActivity) this.getActivity();
	    // With a null root, the pager attaches the returned view itself.
	    View view = inflater.inflate(R.layout.extraspage1, null);
	    ExtraElement element = (ExtraElement) view.findViewById(R.id.extraElement1);
	    element.bind(getResources().getString(R.string.extratitle_colorize), getResources().getString(R.string.extradesc_colorize), 20, 
	    		activity.getResources().getDrawable(R.drawable.extra_colorize), true);
	    element.refreshState();
	    
	    // Appended each time the view is created; nothing here clears the list first, so a rebuilt
	    // view adds its elements again.
	    activity.extrasView.extraElements.add(element);
	    
	    ExtraElement element2 = (ExtraElement) view.findViewById(R.id.extraElement2);
	    element2.bind(getResources().getString(R.string.extratitle_powerball), getResources().getString(R.string.extradesc_powerball), 50, 
	    		activity.getResources().getDrawable(R.drawable.extra_powerball), false);
	    element2.refreshState();
	    element.refreshState();
	    
	    activity.extrasView.extraElements.add(element2);
	    
	    ExtraElement element3 = (ExtraElement) view.findViewById(R.id.extraElement3);
	    element3.bind(getResources().getString(R.string.extratitle_firerate), getResources().getString(R.string.extradesc_firerate), 90, 
	    		activity.getResources().getDrawable(R.drawable.extra_firerate), false);
	    activity.extrasView.extraElements.add(element3);
	    element3.refreshState();
	    
	    ExtraElement element4 = (ExtraElement) view.findViewById(R.id.extraElement4);
	    element4.bind(getResources().getString(R.string.extratitle_icewall), getResources().getString(R.string.extradesc_icewall), 120, 
	    		activity.getResources().getDrawable(R.drawable.extra_iconicewall), false);
	    activity.extrasView.extraElements.add(element4);
	    element4.refreshState();
	    
	    return view;
	  }
	
}
