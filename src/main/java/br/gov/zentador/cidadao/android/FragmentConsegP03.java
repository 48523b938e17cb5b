/*
 * Third question screen, between FragmentConsegP02 and FragmentConsegP04. It repeats the shared
 * header setup: it sets the title, re-shows the back button when GONE, and wires that button and
 * the logo to onBackPressed. Next pushes FragmentConsegP04 through a back-stacked replace of the
 * content frame. Previous pops the stack back to FragmentConsegP02. This screen keeps no answer
 * state of its own.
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

public class FragmentConsegP03 extends Fragment
{
	public static FragmentConsegP03 newInstance(MainActivity mainActivity)
	{
		FragmentConsegP03 fragment = new FragmentConsegP03();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	private MainActivity mainActivity;
	private ImageView question02Button;
	private ImageView question04Button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conseg_p3, container, false);

		question02Button = (ImageView)rootView.findViewById(R.id.imgBtnPrevious);
		question02Button.setOnClickListener(new Pergunta02ClickEvent());

		question04Button = (ImageView)rootView.findViewById(R.id.imgBtnNext);
		question04Button.setOnClickListener(new Pergunta04ClickEvent());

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
		// The animation is played only on the transition from GONE. Coming from another question
		// screen, the button is already VISIBLE.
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
				// This listener replaces the one the previous screen attached to the shared
				// button. It pops one back-stack entry.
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

	private class Pergunta04ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

			Fragment newFragment = FragmentConsegP04.newInstance((MainActivity)getActivity());

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The four animations cover the push and, in reverse, the pop that a back press
			// performs.
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			// The back-stack entry added here is what the previous button on FragmentConsegP04
			// undoes.
			transaction.replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
		}
	}

	private class Pergunta02ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// onBackPressed reverses the transaction that showed this screen, so FragmentConsegP02
			// returns as it was.
			getActivity().onBackPressed();
		}
	}
}
