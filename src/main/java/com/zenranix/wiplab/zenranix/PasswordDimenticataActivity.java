/*
 * Password recovery screen: the user enters an email and taps send. A connectivity check runs
 * first, then InviaPassword posts the email and a key as form fields and stores the plain-text
 * reply in content. onPostExecute maps the reply: "1" shows a confirmation dialog, "2" reports an
 * invalid email, and "0" or no reply reports failure. Back navigation returns to LoginActivity or
 * HomeActivity depending on the view_prec extra.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class PasswordDimenticataActivity extends Activity {

	private ImageView back_arrow;
	private RelativeLayout back;
	private TextView btn_invia_richiesta, richiedi_1,richiedi_2;
	private EditText username;
	/**
	 * content carries the server reply from doInBackground to onPostExecute; View_prec picks the
	 * screen that back returns to.
	 */
	public String content, View_prec, id_utente,txt_username;
	public ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_password_dimenticata_tablet);
		} else {
			setContentView(R.layout.activity_password_dimenticata);
		}
		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
		if(extras != null){
			View_prec = extras.getString("view_prec");
		}else{
			// Without extras, back leads to HomeActivity.
			View_prec = "Home";
		}
		this.id_utente = HomeActivity.settings.getString("id_utente", null);

		this.back 		= (RelativeLayout) findViewById(R.id.back);
		this.back_arrow = (ImageView) findViewById(R.id.back_arrow);
		this.back_arrow.getBackground().setColorFilter(null);


		this.username 	= (EditText) findViewById(R.id.username);
		this.btn_invia_richiesta 	= (TextView) findViewById(R.id.btn_invia_richiesta);
		this.richiedi_1 = (TextView) findViewById(R.id.richiedi_1);
		this.richiedi_2 = (TextView) findViewById(R.id.richiedi_2);
		


		Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

		this.username.setTypeface(font);
		this.btn_invia_richiesta.setTypeface(font);
		this.richiedi_1.setTypeface(font);
		this.richiedi_2.setTypeface(font);
		
		
		ListenerTastoBack();
		ListenerInviaRichiesta();
	}

	public void ListenerInviaRichiesta()
	{
		this.btn_invia_richiesta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkInternetConnection()){ 
					new InviaPassword().execute();
				}else{
					Toast.makeText(PasswordDimenticataActivity.this, "Nessuna connessione a internet", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	
	public void onBackPressed() {
		// Only the exact value "Login" returns to LoginActivity; any other value goes to
		// HomeActivity.
		if(this.View_prec.equals("Login")){
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			startActivityForResult(i, 200);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
			}else{
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		startActivityForResult(i, 200);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
			}
		// Runs after finish() and clears the tint that ListenerTastoBack applied on press.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
			public void run() { 
				runOnUiThread(new Runnable() {
					public void run() {
						back_arrow.getBackground().setColorFilter(null);

					}
				});	            	
			} 
		}, 150); 


	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void ListenerTastoBack()
	{
		this.back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Darkens the arrow with a MULTIPLY filter as press feedback before navigating.
				back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
			onBackPressed();
			}
		});


	}


	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {  
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null && cm.
				getActiveNetworkInfo().isAvailable() &&
				cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public class InviaPassword extends AsyncTask<Void, Void, Boolean> {

		@Override protected void onPreExecute()
		{
			// The field is read here on the UI thread because doInBackground runs on a worker
			// thread and cannot read the view.
			txt_username = "";
			txt_username = username.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// doInBackground cannot touch views, so the progress dialog is posted to the UI
			// thread; onPostExecute dismisses it.
			PasswordDimenticataActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = ProgressDialog.show(PasswordDimenticataActivity.this, "Attendi",
							"Verifica dati in Corso...", true);

				}
			}); 

			// Reset so that any exception below leaves content null, which onPostExecute reports
			// as failure.
			content = null;
			try {

				// Relaxes the StrictMode policy for the thread running this task before the
				// network call.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("https://www.shop-host.example/programma/app/recupera_password.php?");   

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The form has two fields: "email" with the typed text, and "chiave".
				pairs.add(new BasicNameValuePair("email", txt_username));
				pairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY")); 


				post.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse response = client.execute(post);

				HttpEntity entity = response.getEntity();
				// The whole response body becomes content and is compared exactly against "0", "1"
				// and "2" afterwards.
				content = EntityUtils.toString(entity);

			} catch (UnsupportedEncodingException e) {  e.printStackTrace();
			} catch (ClientProtocolException e) {  e.printStackTrace();
			} catch (IOException e) {              e.printStackTrace();
			}
			// Always returns true; the outcome is judged only from content.
			return true;
		}



		@Override
		protected void onPostExecute(final Boolean success) {

			progressDialog.dismiss();
			// A null reply (network or protocol error) and "0" both count as a failed attempt.
			if(PasswordDimenticataActivity.this.content == null || PasswordDimenticataActivity.this.content.equals("0")){
				Toast.makeText(getApplicationContext(), "Tentativo fallito. Riprovare.", Toast.LENGTH_SHORT).show();
			}else if(PasswordDimenticataActivity.this.content.equals("2")){
				Toast.makeText(getApplicationContext(), "Email non valida.", Toast.LENGTH_SHORT).show();
			}else if(PasswordDimenticataActivity.this.content.equals("1")){

				AlertDialog.Builder builder = new AlertDialog.Builder(PasswordDimenticataActivity.this);
				builder.setMessage("Ti \u00e8 stata inviata una mail con una password provvisoria.")
				.setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}


}
