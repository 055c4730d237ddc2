/*
 * Builds one page of the extras menu. It inflates the extraspage3 layout and fills four
 * ExtraElement views, found by id, each with a title, a description, a number, an icon and false.
 * It refreshes each element's state and appends it to the extraElements list of the hosting
 * activity's extrasView. The host must be a FullscreenActivity, and each call to onCreateView
 * appends four more entries to that list.
 */
package com.mivivia.snowballfight.components.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

/**
 * This class constructs the third page of the Extras view
 */

public class ExtrasFragment extends Fragment {

	/**
	 * Set from getActivity() in onCreateView; stays null until the fragment's view is first
	 * created.
	 */
	FullscreenActivity activity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (FullscreenActivity) getActivity();

		View layoutView = inflater.inflate(R.layout.extraspage3, null);

		ExtraElement extraElement = (ExtraElement) layoutView
				.findViewById(R.id.extraElement9);
		extraElement.bind(getResources().getString(R.string.extratitle_slowmo),
				getResources().getString(R.string.extradesc_slowmo), 70,
				activity.getResources().getDrawable(R.drawable.extra_slowmo),
				false);
		extraElement.refreshState();
		activity.extrasView.extraElements.add(extraElement);

		extraElement = (ExtraElement) layoutView
				.findViewById(R.id.extraElement10);
		extraElement.bind(getResources().getString(R.string.extratitle_freeze),
				getResources().getString(R.string.extradesc_freeze), 100,
				activity.getResources().getDrawable(R.drawable.extra_freeze),
				false);
		extraElement.refreshState();
		activity.extrasView.extraElements.add(extraElement);

		Drawable phantom = activity.getResources().getDrawable(
				R.drawable.extra_phantom);
		// An alpha of 120 out of 255 draws the phantom icon about half transparent, unlike the
		// other three icons.
		phantom.setAlpha(120);
		extraElement = (ExtraElement) layoutView
				.findViewById(R.id.extraElement11);
		extraElement.bind(getResources().getString(R.string.extratitle_phantom),
				getResources().getString(R.string.extradesc_phantom), 140,
				phantom, false);
		extraElement.refreshState();
		activity.extrasView.extraElements.add(extraElement);

		extraElement = (ExtraElement) layoutView
				.findViewById(R.id.extraElement12);
		extraElement.bind("Heal", getResources().getString(R.string.extradesc_heal), 100,
				activity.getResources().getDrawable(R.drawable.extra_heal),
				false);
		extraElement.refreshState();
		activity.extrasView.extraElements.add(extraElement);

		return layoutView;
	}

}
