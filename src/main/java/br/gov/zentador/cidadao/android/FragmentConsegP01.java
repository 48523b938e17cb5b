/*
 * First question screen of the survey. It inflates its layout, sets the survey title in the
 * activity's shared header, and brings back the back button with an entry animation when it was
 * GONE. That button and the header logo both call onBackPressed, which pops the transaction that
 * showed this screen. The next button swaps in FragmentConsegP02 with a back-stacked replace of
 * the content frame, so the same back handling returns here.
 */
package br.gov.zentador.cidadao.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentConsegP01 extends Fragment
{
	public static FragmentConsegP01 newInstance(MainActivity mainActivity)
	{
		FragmentConsegP01 fragment = new FragmentConsegP01();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	private MainActivity mainActivity;
	private ImageView question02Button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conseg_p1, container, false);

		question02Button = (ImageView)rootView.findViewById(R.id.imgBtnNext);
		question02Button.setOnClickListener(new Pergunta02ClickEvent());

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
		// The animation runs only when the button is GONE. Moving between question screens, where
		// the button is already VISIBLE, does not replay it.
		if(imgBtnVoltar.getVisibility() == View.GONE)
		{
			imgBtnVoltar.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.enter_field);
			imgBtnVoltar.startAnimation(anim);
		}

		/** Return previous page when clicking the back button **/
		imgBtnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each screen sets its own listener on these shared activity views, replacing the
				// previous one. The action is always the same: pop one back-stack entry.
				getActivity().onBackPressed();
			}
		});
		/** Return previous page when clicking the header **/
		imgLogoHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	private class Pergunta02ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

			Fragment newFragment = FragmentConsegP02.newInstance((MainActivity)getActivity());

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The first pair animates the push. The pop pair plays when back is pressed and this
			// transaction is reversed.
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			// addToBackStack(null) is what lets onBackPressed on the next screen return to this
			// question instead of leaving the activity.
			transaction.replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
		}
	}
}
