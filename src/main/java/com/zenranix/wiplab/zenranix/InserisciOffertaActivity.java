/*
 * Shows a form for a new offer and sends it to a remote PHP endpoint as a URL-encoded POST.
 * onCreate binds the views, applies a font loaded from assets and installs the listeners: seven
 * day buttons toggle "0"/"1" flags, the on-screen back control and the hardware back key both end
 * in onBackPressed, and the upload button starts CaricaOfferta only when a network is connected
 * and the title and both prices are non-empty. CaricaOfferta copies the fields on the UI thread,
 * posts them with the stored user id in the background, reduces the reply to its digits and stores
 * the number in val, which onPostExecute turns into a success dialog (1) or a failure toast (2).
 * Leaving the screen always starts a new activity and finishes this one, with the target chosen by
 * the view_prec extra.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.util.Log;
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

public class InserisciOffertaActivity extends Activity {

	private EditText txt_titolo;
	private EditText txt_prezzo1;
	private EditText txt_prezzo2;
	private EditText txt_descr;
	private ImageView check_lun;
	private ImageView check_mar;
	private ImageView check_mer;
	private ImageView check_gio;
	private ImageView check_ven;
	private ImageView check_sab;
	private ImageView check_dom;
	private ImageView back_arrow;
	private TextView off_val;
	private TextView titolo_testata;
	private TextView txt_lun;
	private TextView txt_mar;
	private TextView txt_mer;
	private TextView txt_gio;
	private TextView txt_ven;
	private TextView txt_sab;
	private TextView txt_dom;
	private RelativeLayout back;
	private RelativeLayout carica_off;
	public Typeface font;
    private ProgressDialog progressDialog;

	/**
	 * Used as the owner of the success AlertDialog, which needs an activity context rather than
	 * the application one.
	 */
	private Context context = this;
	/**
	 * "DatiPersonali" sends back navigation to the profile screen, and any other value to the home
	 * screen; onCreate never leaves it null.
	 */
	private String View_prec;
	private String logged_as;
	public Boolean logged;
	private String titolo;
	private String prezzo1;
	private String prezzo2;
	private String descrizione;
	/**
	 * Raw reply body, written and read on the worker thread; it is reset to null before each
	 * upload.
	 */
	private String content;
	/**
	 * check1 to check7 back the buttons check_lun to check_dom in that order and are posted
	 * unchanged as lun to dom, so each must stay exactly "0" or "1".
	 */
	private String check1 = "0";
	private String check2 = "0";
	private String check3 = "0";
	private String check4 = "0";
	private String check5 = "0";
	private String check6 = "0";
	private String check7 = "0";
	private String id_utente;
    /**
     * Numeric code parsed from the reply, 0 when there is none; onPostExecute reads it to pick the
     * message.
     */
    private int val;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Controlla se il device è un tablet
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		// Only tablets are locked to portrait; on other devices this code leaves the orientation
		// unchanged.
		if (tabletSize) {
			// portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_inserisci_offerta);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, logged stays null and only View_prec gets its default.
		if (extras != null) {
			logged = extras.getBoolean("flag_log");
			View_prec = extras.getString("view_prec");
			logged_as = extras.getString("login_come");
			if (View_prec == null) {
				View_prec = "Home";
			}
		} else {
			View_prec = "Home";
		}

		// Replaces the login_come extra with the stored value, which is null if the key was never
		// saved; id_utente is read the same way and is what the upload sends as the user id.
		logged_as = HomeActivity.settings.getString("logged_as", null);
		id_utente = HomeActivity.settings.getString("id_utente", null);
		
		
		txt_titolo = (EditText) findViewById(R.id.txt_titolo_offerta);
		txt_prezzo1 = (EditText) findViewById(R.id.txt_prezzo1);
		txt_prezzo2 = (EditText) findViewById(R.id.txt_prezzo2);
		txt_descr = (EditText) findViewById(R.id.txt_descrizione);
		check_lun = (ImageView) findViewById(R.id.check_lun);
		check_mar = (ImageView) findViewById(R.id.check_mar);
		check_mer = (ImageView) findViewById(R.id.check_mer);
		check_gio = (ImageView) findViewById(R.id.check_gio);
		check_ven = (ImageView) findViewById(R.id.check_ven);
		check_sab = (ImageView) findViewById(R.id.check_sab);
		check_dom = (ImageView) findViewById(R.id.check_dom);
		back_arrow = (ImageView) findViewById(R.id.back_arrow);
		// The arrow starts untinted; ListenerTastoBack tints it on press and onBackPressed clears
		// it again.
		back_arrow.getBackground().setColorFilter(null);
		off_val = (TextView) findViewById(R.id.off_val);
		titolo_testata = (TextView) findViewById(R.id.titolo_testata);
		txt_lun = (TextView) findViewById(R.id.txt_lun);
		txt_mar = (TextView) findViewById(R.id.txt_mar);
		txt_mer = (TextView) findViewById(R.id.txt_mer);
		txt_gio = (TextView) findViewById(R.id.txt_gio);
		txt_ven = (TextView) findViewById(R.id.txt_ven);
		txt_sab = (TextView) findViewById(R.id.txt_sab);
		txt_dom = (TextView) findViewById(R.id.txt_dom);
		back = (RelativeLayout) findViewById(R.id.back);
		carica_off = (RelativeLayout) findViewById(R.id.carica_off);

		font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
		// SetFont and the listener setup dereference the views found above, so these calls must
		// stay after the findViewById block.
		SetFont();
		ListenerTastoBack();
		ListenerCheckGiorni();
		ListenerCaricaOff();

	}

    public void ListenerCaricaOff() {
        carica_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection()) {
					// Only these three fields are required; the description and the days may stay
					// empty, and text made only of spaces counts as filled in.
					if (!txt_titolo.getText().toString().equals("") && !txt_prezzo1.getText().toString().equals("") && !txt_prezzo2.getText().toString().equals("")){
						// A fresh task is created on each click because an AsyncTask instance can
						// be executed only once.
						new CaricaOfferta().execute();
					} else {
						Toast.makeText(InserisciOffertaActivity.this, "E' necessario inserire il titolo, il prezzo iniziale e il prezzo scontato per inviare una nuova offerta.", Toast.LENGTH_SHORT).show();
					}
                } else {
                    Toast.makeText(InserisciOffertaActivity.this, "Nessuna connessione.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
	public void SetFont(){
		titolo_testata.setTypeface(font);
		off_val.setTypeface(font);
		txt_descr.setTypeface(font);
		txt_prezzo1.setTypeface(font);
		txt_prezzo2.setTypeface(font);
		txt_lun.setTypeface(font);
		txt_mar.setTypeface(font);
		txt_mer.setTypeface(font);
		txt_gio.setTypeface(font);
		txt_ven.setTypeface(font);
		txt_sab.setTypeface(font);
		txt_dom.setTypeface(font);
		txt_titolo.setTypeface(font);
	}
	
	public void ListenerCheckGiorni() {
		check_lun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The flag flips on each tap: from "0", the first tap shows un_check and stores
				// "1", and a second tap shows check and stores "0" again.
				if (check1.equals("0")) {
					check_lun.setBackgroundResource(R.drawable.un_check);
					check1 = "1";
				} else {
					check_lun.setBackgroundResource(R.drawable.check);
					check1 = "0";
				}
			}
		});
		check_mar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (check2.equals("0")) {
					check_mar.setBackgroundResource(R.drawable.un_check);
					check2 = "1";
				} else {
					check_mar.setBackgroundResource(R.drawable.check);
					check2 = "0";
				}
			}
		});
		
		check_mer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (check3.equals("0")) {
					check_mer.setBackgroundResource(R.drawable.un_check);
					check3 = "1";
				} else {
					check_mer.setBackgroundResource(R.drawable.check);
					check3 = "0";
				}
			}
		});
		
		check_gio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (check4.equals("0")) {
					check_gio.setBackgroundResource(R.drawable.un_check);
					check4 = "1";
				} else {
					check_gio.setBackgroundResource(R.drawable.check);
					check4 = "0";
				}
			}
		});
		
		check_ven.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (check5.equals("0")) {
					check_ven.setBackgroundResource(R.drawable.un_check);
					check5 = "1";
				} else {
					check_ven.setBackgroundResource(R.drawable.check);
					check5 = "0";
				}
			}
		});

		check_sab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (check6.equals("0")) {
					check_sab.setBackgroundResource(R.drawable.un_check);
					check6 = "1";
				} else {
					check_sab.setBackgroundResource(R.drawable.check);
					check6 = "0";
				}
			}
		});

		check_dom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (check7.equals("0")) {
					check_dom.setBackgroundResource(R.drawable.un_check);
					check7 = "1";
				} else {
					check_dom.setBackgroundResource(R.drawable.check);
					check7 = "0";
				}
			}
		});
	}
	
	 @Override
	    public void onBackPressed()
	    {
		    if(View_prec.equals("DatiPersonali")){
		    	Intent i = new Intent(getApplicationContext(), ProfiloAziendaActivity.class);
		    	i.putExtra("flag_log", logged);
		    	i.putExtra("login_come", logged_as);
		    	startActivityForResult(i, 200);
		    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    	finish();
		    } else{
		    	Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		    	i.putExtra("flag_log", logged);
		    	i.putExtra("login_come", logged_as);
		    	startActivityForResult(i, 200);
		    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    	finish();
		    }
			// About 150 ms after navigating, the grey tint that ListenerTastoBack put on the arrow
			// is removed.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				    runOnUiThread(new Runnable()
				    {
				      @Override
				      public void run() {
				    	  back_arrow.getBackground().setColorFilter(null);
				      }
				    });
				}
			}, 150);
	    }
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        switch(keyCode)
	        {
	            // Returning true marks the back key as handled, so the superclass does not act on
	            // it a second time.
	            case KeyEvent.KEYCODE_BACK:
	                onBackPressed();
	                return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	 public void ListenerTastoBack() {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
			    	// Darkens the arrow with a multiply filter as press feedback before
			    	// navigating.
			    	back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
			      	  onBackPressed();
				}
			});
		}
	 /**
	  * Keeps only the characters '0' to '9' (codes 48 to 57) in their order, so "ok 1\n" gives "1"
	  * and "v2: 1" gives "21"; a null input throws at input.length().
	  */
	 public static String stripNonDigits( final CharSequence input ){
	        final StringBuilder sb = new StringBuilder( input.length() );
	        for(int i = 0; i < input.length(); i++){
	        	char c = input.charAt(i);
	            if(c > 47 && c < 58){
	                sb.append(c);
	            }
	        }
	        return sb.toString();
	    }

    /**
     * Returns true only when an active network exists and is both available and connected; with no
     * active network the first test fails and the method returns false.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for network connections
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The task's Boolean result is always true; the actual outcome travels to onPostExecute
     * through val.
     */
    public class CaricaOfferta extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

			titolo = "";
			prezzo1 = "";
			prezzo2 = "";
			descrizione = "";

			// The fields are read here because onPreExecute runs on the UI thread, and
			// doInBackground then posts these copies.
			titolo  = txt_titolo.getText().toString();
			prezzo1 = txt_prezzo1.getText().toString();
			prezzo2 = txt_prezzo2.getText().toString();
			descrizione = txt_descr.getText().toString();


        }
        protected Boolean doInBackground(Void... params) {

            // The dialog is created through runOnUiThread from the worker; that runnable is queued
            // on the main thread before onPostExecute, so progressDialog is assigned by the time
            // it is dismissed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(InserisciOffertaActivity.this, "Attendi", "Caricamento in corso...", true);
                }
            });

            // Nothing from an earlier offer is taken for this one's reply
            content = null;
            val = 0;
            try {
                // The permissive policy is applied only to this worker thread, since StrictMode
                // thread policies are per thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost("https://www.offerte-app.example/programma/app/carica_offerta.php?");

                // The capacity of 2 is only an initial size; the list grows to hold the thirteen
                // fields added below.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                nameValuePairs.add(new BasicNameValuePair("titolo", titolo));
				// prezzo_in is the initial price (txt_prezzo1), prezzo_fn the discounted one (txt_prezzo2).
				nameValuePairs.add(new BasicNameValuePair("prezzo_in", prezzo1));
				nameValuePairs.add(new BasicNameValuePair("prezzo_fn", prezzo2));
				nameValuePairs.add(new BasicNameValuePair("descrizione", descrizione));
				nameValuePairs.add(new BasicNameValuePair("lun", check1));
				nameValuePairs.add(new BasicNameValuePair("mar", check2));
				nameValuePairs.add(new BasicNameValuePair("mer", check3));
				nameValuePairs.add(new BasicNameValuePair("gio", check4));
				nameValuePairs.add(new BasicNameValuePair("ven", check5));
				nameValuePairs.add(new BasicNameValuePair("sab", check6));
				nameValuePairs.add(new BasicNameValuePair("dom", check7));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // Reads the whole body into a String; if any step above throws, content stays
                // null.
                content = EntityUtils.toString(entity);


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // no response or no digits: val stays 0 instead of crashing
            String result = content == null ? "" : InserisciOffertaActivity.stripNonDigits(content);
            // More digits than an int holds are no code of the server's (an error page): val stays 0
            if (!result.isEmpty() && result.length() < 10) {
                // A reply of "1" gives val 1; the limit of nine digits keeps every accepted string
                // below Integer.MAX_VALUE (2147483647), so parseInt cannot overflow.
                val = Integer.parseInt(result);
            }
			// Logs the extracted digits, not the raw body.
			Log.d("AAAA resultTAG", result);


            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The progress dialog closes whatever the result is.
            progressDialog.dismiss();

            // Only 1 and 2 produce a message; any other value, such as 0 after a network error or
            // 404 from a reply "Errore 404", just closes the progress dialog.
            if(val == 1){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The dialog cannot be cancelled, so leaving it requires OK, whose handler closes
				// it and then navigates away through onBackPressed, finishing this activity.
				builder.setMessage("Offerta caricata con successo!")
						.setCancelable(false)
						.setTitle("1 piu 1")
						.setNeutralButton("OK",
										  new DialogInterface.OnClickListener() {
											  public void onClick(final DialogInterface dialog, final int id) {
												  dialog.cancel();
												  InserisciOffertaActivity.this.onBackPressed();
											  }
										  });
				final AlertDialog alert = builder.create();
				alert.show();
            } else if (val == 2) {
				Toast.makeText(InserisciOffertaActivity.this, "Impossibile caricare l'offerta.", Toast.LENGTH_SHORT).show();
			}
        }
    }

}
