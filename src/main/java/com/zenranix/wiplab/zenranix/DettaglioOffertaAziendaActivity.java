/*
 * Shows a company offer's summary page in a WebView and lets the company turn on or off the
 * offer's renewal for the next month. The intent extras supply the offer id, company id and
 * status, and the status decides whether the renewal checkbox row or the under-review text is
 * visible. Each tap on the checkbox flips valore, swaps its drawable and starts MeseSuccessivo,
 * which posts the new value; the reply code then selects a toast, a confirmation dialog, or
 * nothing. Back navigation reopens HomeActivity with the login flags.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class DettaglioOffertaAziendaActivity extends Activity{

	private Context context = this;
	private WebView webview;
	private RelativeLayout back;
	private ImageView back_arrow, check_mese;
	private Typeface font;
	private ProgressBar progressBar;
	private LinearLayout cont_mese_succ;
	public Boolean logged;
	/**
	 * valore holds the renewal flag as "0" or "1" and starts at "0"; content carries the server
	 * reply from the background thread to onPostExecute.
	 */
	public String logged_as,id_utente, id_offerta, valore="0", content, stato_off,id_azienda;
	private TextView footer, titolo_testata, in_rev, num_visualizz, visualizz_txt, download_txt, num_download,
	passaggi_txt, num_passaggi, attivaz_txt, num_attivaz;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_dettaglio_offerta_azienda);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null){
			logged = extras.getBoolean("flag_log");
			logged_as = extras.getString("login_come");
			id_offerta = extras.getString("id_offerta");
			id_azienda = extras.getString("id_azienda");
			stato_off = extras.getString("stato_off");
		}

		// Overrides the login type read from the extras; the user id comes only from the stored
		// settings.
		logged_as = HomeActivity.settings.getString("logged_as", null);
		id_utente = HomeActivity.settings.getString("id_utente", null);

		check_mese = (ImageView) findViewById(R.id.check_mese_succ);
		cont_mese_succ = (LinearLayout) findViewById(R.id.cont_mese_succ);
		in_rev = (TextView) findViewById(R.id.off_sosp_txt);
		// Status "0" or "1" shows the renewal row; any other value shows the under-review text
		// instead.
		if(stato_off.equals("1")  || stato_off.equals("0")){
			cont_mese_succ.setVisibility(View.VISIBLE);
			in_rev.setVisibility(View.GONE);
		}else{
			cont_mese_succ.setVisibility(View.GONE);
			in_rev.setVisibility(View.VISIBLE);
		}

		back_arrow = (ImageView) findViewById(R.id.back_arrow);
		back_arrow.getBackground().setColorFilter(null);
		back = (RelativeLayout) findViewById(R.id.back);
		webview = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled for the summary page, whose query string carries the company id,
		// offer id and chiave.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://www.offerte-app.example/programma/app/riepilogo_offerta.php?id_azienda=" +  id_azienda+"&id_offerta="+id_offerta+"&chiave=YOUR_API_KEY");

		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		webview.setWebViewClient(new WebViewClient(){
			// Every link is loaded inside this WebView; returning true marks the navigation as
			// handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url){

				view.loadUrl(url);
				return true;
			}

			// The page is hidden behind the spinner while it loads, and onPageFinished reverses
			// this on each navigation.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				webview.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				webview.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			
		});

		font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
		titolo_testata = (TextView)findViewById(R.id.titolo_testata);
		footer = (TextView)findViewById(R.id.titolo_footer);

		SetFont();
		ListenerTastoBack();
		ListenerCheckMeseSucc();

	}
	/**
	 * Wires the checkbox; with no network a tap only shows a toast and the state is left
	 * unchanged.
	 */
	public void ListenerCheckMeseSucc(){

		check_mese.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if(checkInternetConnection()){

					// The flag is flipped before the request, so the new state is what gets sent;
					// a first tap sets "1" and shows un_check2.
					if(valore.equals("0")){
						valore = "1";
						check_mese.setBackgroundResource(R.drawable.un_check2);
					}else{
						valore="0";
						check_mese.setBackgroundResource(R.drawable.check);
					}
					new MeseSuccessivo().execute();
				}else{
					Toast.makeText(DettaglioOffertaAziendaActivity.this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();			
				}

			}});
	}

	public void SetFont(){
		titolo_testata.setTypeface(font);
		footer.setTypeface(font);
		in_rev.setTypeface(font);
	}

	/**
	 * Starts a new HomeActivity with the login flag and type and finishes this one; the runnable
	 * clears the arrow tint 150 ms later.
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
		// Back is routed to onBackPressed and consumed; other keys keep their default handling.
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
	 * Posts the current renewal flag for this offer and reports the outcome on the UI thread.
	 */
	public class MeseSuccessivo extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params){
			// Cleared so a failed request reaches onPostExecute as null and is ignored there.
			content = null;
			try{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://www.offerte-app.example/programma/app/mese_successivo.php?");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
				nameValuePairs.add(new BasicNameValuePair("id_offerta", id_offerta));
				// The form body sends the user id, offer id, the just-toggled valore, and chiave.
				nameValuePairs.add(new BasicNameValuePair("valore", valore));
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

			// Always true and unused; the outcome is read only from content.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){

			// No response from the server
			if(content == null){
				return;
			}

			// Reply codes: "0" gives a connection-error toast, "2" a failure toast, "3" nothing,
			// "successo" a dialog, and any other text is ignored. The checkbox keeps its toggled
			// state whatever the reply.
			if(content.equals("0")){
				Toast.makeText(DettaglioOffertaAziendaActivity.this, "Errore di connessione.", Toast.LENGTH_SHORT).show();	
			}else if(content.equals("2")){
				Toast.makeText(DettaglioOffertaAziendaActivity.this, "Operazione fallita. Riprovare.", Toast.LENGTH_SHORT).show();	
			}else if(content.equals("3")){}
			else if(content.equals("successo")){
				// The dialog cannot be dismissed by touching outside it or pressing back; only its
				// OK button closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("L'offerta è stata rinnovata e sarà visibile anche il mese successivo.")
				.setCancelable(false)
				.setTitle("Offerte")
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}}}
