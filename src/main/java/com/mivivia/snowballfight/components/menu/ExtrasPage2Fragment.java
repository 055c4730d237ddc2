/*
 * Builds the second extras page in the same way as the first. onCreateView inflates its own layout
 * and fills the ExtraElement views extraElement5 to extraElement8 with a title, a description, a
 * number, an icon and a flag. It refreshes each element's state and appends it to the activity's
 * shared extrasView.extraElements list. The cast and the list access both run during view
 * creation, so the host must be a FullscreenActivity whose extrasView is already set.
 */
package com.mivivia.snowballfight.components.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

public class ExtrasPage2Fragment extends Fragment {

	/**
	 * Assigned from getActivity() in onCreateView; null before then.
	 */
	FullscreenActivity activity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    activity = (FullscreenActivity) this.getActivity();
	    View view = inflater.inflate(R.layout.extraspage2, null);
	    ExtraElement element = (ExtraElement) view.findViewById(R.id.extraElement5);
	    element.bind(getResources().getString(R.string.extratitle_reinforcement), getResources().getString(R.string.extradesc_reinforcement), 30, 
	    		activity.getResources().getDrawable(R.drawable.extra_reinforce), false);
	    element.refreshState();
	    // Every call of onCreateView appends again; this code never removes entries from the
	    // shared list.
	    activity.extrasView.extraElements.add(element);
	    
	    ExtraElement element2 = (ExtraElement) view.findViewById(R.id.extraElement6);
	    element2.bind(getResources().getString(R.string.extratitle_gangoffour), getResources().getString(R.string.extradesc_gangoffour), 200, 
	    		activity.getResources().getDrawable(R.drawable.extra_gangoffour), true);
	    element2.refreshState();
	    activity.extrasView.extraElements.add(element2);
	    
	    ExtraElement element3 = (ExtraElement) view.findViewById(R.id.extraElement7);
	    element3.bind(getResources().getString(R.string.extratitle_invincibility), getResources().getString(R.string.extradesc_invincibility), 200, 
	    		activity.getResources().getDrawable(R.drawable.extra_invincible), false);
	    element3.refreshState();
	    activity.extrasView.extraElements.add(element3);
	    
	    ExtraElement element4 = (ExtraElement) view.findViewById(R.id.extraElement8);
	    element4.bind(getResources().getString(R.string.extratitle_lifebonus), getResources().getString(R.string.extradesc_lifebonus), 160, 
	    		activity.getResources().getDrawable(R.drawable.extra_lifebonus), true);
	    element4.refreshState();
	    activity.extrasView.extraElements.add(element4);
	    
	    return view;
	  }
}
