/*
 * Second question screen. It sits between FragmentConsegP01 and FragmentConsegP03 and uses the
 * same header setup and back handling as the other question screens. Next pushes FragmentConsegP03
 * with a back-stacked replace. Previous, the back button and the logo all call onBackPressed,
 * which undoes the transaction that brought this screen in and shows FragmentConsegP01 again.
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

public class FragmentConsegP02 extends Fragment
{
	public static FragmentConsegP02 newInstance(MainActivity mainActivity)
	{
		FragmentConsegP02 fragment = new FragmentConsegP02();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	private MainActivity mainActivity;
	private ImageView question01Button;
	private ImageView question03Button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conseg_p2, container, false);

		question01Button = (ImageView)rootView.findViewById(R.id.imgBtnPrevious);
		question01Button.setOnClickListener(new Pergunta01ClickEvent());

		question03Button = (ImageView)rootView.findViewById(R.id.imgBtnNext);
		question03Button.setOnClickListener(new Pergunta03ClickEvent());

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
		// The button is made visible and animated only when it is GONE, so arriving from
		// FragmentConsegP01, where it is already shown, skips the animation.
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
				// button. The effect is still a single back-stack pop.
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

	private class Pergunta03ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

			Fragment newFragment = FragmentConsegP03.newInstance((MainActivity)getActivity());

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The pop_enter and pop_exit animations play when this transaction is reversed by a
			// back press.
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			// Because the transaction is back-stacked, the previous button on FragmentConsegP03
			// can return here with onBackPressed.
			transaction.replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
		}
	}

	private class Pergunta01ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Previous does not create a new FragmentConsegP01. Popping the back stack restores
			// the instance that pushed this screen.
			getActivity().onBackPressed();
		}
	}
}
