/*
 * Entry screen of the survey. It shows a bundled HTML page in a WebView and a participate button.
 * A tap first requires a network connection. It then looks in conseg.cfg, the file
 * FragmentConsegP04 writes on finishing, for a line exactly equal to lock=true. Without that line
 * it pushes the first question screen, FragmentConsegP01, onto the back stack. With it, an
 * information dialog appears instead, so a device that has finished the survey is not let in
 * again.
 */
package br.gov.zentador.cidadao.android;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FragmentConsegParticipe extends Fragment
{
	public static FragmentConsegParticipe newInstance(MainActivity mainActivity)
	{
		FragmentConsegParticipe fragment = new FragmentConsegParticipe();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	private MainActivity mainActivity;
	private ImageView participateButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conseg_participe, container, false);

		WebView text = (WebView)rootView.findViewById(R.id.textoParticipe4);
		participateButton = (ImageView)rootView.findViewById(R.id.imgBtnParticipar);

		// setLayerType exists from API 11 on, which is why this block sits behind the version
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// A transparent background lets the layout behind show through the page text.
			text.setBackgroundColor(Color.TRANSPARENT);
			text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		text.loadUrl("file:///android_asset/conseg.html");

		participateButton.setOnClickListener(new ParticipateClickEvent());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// mainActivity is refreshed from the hosting activity. The click handler uses it for the
		// files directory and the info dialog.
		mainActivity = (MainActivity)this.getActivity();

		TextView txtHeader = (TextView)this.getActivity().findViewById(R.id.txtHeader);
		TextView txtInfo = (TextView)this.getActivity().findViewById(R.id.txtInfo);
		ImageView imgBtnVoltar = (ImageView)this.getActivity().findViewById(R.id.btnVoltar);
		ImageView imgLogoHeader = (ImageView)this.getActivity().findViewById(R.id.imgLogoHeader);

		txtHeader.setText("ENQUETE");
		txtInfo.setText("II CONSEG");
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

	private class ParticipateClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			/** Check network connection before starting the quiz **/
			Boolean isOnline = NetworkUtils.isNetworkOnline(getActivity());
			// When offline, only the error dialog is shown, and neither the file nor the
			// navigation is touched.
			if(!isOnline)
			{
				String message = "Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.";
				DialogUtils.showAlertError(getActivity(), message, null);
			}
			else
			{
				// participe stays false when the file is missing, has no exact lock line, or
				// cannot be read. In each of these cases the user may start the survey.
				Boolean participe = false;
				try
				{
					File f = new File(mainActivity.getFilesDir() + File.separator + "conseg.cfg");
					if (f.exists())
					{
						FileReader fr = new FileReader(f);
						BufferedReader br = new BufferedReader(fr);
						String read;
						while((read = br.readLine()) != null)
						{
							// contentEquals needs the whole line to match. readLine drops the
							// newline that FragmentConsegP04 writes after lock=true, so that line
							// matches, but the same text with extra spaces would not.
							if(read.contentEquals("lock=true"))
							{
								participe = true;
								// The first matching line decides the result, so the rest of the
								// file is not read.
								break;
							}
						}
						br.close();
					}
				}
				catch (FileNotFoundException fe)
				{
					fe.printStackTrace();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
				if (!participe)
				{
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

					Fragment newFragment = FragmentConsegP01.newInstance((MainActivity)getActivity());

					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
					// Adding to the back stack lets the back button on FragmentConsegP01 return to
					// this screen.
					transaction.replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
				}
				else
				{
					// The file is never deleted here, so once it holds the lock line this branch
					// is taken on every later tap.
					String message = "Este telefone já foi utilizado para responder esta Enquete.";
					DialogUtils.showAlertInfo(mainActivity, message, null);
				}
			}
		}
	}
}
