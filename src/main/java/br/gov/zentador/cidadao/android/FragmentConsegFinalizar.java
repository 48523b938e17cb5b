/*
 * Closing screen of the survey flow. It retitles the activity's shared header, hides the back
 * button and disables the header logo. Its single image button clears the whole fragment back
 * stack and then opens a web page through an ACTION_VIEW intent. FragmentConsegP04 pushes this
 * screen after the answers are saved.
 */
package br.gov.zentador.cidadao.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentConsegFinalizar extends Fragment
{
	public static FragmentConsegFinalizar newInstance(MainActivity mainActivity)
	{
		FragmentConsegFinalizar fragment = new FragmentConsegFinalizar();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	private MainActivity mainActivity;
	private ImageView consegButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conseg_finalizar, container, false);

		consegButton = (ImageView)rootView.findViewById(R.id.imgBtnConseg);
		consegButton.setOnClickListener(new ConsegClickEvent());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		TextView txtHeader = (TextView)this.getActivity().findViewById(R.id.txtHeader);
		TextView txtInfo = (TextView)this.getActivity().findViewById(R.id.txtInfo);
		ImageView imgBtnVoltar = (ImageView)this.getActivity().findViewById(R.id.btnVoltar);
		ImageView imgLogoHeader = (ImageView)this.getActivity().findViewById(R.id.imgLogoHeader);

		txtHeader.setText("ENQUETE");
		txtInfo.setText("II CONSEG");
		// Hiding the back button and making the logo non-clickable blocks both onBackPressed
		// routes that the question screens attached to these shared views, so the user cannot step
		// back into the answered questions.
		imgBtnVoltar.setVisibility(View.INVISIBLE);
		imgLogoHeader.setClickable(false);
	}

	private class ConsegClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

			// The count is read once before the loop, so one pop is queued for every entry. That
			// includes entries added before the survey, so the screen returns to content that was
			// never added to the back stack.
			int count = fragmentManager.getBackStackEntryCount();
			for(int i = 0; i < count; i++) {
				fragmentManager.popBackStack();
			}

			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://conseg.mj.gov.br"));
			startActivity(browser);
		}
	}
}
