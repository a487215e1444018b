/*
 * Shows the user's favourites as a list. onCreate reads navigation extras and the saved user id,
 * then, if a network is up, starts OttieniPreferiti. That task posts the id to the server and
 * keeps the raw reply in content, and onPostExecute splits it into PrefRowModel rows for
 * PreferitiAdapter. Tapping a row stores its index in posizione and opens the offer detail screen.
 * onCreate reads a "posizione" extra so a later load can scroll back to that row. Back, whether
 * from the key or the on-screen arrow, goes to the screen named by View_prec.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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

public class PreferitiActivity extends Activity{
	
	/**
	 * The activity itself, used as the context for Picasso and for loading the refresh animation.
	 */
	private Context context = PreferitiActivity.this;
    private String logged_as;
    private Boolean logged = false;
    private RelativeLayout back;
    public Typeface font;
    public TextView titolo_esperienza;
	private ListView list;
	private ArrayList<PrefRowModel> ListaPref;
	private PreferitiAdapter adapter;
	/**
	 * Raw reply text, written by the background task and read in onPostExecute. It stays null
	 * until a request succeeds, and onPostExecute treats null as "no favourites".
	 */
	private String content;
    private ProgressDialog progressDialog;
  	private ImageView back_arrow;
  	public TextView no_pref;
  	/**
  	 * Name of the screen to return to. onCreate gives it a value on every path, "Home" by default,
  	 * so onBackPressed always has a string to compare.
  	 */
  	private String View_prec;
  	/**
  	 * Index of the row to scroll to after a load. It arrives as an extra and is overwritten when a
  	 * row is tapped.
  	 */
  	private int posizione;
 	private String id_utente;
 	public TextView titolo_testata;
 	public TextView prezzo;
 	public TextView simbolo_euro;
 	private ImageView refresh_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// On tablets the screen is locked to portrait. getView also picks the tablet row layout
		// from the same flag.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) 
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_preferiti);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The login_come extra read here is replaced a few lines below by the saved logged_as
		// setting, so the setting wins.
		if(extras !=null)
		{	
	        logged = extras.getBoolean("flag_log");
	        View_prec = extras.getString("view_prec");
	        posizione = extras.getInt("posizione");
	        logged_as = extras.getString("login_come");
	        if (View_prec==null){
	        	View_prec = "Home";
	        }
		}else
			View_prec = "Home";
		// Legge i dati salvati sull'utente
	   	  logged_as = HomeActivity.settings.getString("logged_as", null);
	   	  id_utente = HomeActivity.settings.getString("id_utente", null);
		
		list = (ListView) findViewById(R.id.lista_preferiti);
	    back_arrow = (ImageView) findViewById(R.id.back_arrow);
	    // Clears any gray tint left on the arrow by ListenerTastoBack.
	    back_arrow.getBackground().setColorFilter(null);
	    refresh_button = (ImageView) findViewById(R.id.refresh_button);
	    back = (RelativeLayout) findViewById(R.id.back);
	    titolo_testata = (TextView) findViewById(R.id.titolo_testata);
	    no_pref = (TextView) findViewById(R.id.no_pref);
	    
	    font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

	     /* Controllo connessione di rete */	     
	     if (checkInternetConnection()) 
	     {
		     // A load starts only when a network is up. Otherwise the list is hidden and the
		     // refresh button is shown, so the user can retry.
		     new OttieniPreferiti().execute();
		     refresh_button.setVisibility(View.GONE);
		     list.setVisibility(View.VISIBLE);
	    }else
	    {		    	
		  	Toast.makeText(this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
		  	refresh_button.setVisibility(View.VISIBLE);
		  	list.setVisibility(View.GONE);
	    }   
	      // These run after the views are found, because each uses fields assigned above.
	      SetFont();
	      ListenerRefresh();
	      ListenerTastoBack();
	}

	public void ListenerRefresh() 
	{
		refresh_button.setOnClickListener(new View.OnClickListener() {
			 
			  @Override
			  public void onClick(View view) {		
				  // The same connectivity check as onCreate. On success a new task is started, so
				  // each tap issues a fresh request and rebuilds the adapter.
				  if (checkInternetConnection()) 
				     {
						new OttieniPreferiti().execute();
						refresh_button.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
				    }else
				    {		  	
				    	// With no connection the button spins and stays visible while the list
				    	// stays hidden.
				    	refresh_button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
				    	
				    	runOnUiThread(new Runnable(){
							public void run() {
							Toast.makeText(PreferitiActivity.this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
							}
					  	});
						refresh_button.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
				    }
			  }
		});
	}
	
	public void SetFont()
	{
		titolo_testata.setTypeface(font);
		no_pref.setTypeface(font);
	}

	@Override
	public void onBackPressed() {
	   	// View_prec is either "DatiPersonali" or is treated like "Home". Both branches pass on the
	   	// login flag and name, then finish this activity.
	   	if (View_prec.equals("DatiPersonali")){
	        Intent i = new Intent(getApplicationContext(),DatiPersonaliActivity.class);
	        i.putExtra("flag_log", logged);
	        i.putExtra ("login_come", logged_as);
			startActivityForResult(i, 200);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
	   	}else{
	        Intent i = new Intent(getApplicationContext(),HomeActivity.class);
			i.putExtra("flag_log", logged);
			i.putExtra ("login_come", logged_as);
			startActivityForResult(i, 200);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
	   	}
		
		// Clears the arrow's tint 150 ms later on the UI thread, undoing the gray set when the
		// arrow was tapped.
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
		        	runOnUiThread(new Runnable(){
						public void run() {
			     	   	back_arrow.getBackground().setColorFilter(null);
						}
				  	});
	         } 
	    }, 150); 
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		switch (key) {
		// The back key is consumed here and sent to onBackPressed, so it follows the same
		// navigation as the arrow.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}

		return super.onKeyDown(key, event);
	}

	public void ListenerTastoBack() {

			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The arrow is tinted gray by multiplying with the color before navigating;
					// onBackPressed later clears the tint.
					back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
			     	PreferitiActivity.this.onBackPressed();
				}
			});
	}
	
	private boolean checkInternetConnection() {	     
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Online only if an active network exists and reports itself both available and connected.
	    return (cm.getActiveNetworkInfo() != null
	         && cm.getActiveNetworkInfo().isAvailable()
	         && cm.getActiveNetworkInfo().isConnected());
	   }
			
	/**
	 * Fetches the favourites off the UI thread. The reply is handed to onPostExecute only through
	 * the content field.
	 */
	public class OttieniPreferiti extends AsyncTask<Void, Void, Boolean>
    {
		
		@Override
		protected void onPreExecute()
		{}
		
   	 	@Override
   	 	protected Boolean doInBackground(Void... params) 
    	{   		
   	 		// The progress dialog is created on the UI thread and dismissed in onPostExecute.
   	 		runOnUiThread(new Runnable(){
				public void run() {
						progressDialog = ProgressDialog.show(PreferitiActivity.this, "Attendi", "Caricamento in corso...", true);
				}
		  	});
	        
   	 		// Si connette al server per ricevere i preferiti dell'utente
   	 		try{
				// Sets a thread policy that permits all operations for the thread running this
				// request.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
				StrictMode.setThreadPolicy(policy); 
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost("https://www.server.example/programma/app/preferiti2.php"); 
					// Form-encoded POST body with the user id and a key field.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("id_utente",id_utente));
					nameValuePairs.add(new BasicNameValuePair("chiave","YOUR_API_KEY"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			         
			    // The whole response body becomes one string.
			    String results = EntityUtils.toString(entity);
			    Log.d("AAAAresults", "=" + results);
			    content = "";
			    content = results;
	        }catch(UnsupportedEncodingException e){
	        	e.printStackTrace();
	        } catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}   
   	 		// Always returns true, even after an exception; in that case content keeps its earlier
   	 		// value.
   	 		return true;  
    	}
   	 		
        @Override
        protected void onPostExecute(Boolean success)
        {  
        	progressDialog.dismiss();
        	Log.d("AAAACONTENT", "=" + content);
        	// A reply with no "##" separator counts as an empty list.
        	if (content == null || !content.contains("##"))
        	{
        		no_pref.setVisibility(View.VISIBLE);
        		list.setVisibility(View.GONE);
        	}else
        	{
        		no_pref.setVisibility(View.GONE);
        		list.setVisibility(View.VISIBLE);
        	    // Records are separated by "##". For example, "A$B$3$10$15$f.jpg$7$1$2$9##" yields
        	    // one record, and the empty text after the last "##" is dropped by split.
        	    String[] offerte = content.split("##");
        	    ListaPref = null;
        	    ListaPref = new ArrayList<PrefRowModel>();

        		 for(int i=0; i< offerte.length;i++){
        		    // Segments of 13 characters or fewer are skipped.
        		    if (offerte[i]!=null && offerte[i].length()>13)
        		    {
        			    // '$' is escaped because split takes a regex. split also drops trailing
        			    // empty fields, so a record whose last fields are empty comes out shorter.
        			    String[] ele=offerte[i].split("\\$");			    
        			    // Records with fewer than 10 fields are skipped; any fields beyond the
        			    // tenth are ignored.
        			    if (ele.length < 10)
        			    	continue;
					   	PrefRowModel RigaPref = new PrefRowModel();
					   	RigaPref.setTitolo(ele[0]);
					   	RigaPref.setSottotitolo(ele[1]);
					   	RigaPref.setStelle(ele[2]);
					   	RigaPref.setPrezzoFin(ele[3]);
					   	RigaPref.setPrezzoIniziale(ele[4]);
					   	RigaPref.setFoto(ele[5]);
					   	RigaPref.setIdAzienda(ele[6]);
					   	RigaPref.setPreferiti(ele[7]);
					   	RigaPref.setNumOfferte(ele[8]);
					   	RigaPref.setOfferte(ele[9]);
					   	ListaPref.add(RigaPref);
        		    }
        		   }
        		// A new adapter replaces the old one on every load.
        		adapter=new PreferitiAdapter(PreferitiActivity.this,ListaPref);
        		list.setAdapter(adapter);
        		Log.d("AAAA POSIZIONETORNAHOME", String.valueOf(posizione));
        		// Scrolls to the row saved in posizione; it is 0 when no extra was given.
        		list.setSelection(posizione);
        	}
   		
        }

    }
	
	public class PreferitiAdapter extends BaseAdapter {

		/**
		 * Rows are read by index and cast to PrefRowModel.
		 */
		private ArrayList data;
		private LayoutInflater inflater=null;
		private PrefRowModel tempValues;
		
		public PreferitiAdapter(PreferitiActivity preferitiActivity, ArrayList d) {
			data=d;
			inflater = (LayoutInflater)preferitiActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model; onItemClick reads ListaPref directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 // A new row view is inflated on every call and convertView is not used. Each row
			 // therefore starts from the layout's defaults, including its star images.
			 Holder holder=new Holder();
			 View vi;
		     boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		 	 if (tabletSize) {
				 vi = inflater.inflate(R.layout.riga_preferiti_tablet, null);
		 	 }else
		 		 vi = inflater.inflate(R.layout.riga_preferiti, null);
		         
		      holder.background_row=(LinearLayout)vi.findViewById(R.id.riga_pref_cont);
		      holder.titolo=(TextView)vi.findViewById(R.id.titolo_esperienza); 
		      holder.sottotitolo=(TextView)vi.findViewById(R.id.descrizione); 
		      holder.prezzo=(TextView)vi.findViewById(R.id.prezzo); 
		      // simbolo_euro is an activity field, so after each call it points at the last row
		      // built.
		      simbolo_euro=(TextView)vi.findViewById(R.id.euro_simbolo); 
		      holder.stella1= (ImageView)vi.findViewById(R.id.stella1); 
		      holder.stella2= (ImageView)vi.findViewById(R.id.stella2); 
		      holder.stella3= (ImageView)vi.findViewById(R.id.stella3); 
		      holder.stella4= (ImageView)vi.findViewById(R.id.stella4); 
		      holder.stella5= (ImageView)vi.findViewById(R.id.stella5); 
		      holder.immagine=(ImageView)vi.findViewById(R.id.immagine_esperienza);
		      simbolo_euro.setTypeface(font);
		      holder.prezzo.setTypeface(font);
		      holder.titolo.setTypeface(font);
	
		     tempValues=null;
		     tempValues = (PrefRowModel) data.get(position);
		     // Titles longer than 20 characters are cut to 17 plus "...", so the shown text stays
		     // 20 characters; a 30-character title shows its first 17.
		     if (tempValues.getTitolo().length()>20){
		    	 Log.d("AAAALunghezza Titolo= ", String.valueOf(tempValues.getTitolo().length()));
		    	 String tempString = "";
		    	 for (int i=0;i<17;i++){
		    		 tempString = tempString + tempValues.getTitolo().charAt(i);	
		    	 }
		    	 tempString = tempString+"...";
		    	 Log.d("AAAATEMPSTRING= ", tempString);
		    	 holder.titolo.setText(tempString);
		     }
		     if (tempValues.getTitolo().length()<=20){
		    	 	Log.d("AAAATAG ", "Entro");
		    		holder.titolo.setText(tempValues.getTitolo());
		     }
		     
		     // Subtitles use the same scheme: more than 25 characters become the first 22 plus
		     // "...".
		     if (tempValues.getSottotitolo().length()>25){
		    	 Log.d("AAAALunghezza Titolo= ", String.valueOf(tempValues.getTitolo().length()));
		    	 String tempString = "";
		    	 for (int i=0;i<22;i++){
		    		 tempString = tempString + tempValues.getSottotitolo().charAt(i);	
		    	 }
		    	 tempString = tempString+"...";
		    	 Log.d("AAAATEMPSTRING= ", tempString);
		    	 holder.sottotitolo.setText(tempString);
		     }
		     if (tempValues.getSottotitolo().length()<=25){
		    	 	Log.d("AAAATAG ", "Entro");
		    		holder.sottotitolo.setText(tempValues.getSottotitolo());
		     }
		     
				// Foto may hold a comma-separated list of file names; only the first is loaded
				// into the row image.
				String[] foto_azienda = tempValues.getFoto().split(",");	
		        Picasso.with(PreferitiActivity.this.context).load("http://www.server.example/images/foto_aziende/"+foto_azienda[0]).into(holder.immagine);

				holder.prezzo.setText(tempValues.getPrezzoFin());

			  // Only the exact strings "1" to "5" fill stars, each filling that many from the
			  // left. Any other value fills none.
			  if (tempValues.getStelle().equals("1"))
			  {
				  holder.stella1.setBackgroundResource(R.drawable.star_full);
			 }
			  if (tempValues.getStelle().equals("2"))
			  {
				  holder.stella1.setBackgroundResource(R.drawable.star_full);
				  holder.stella2.setBackgroundResource(R.drawable.star_full);			  
			  }
			  if (tempValues.getStelle().equals("3"))
			  {
				  holder.stella1.setBackgroundResource(R.drawable.star_full);
				  holder.stella2.setBackgroundResource(R.drawable.star_full);
				  holder.stella3.setBackgroundResource(R.drawable.star_full);
			  }
			  if (tempValues.getStelle().equals("4"))
			  {
				  holder.stella1.setBackgroundResource(R.drawable.star_full);
				  holder.stella2.setBackgroundResource(R.drawable.star_full);
				  holder.stella3.setBackgroundResource(R.drawable.star_full);
				  holder.stella4.setBackgroundResource(R.drawable.star_full);				 
			 }
			  if (tempValues.getStelle().equals("5"))
			  {
				  holder.stella1.setBackgroundResource(R.drawable.star_full);
				  holder.stella2.setBackgroundResource(R.drawable.star_full);
				  holder.stella3.setBackgroundResource(R.drawable.star_full);
				  holder.stella4.setBackgroundResource(R.drawable.star_full);
				  holder.stella5.setBackgroundResource(R.drawable.star_full);
			  }
			  // Once any row is drawn, a null login name becomes "utente_ospite", so onItemClick
			  // never passes null.
			  if (logged_as==null)
				  logged_as = "utente_ospite";
	       
	  		// Each row gets its own listener holding its position.
	  		holder.background_row.setOnClickListener(new OnItemClickListener(position));
			
			return vi;
		}
		
		public class Holder  
	    {  
			public LinearLayout background_row;
	        public TextView titolo;
	        public TextView sottotitolo;  
	        public TextView prezzo;
	        public ImageView stella1;
	        public ImageView stella2;
	        public ImageView stella3;
	        public ImageView stella4;
	        public ImageView stella5;
	        public ImageView immagine;
	    }
		
		public void onItemClick(int mPosition)
		{
			// The tapped row's fields and its index are passed to the offer detail screen, marked
			// as coming from "Preferiti".
			PrefRowModel tempValues = (PrefRowModel) ListaPref.get(mPosition);
			String id_azienda_cliccata = tempValues.getIdAzienda();
			String preferiti_cliccata = tempValues.getPreferiti();
			String nome_az = tempValues.getTitolo();
			String via = tempValues.getSottotitolo();
			String offerte = tempValues.getOfferte();
			// The index is saved and sent on, so the position can come back as the "posizione"
			// extra.
			posizione = mPosition;
		    Intent i1= new Intent(getApplicationContext(), DettaglioOffertaActivity.class);
		    i1.putExtra("flag_log", logged);
		    i1.putExtra("login_come", logged_as);
		    i1.putExtra("id_azienda", id_azienda_cliccata);
		    i1.putExtra("preferiti", preferiti_cliccata);
		    i1.putExtra("posizione", posizione);
		    i1.putExtra("offerte", offerte);
		    i1.putExtra("view_prec", "Preferiti");
		    i1.putExtra("nome_azienda", nome_az);
		    i1.putExtra("via", via);
		    i1.putExtra("id_utente", id_utente);
			startActivityForResult(i1, 200);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// This activity finishes, so returning here means a fresh onCreate and a new load.
			finish();
		}
		
		/**
		 * Keeps the row position so the tap can be routed to onItemClick.
		 */
		private class OnItemClickListener  implements View.OnClickListener {           
	         private int mPosition;
	         
	         OnItemClickListener(int position){
	                 mPosition = position;
	         }
	         
	         @Override
	         public void onClick(View view) {

	        	 PreferitiAdapter.this.onItemClick(mPosition);
	         }   

	     } 
	}
}
