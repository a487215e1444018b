/*
 * Shows the signed-in user's credit balance. onCreate picks a layout, reads the login state, and
 * starts the OttieniCrediti task only when a network is up; otherwise it hides the content and
 * shows a refresh button that retries. OttieniCrediti posts the user id, stores the raw reply in
 * the shared content field, and its onPostExecute splits that reply into credits, total and bonus
 * for the text views and progress bar. Back, from the key or the header button, always reopens
 * HomeActivity with the login flags instead of returning down the stack.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CreditiActivity extends Activity {

	/**
	 * Kept so the anonymous refresh listener can load its animation without naming the outer
	 * class.
	 */
	private Context context = this;
	/**
	 * Shown through runOnUiThread from doInBackground and dismissed in onPostExecute, so both
	 * steps of the task share this field.
	 */
	private ProgressDialog progressDialog;

	public TextView hai_accumulato_txt, crediti_txt, numero_crediti, bonus_euro_txt, txt_categorie, titolo_testata, symbol_euro_txt, euro_bonus, numero_crediti_totale;

	public TextView come_acc_cred;
	private ImageView back_arrow, refresh_button;
	private RelativeLayout  back;
	private ProgressBar progress_crediti;
	private ScrollView cont_view;

	public Typeface font;

	/**
	 * Stays false when the intent has no extras; it is forwarded to HomeActivity on back.
	 */
	private Boolean logged = false;

	/**
	 * content is written on the background thread and read in onPostExecute; null there means no
	 * usable reply.
	 */
	public String logged_as, id_utente, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The isTablet resource flag selects the layout, and tablets are also locked to portrait.
		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_crediti_tablet);
		}else{
			setContentView(R.layout.activity_crediti);
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			logged = extras.getBoolean("flag_log");
			logged_as = extras.getString("login_come");
		}


		// Overwrites the extra read above, so the stored setting wins; both values are null if
		// never saved.
		logged_as = HomeActivity.settings.getString("logged_as", null);
		id_utente = HomeActivity.settings.getString("id_utente", null);

		back_arrow = (ImageView) findViewById(R.id.back_arrow);


		// Clears any tint left on the arrow, the same reset the delayed runnable in onBackPressed
		// performs.
		back_arrow.getBackground().setColorFilter(null);
		back = (RelativeLayout) findViewById(R.id.back);
		cont_view = (ScrollView) findViewById(R.id.cont_view_crediti);
		progress_crediti = (ProgressBar)findViewById(R.id.progress_crediti);
		euro_bonus = (TextView)findViewById(R.id.euro_bonus);
		numero_crediti_totale = (TextView) findViewById(R.id.numero_crediti_totale);
		come_acc_cred = (TextView) findViewById(R.id.come_acc_cred);
		titolo_testata  = (TextView) findViewById(R.id.titolo_testata);
		hai_accumulato_txt = (TextView) findViewById(R.id.hai_accumulato_txt);
		crediti_txt = (TextView) findViewById(R.id.crediti_underprogress_txt);
		symbol_euro_txt  = (TextView) findViewById(R.id.symbol_euro_txt);
		bonus_euro_txt = (TextView) findViewById(R.id.bonus_euro_txt);
		numero_crediti = (TextView) findViewById(R.id.numero_crediti);
		refresh_button = (ImageView) findViewById(R.id.refresh_button);
		font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");


		SetFont();

		// When offline no request is made; the content is hidden and only the refresh button is
		// shown.
		if(checkInternetConnection()){
			new OttieniCrediti().execute();
			refresh_button.setVisibility(View.GONE);
			cont_view.setVisibility(View.VISIBLE);
		}else{
			Toast.makeText(CreditiActivity.this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
			refresh_button.setVisibility(View.VISIBLE);
			cont_view.setVisibility(View.GONE);
		}

		// Listeners are attached in both branches, so the refresh button works even after a failed
		// first check.
		ListenerRefresh();
		ListenerTastoBack();
	}

	public void ListenerRefresh(){
		refresh_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkInternetConnection()){
					new OttieniCrediti().execute();
					refresh_button.setVisibility(View.GONE);
					cont_view.setVisibility(View.VISIBLE);

				}else{
					// The rotate animation is the only feedback besides the toast when the retry
					// still finds no network.
					refresh_button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CreditiActivity.this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
						}
					});

					refresh_button.setVisibility(View.VISIBLE);
					cont_view.setVisibility(View.GONE);

				}
			}
		});
	}


	public void SetFont(){
		hai_accumulato_txt.setTypeface(font);
		crediti_txt.setTypeface(font);
		numero_crediti.setTypeface(font);
		titolo_testata.setTypeface(font);
		bonus_euro_txt.setTypeface(font);
		symbol_euro_txt.setTypeface(font);
		come_acc_cred.setTypeface(font);
	}


	/**
	 * Starts a new HomeActivity carrying the login flag and type, then finishes this one. The
	 * runnable clears the gray arrow tint set by ListenerTastoBack 150 ms later.
	 */
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		i.putExtra("flag_log", logged);
		i.putExtra("login_come", logged_as);
		this.startActivityForResult(i, 200);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();

		Handler _handler = new Handler();
		_handler.postDelayed(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						back_arrow.getBackground().setColorFilter(null);	
					}
				});
			}
		}, 150L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is routed to onBackPressed and consumed by returning true; every other key falls
		// through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public void ListenerTastoBack(){
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
				onBackPressed();

			}});
	}

	
	/**
	 * True only when an active network exists and reports itself both available and connected.
	 */
	private boolean checkInternetConnection(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return connectivityManager.getActiveNetworkInfo() != null
	            && connectivityManager.getActiveNetworkInfo().isAvailable()
	            && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	
	/**
	 * Fetches the credit figures off the UI thread and applies them to the views once the request
	 * ends.
	 */
	public class OttieniCrediti extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params){

			// doInBackground is off the UI thread, so the blocking dialog must be posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = ProgressDialog.show(CreditiActivity.this, "Attendi", "Caricamento dati in corso...", true);
				}
			});
			// Reset first so a failed request leaves null rather than the previous reply.
			content = null;
			try{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("https://www.offerte-app.example/programma/app/tuoi_crediti.php?");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The body is form-encoded with two fields: the stored user id and chiave.
				nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
				nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				content = EntityUtils.toString(entity);
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}

			// Always true and the result is not read; failure shows only as a null or short
			// content.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){

			// No response from the server, or not the three values it sends
			if(content == null || content.split("\\$").length < 3){
				progressDialog.dismiss();
				return;
			}

			// Response format: credits$total$bonus
			final String messo[];
			// The dollar sign is escaped because split takes a regular expression; a reply of
			// "12$50$3" gives credits 12, total 50 and bonus 3.
			messo=content.split("\\$");
			numero_crediti.setText(messo[0]);
			numero_crediti_totale.setText(messo[1]);
			euro_bonus.setText(messo[2]);

			Log.d("AAAA CREDITI 1" ,"= "+messo[0]);
			Log.d("AAAA CREDITI 2" ,"= "+messo[1]);
			Log.d("AAAA CREDITI 3" ,"= "+messo[2]);
			// The max is set before the progress so the value is clamped against the new total; 12
			// of 50 fills the bar to 24%.
			progress_crediti.setMax(Integer.parseInt(messo[1]));
			progress_crediti.setProgress(Integer.parseInt(messo[0]));


			progressDialog.dismiss();

		}
	}
}
