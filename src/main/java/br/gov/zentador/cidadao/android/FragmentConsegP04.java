/*
 * Last question screen. Besides the shared header and back handling, it fills a state spinner from
 * a string-array resource. Its finish button saves the answers once. The first finish writes
 * conseg.cfg in the app's files directory with a lock line, the three answers and the state. It
 * fills missing values into the activity's quizz object and passes that object to
 * EnqueteConsegTask. Later finishes find the file and only navigate. Either way the screen moves
 * on to FragmentConsegFinalizar, and FragmentConsegParticipe reads the lock line to refuse a
 * second run.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.task.EnqueteConsegTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;

public class FragmentConsegP04 extends Fragment
{
	public static FragmentConsegP04 newInstance(MainActivity mainActivity)
	{
		FragmentConsegP04 fragment = new FragmentConsegP04();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	private MainActivity mainActivity;
	private ImageView question03Button;
	private ImageView finishButton;
	private Spinner uf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conseg_p4, container, false);

		question03Button = (ImageView)rootView.findViewById(R.id.imgBtnPrevious);
		question03Button.setOnClickListener(new Pergunta03ClickEvent());

		finishButton = (ImageView)rootView.findViewById(R.id.imgBtnFinalizar);
		finishButton.setOnClickListener(new FinalizarClickEvent());

		uf = (Spinner)rootView.findViewById(R.id.spinner2);
		// The adapter is built from container.getContext(), so creating the view relies on a
		// non-null container, as it is when the fragment is placed in the content frame.
		ArrayAdapter<CharSequence> adapterUf = ArrayAdapter.createFromResource(container.getContext(), R.array.uf_array, R.layout.spinner_layout);
		adapterUf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		uf.setAdapter(adapterUf);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// mainActivity is taken from the hosting activity here, and FinalizarClickEvent reaches
		// the files directory and quizz through it.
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

	private class FinalizarClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				File f = new File(mainActivity.getFilesDir() + File.separator + "conseg.cfg");

				// The existing file acts as a one-time lock. When it is present, nothing is
				// written and no task starts, but the screen still advances below.
				if (!f.exists())
				{
					FileWriter fw = new FileWriter(f);
					BufferedWriter bw = new BufferedWriter(fw);

					bw.write("lock=true\n");
					// Any question without an answer in quizz gets a fixed default value for that
					// question, in the file and in quizz.
					if (mainActivity.quizz.has("1"))
					{
						bw.write("1=" + mainActivity.quizz.get("1") + "\n");
					}
					else
					{
						bw.write("1=6\n");
						mainActivity.quizz.put("1", "6");
					}
					if (mainActivity.quizz.has("2"))
					{
						bw.write("2=" + mainActivity.quizz.get("2") + "\n");
					}
					else
					{
						bw.write("2=11\n");
						mainActivity.quizz.put("2", "11");
					}
					if(mainActivity.quizz.has("3"))
					{
						bw.write("3=" + mainActivity.quizz.get("3") + "\n");
					}
					else
					{
						bw.write("3=15\n");
						mainActivity.quizz.put("3", "15");
					}
					// The entry "UF" counts as no choice and is stored as an empty string. The uf
					// line is written last and has no trailing newline. For example, with only
					// question 2 answered as 4 and the spinner left on UF, the file reads
					// lock=true, 1=6, 2=4, 3=15 and uf=.
					String ufSelected = uf.getSelectedItem().toString();
					if(!ufSelected.contentEquals("UF"))
					{
						bw.write("uf=" + ufSelected);
						mainActivity.quizz.put("uf", ufSelected);
					}
					else
					{
						bw.write("uf=");
						mainActivity.quizz.put("uf", "");
					}
					// The file is closed before the task starts. The task receives quizz only
					// after the defaults and uf were put into it, so keys 1, 2, 3 and uf are all
					// present.
					bw.close();

					EnqueteConsegTask enqueteTask = new EnqueteConsegTask();
					enqueteTask.execute(mainActivity.quizz);
				}
			}
			catch (IOException ioe)
			{
				// Both catch blocks only print the error, and control falls through to the
				// navigation. The task runs only if every write succeeded.
				ioe.printStackTrace();
			}
			catch (JSONException je)
			{
				je.printStackTrace();
			}

			//Change fragment to finish the quiz
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

			Fragment newFragment = FragmentConsegFinalizar.newInstance((MainActivity)getActivity());

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			// The same navigation runs whether the file was just written or already existed.
			transaction.replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
		}
	}

	private class Pergunta03ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Previous pops the back stack, restoring FragmentConsegP03.
			getActivity().onBackPressed();
		}
	}
}
