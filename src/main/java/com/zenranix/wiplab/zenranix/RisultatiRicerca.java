/*
 * Shows the results of a search sent to a web backend and lets the user open one of them. onCreate
 * reads the search criteria from the launching intent and stored settings, then starts
 * InviaDatiRicerca. That task reads a location fix before running, posts the criteria and
 * coordinates as a form in the background, and parses the reply into ListaOfferte once it
 * finishes. RisultatiRicercaAdapter draws each entry, and a tap opens the detail screen with the
 * criteria and list position, so a later launch carrying "posizione" scrolls back to it. Both back
 * paths return to the search screen.
 */
package com.zenranix.wiplab.zenranix;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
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

public class RisultatiRicerca extends FragmentActivity implements LocationListener, GoogleMap.OnInfoWindowClickListener {
    /**
     * Kept so the row adapter can hand Picasso a context when loading images.
     */
    private Context context = this;
    private ProgressDialog progressDialog;
    private ListView list;
    /**
     * Filled only in onPostExecute. The adapter is given this same list, and onItemClick indexes
     * it with adapter positions, so the two stay aligned.
     */
    private ArrayList<SearchResultModel> ListaOfferte = new ArrayList<SearchResultModel>();
    /**
     * Raw reply body from the backend. It stays null when the request throws, and onPostExecute
     * then shows the no-result view.
     */
    public String content;
    private RisultatiRicercaAdapter adapter;
    /**
     * Read from the "flag_log" extra and passed unchanged to the search and detail screens.
     */
    private Boolean logged=false;
    private TextView prezzo;
    private TextView euro_symbol;
    private ImageView back_arrow;
    private RelativeLayout back;
    private TextView titolo_scrollbar;
    private Typeface font;
    private TextView titolo_testata;
    private TextView no_result;
    /**
     * Screen width in pixels, used in getView to size every row image.
     */
    private int width;
    /**
     * List index to scroll to after loading. It comes from the "posizione" extra (0 if absent),
     * and onItemClick overwrites it with the tapped row before forwarding it.
     */
    private int posizione=0;

    /**
     * Coordinates sent with the search as text. They stay "0" when no location could be read.
     */
    public String LAT="0";
    public String LON="0";

    /**
     * Replaced in onCreate by the stored setting, and set to "utente_ospite" in getView when that
     * setting is null.
     */
    public String logged_as;
    /**
     * Search criteria, forwarded to the backend and to the detail screen. An extras bundle without
     * these keys replaces the empty defaults with null.
     */
    public String parola_chiave = "";
    public String id_categoria ="";
    public String dove ="";
    public String id_utente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to portrait; phones keep whatever orientation the manifest gives
        // them.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            //DEVICE È TABLET, BLOCCO SOLO VERTICALE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_risultati_ricerca);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, every criterion keeps its field default.
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            logged_as = extras.getString("login_come");
            parola_chiave = extras.getString("parola_chiave");
            id_categoria = extras.getString("id_categoria");
            dove = extras.getString("dove");
            posizione = extras.getInt("posizione");
        }
        // The stored value wins over the "login_come" extra read just above.
        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears any tint left on the arrow by an earlier press.
        back_arrow.getBackground().setColorFilter(null);
        back = (RelativeLayout) findViewById(R.id.back);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        no_result =(TextView)findViewById(R.id.no_result);
        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        list=(ListView)findViewById(R.id.lista_risultati_ricerca);
        // AsyncTask.execute runs onPreExecute on this thread at once, so the location lookup
        // happens inside onCreate before the request starts.
        new InviaDatiRicerca().execute();
        ListenerTastoBack();
        // The font must already be loaded, as done above, before this call.
        SetFont();

    }

    public void SetFont(){
        titolo_testata.setTypeface(font);
        no_result.setTypeface(font);
    }

    @Override
    public void onBackPressed() {
        Intent i1 = new Intent(getApplicationContext(), RicercaActivity.class);
        i1.putExtra("flag_log",logged);
        i1.putExtra("login_come",logged_as);
        startActivityForResult(i1, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        back_arrow.getBackground().setColorFilter(null);
                    }
                });
            }
        }, 150);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tap on the header back area darkens the arrow with a MULTIPLY filter using #626262, then
     * leaves through onBackPressed.
     */
    public void ListenerTastoBack(){
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates asked for in getLocation() end with the screen
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Updates requested in getLocation arrive here and are ignored. Only the last known location
     * read there is used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Set from getLocation in onPreExecute. getLocation itself works on a local of the same name.
     */
    private Location location;
    /**
     * Kept so onDestroy can remove the update registration. It stays null if getLocation never got
     * this far.
     */
    private LocationManager locationManager;

    /**
     * Asks for permissions when neither location permission is held. The request dialog is
     * asynchronous, so the method goes on at once. If a provider call throws, the catch logs it
     * and null is returned.
     */
    public Location getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        Location location = null;
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Registrations ask for updates at most every 200 ms and every 100 metres.
            long MIN_TIME_BW_UPDATES = 200;
            float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
            // With both providers off, nothing is registered and null is returned.
            if (!isGPSEnabled && !isNetworkEnabled) {

            } else {
                // The network provider is tried first. GPS is used only if the network gave no
                // cached fix, so a phone with network on and a cached fix never registers for GPS.
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();

                        }
                    }
                }

                if (isGPSEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Search request, in three steps: location on the UI thread, HTTP post in the background, then
     * parsing and list binding on the UI thread. The Boolean result is always true and is not
     * read.
     */
    public class InviaDatiRicerca extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            location = getLocation();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Doubles become their Java text form, for example 45.5 becomes "45.5".
                LAT=String.valueOf(latitude);
                LON=String.valueOf(longitude);
            } else {
                LAT="0";
                LON="0";
            }
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // The dialog is created on the UI thread, since this method runs off it. onPostExecute
            // dismisses it.
            RisultatiRicerca.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(RisultatiRicerca.this, "Attendi", "Caricamento in corso...", true);
                }
            });
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient hc=null;
                HttpPost hp=null;
                HttpResponse response=null;
                HttpEntity entity=null;
                hc=new DefaultHttpClient();
                hp=new HttpPost("https://www.app-backend.example/programma/app/ricerca.php?");
                // Form field names the backend receives. The category travels as "categoria", and
                // a null criterion goes in as a null value.
                List<NameValuePair> dati = new ArrayList<NameValuePair>();
                dati.add(new BasicNameValuePair("id_utente", id_utente));
                dati.add(new BasicNameValuePair("parola_chiave", parola_chiave));
                dati.add(new BasicNameValuePair("categoria", id_categoria));
                dati.add(new BasicNameValuePair("dove", dove));
                dati.add(new BasicNameValuePair("lat", LAT));
                dati.add(new BasicNameValuePair("lon", LON));
                dati.add(new BasicNameValuePair("chiave", "API_KEY_PLACEHOLDER"));
                UrlEncodedFormEntity encodedForm = new UrlEncodedFormEntity(dati);
                hp.setEntity(encodedForm);
                response = hc.execute(hp);
                entity = response.getEntity();
                // The whole body is read as text. Any of the exceptions below leaves content
                // unchanged, and the task still returns true.
                content = EntityUtils.toString(entity);
                Log.d("AAAA RISULTATO", content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Runs on the UI thread after the request, whether it succeeded or not.
         */
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // A reply without any "##" counts as empty, so a body holding a single row and no
            // separator also shows the no-result view.
            if (content == null || !content.contains("##")) {
                no_result.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
            else {
                // Rows are separated by "##" and fields by "$". For example, "12$Name$Via
                // Roma$45.1$9.2$3.4$a.jpg$4$1$20$2$15" gives 12 fields, and every setter below is
                // called.
                String[] dati_home = content.split("##");
                for (int i = 0; i < dati_home.length; i++) {
                    // Fragments of 13 characters or fewer are skipped as too short to be a row.
                    if (dati_home[i] != null && dati_home[i].length() > 13) {
                        // split takes a regular expression, so the dollar sign is escaped to match
                        // literally.
                        String[] ele = dati_home[i].split("\\$");
                        // A row without its nine first fields is no result
                        if (ele.length < 9) continue;
                        // A row is added only if every field read from it is non-null.
                        boolean valido = true;
                        SearchResultModel RigaHome = new SearchResultModel();
                        if (ele[0] != null) {
                            RigaHome.setIdAzienda(ele[0]);
                        } else {
                            valido = false;
                        }
                        if (ele[1] != null) {
                            RigaHome.setNomeAtt(ele[1]);
                        } else {
                            valido = false;
                        }
                        if (ele[2] != null) {
                            RigaHome.setIndirizzo(ele[2]);
                        } else {
                            valido = false;
                        }
                        if (ele[3] != null) {
                            RigaHome.setLat(ele[3]);
                        } else {
                            valido = false;
                        }
                        if (ele[4] != null) {
                            RigaHome.setLon(ele[4]);
                        } else {
                            valido = false;
                        }
                        if (ele[5] != null) {
                            RigaHome.setDistanza(ele[5]);
                        } else {
                            valido = false;
                        }
                        if (ele[6] != null) {
                            RigaHome.setFoto(ele[6]);
                        } else {
                            valido = false;
                        }
                        if (ele[7] != null) {
                            RigaHome.setStelle(ele[7]);
                        } else {
                            valido = false;
                        }
                        if (ele[8] != null) {
                            RigaHome.setPreferiti(ele[8]);
                        } else {
                            valido = false;
                        }
                        // Price, offers and downloads come as a group of three
                        if (ele.length > 11) {
                            if (ele[9] != null) {
                                RigaHome.setPrezzo(ele[9]);
                            } else {
                                valido = false;
                            }
                            if (ele[10] != null) {
                                RigaHome.setOfferte(ele[10]);
                            } else {
                                valido = false;
                            }
                            if (ele[11] != null) {
                                RigaHome.setDownload(ele[11]);
                            } else {
                                valido = false;
                            }
                        }
                        if (valido) ListaOfferte.add(RigaHome);
                    }
                }
                // Built once, after all rows are parsed. It shares ListaOfferte rather than
                // copying it.
                adapter = new RisultatiRicercaAdapter(RisultatiRicerca.this, ListaOfferte);
                list.setAdapter(adapter);
                Log.d( "AAAA POSIZIONE", String.valueOf(posizione));
                // Restores the scroll position passed in by the launching intent. The default 0
                // shows the top.
                list.setSelection(posizione);
            }
        }
    }

    /**
     * Binds ListaOfferte entries to row views. Each getView call inflates a new row instead of
     * reusing convertView. A tap is routed through OnItemClickListener to onItemClick.
     */
    public class RisultatiRicercaAdapter extends BaseAdapter {
        private ArrayList data;
        private LayoutInflater inflater=null;
        private SearchResultModel tempValues;

        public RisultatiRicercaAdapter(RisultatiRicerca risultatiRicerca, ArrayList d)  {
            data = d;
            inflater = (LayoutInflater)risultatiRicerca.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position, not the model. onItemClick reads ListaOfferte directly instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            final Holder holder;
            holder= new Holder();
            // Tablets get their own row layout.
            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
            if(tabletSize) {
                vi = inflater.inflate(R.layout.riga_home_tablet, null);
            }
            else{
                vi = inflater.inflate(R.layout.riga_home, null);
            }
            holder.background_row = (LinearLayout) vi.findViewById(R.id.riga_home_cont);
            holder.cont_prezzo = (LinearLayout) vi.findViewById(R.id.cont_prezzo);
            holder.titolo = (TextView) vi.findViewById(R.id.nome_esperienza);
            holder.sottotitolo = (TextView) vi.findViewById(R.id.provincia_esperienza);
            holder.prezzo = (TextView) vi.findViewById(R.id.price);
            // Stored in the activity field and overwritten for each row. It is only used here to
            // set the font.
            euro_symbol=(TextView) vi.findViewById(R.id.euro_sym);
            holder.consigliato=(ImageView) vi.findViewById(R.id.consigliato);
            holder.download = (TextView) vi.findViewById(R.id.attivazioni);
            holder.stella1 = (ImageView) vi.findViewById(R.id.stella1);
            holder.stella2 = (ImageView) vi.findViewById(R.id.stella2);
            holder.stella3 = (ImageView) vi.findViewById(R.id.stella3);
            holder.stella4 = (ImageView) vi.findViewById(R.id.stella4);
            holder.stella5 = (ImageView) vi.findViewById(R.id.stella5);
            holder.immagine=(ImageView) vi.findViewById(R.id.copertina_esperienza);
            euro_symbol.setTypeface(font);
            holder.prezzo.setTypeface(font);
            holder.titolo.setTypeface(font);
            holder.immagine.requestLayout();
            // The image fills the screen width at a width/1.35 height, so 1080 px wide gives 800
            // px high.
            holder.immagine.getLayoutParams().width = width;
            holder.immagine.getLayoutParams().height = (int) (width/1.35f);
            tempValues=null;
            tempValues=(SearchResultModel)data.get(position);

            // Names over 23 characters are cut to their first 20 plus "...", which is 23 in all. A
            // 30-character name shows 20 characters and the dots.
            if(tempValues.getNomeAtt().length()>23){
                Log.d("AAAALunghezza Titolo= ",String.valueOf(tempValues.getNomeAtt().length()));
                String tempString = "";
                for(int i=0; i<20;i++){
                    tempString=tempString+tempValues.getNomeAtt().charAt(i);
                }
                tempString=tempString+"...";
                Log.d("AAAATEMPSTRING= ",tempString);
                holder.titolo.setText(tempString);
            }
            // Exclusive with the branch above, so exactly one of the two sets the title.
            if(tempValues.getNomeAtt().length()<=23){
                Log.d("AAAATAG ", "Entro");
                holder.titolo.setText(tempValues.getNomeAtt());
            }
            holder.consigliato.setVisibility(View.GONE);

            // Addresses over 28 characters keep 25 plus "...", which is 28 in all.
            if(tempValues.getIndirizzo().length()>28){
                String tempString = "";
                for(int i=0; i<25;i++){
                    tempString=tempString+tempValues.getIndirizzo().charAt(i);
                }
                tempString=tempString+"...";
                holder.sottotitolo.setText(tempString);
            }
            if(tempValues.getIndirizzo().length()<=28){
                holder.sottotitolo.setText(tempValues.getIndirizzo());
            }

            // The photo field is a file name appended to the image path. Picasso loads it
            // asynchronously into the view.
            Picasso.with(context).load("http://www.app-backend.example/images/foto_aziende/"+tempValues.getFoto()).into(holder.immagine);
            holder.prezzo.setText(tempValues.getPrezzo());

            // A value from "1" to "5" fills that many stars from the left. Any other text, such as
            // "0" or "3.5", leaves the stars as the layout draws them.
            if(tempValues.getStelle().equals("1")){
                holder.stella1.setBackgroundResource(R.drawable.star_full);
            }
            if(tempValues.getStelle().equals("2")){
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
            }
            if(tempValues.getStelle().equals("3")){
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
                holder.stella3.setBackgroundResource(R.drawable.star_full);
            }
            if(tempValues.getStelle().equals("4")){
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
                holder.stella3.setBackgroundResource(R.drawable.star_full);
                holder.stella4.setBackgroundResource(R.drawable.star_full);
            }
            if(tempValues.getStelle().equals("5")){
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
                holder.stella3.setBackgroundResource(R.drawable.star_full);
                holder.stella4.setBackgroundResource(R.drawable.star_full);
                holder.stella5.setBackgroundResource(R.drawable.star_full);
            }
            holder.download.setText(tempValues.getDownload());
            // A null login state, which comes from the stored setting, is replaced before a tap
            // forwards it.
            if (logged_as == null) logged_as = "utente_ospite";
            // The listener is set on the row container and carries the row's position.
            holder.background_row.setOnClickListener(new OnItemClickListener(position));
            return vi;
        }

        /**
         * Views of one row, looked up fresh on each getView call and not kept as a tag.
         */
        public class Holder {
            public ImageView consigliato;
            public LinearLayout cont_prezzo;
            public LinearLayout background_row;
            public TextView titolo;
            public TextView sottotitolo;
            public TextView prezzo;
            public TextView download;
            public ImageView stella1;
            public ImageView stella2;
            public ImageView stella3;
            public ImageView stella4;
            public ImageView stella5;
            public ImageView immagine;
        }

        /**
         * Remembers the position at bind time, so each row opens its own entry.
         */
        private class OnItemClickListener implements View.OnClickListener{
            private int mPosition;

            OnItemClickListener(int position){
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {
                onItemClick(mPosition);
            }
        }

        /**
         * Takes the entry at the tapped position, records that position, and sends the search
         * criteria and the entry's company data to the detail screen. This screen finishes, so a
         * later launch runs the search again and scrolls to "posizione".
         */
        public void onItemClick(int mPosition) {
            SearchResultModel tempValues2 = (SearchResultModel) ListaOfferte.get(mPosition);
            String id_azienda_cliccata = tempValues2.getIdAzienda();
            String preferiti_cliccata = tempValues2.getPreferiti();
            String nome_az = tempValues2.getNomeAtt();
            String via = tempValues2.getIndirizzo();
            String offerte = tempValues2.getOfferte();
            posizione=mPosition;
            Intent i1 = new Intent(getApplicationContext(), DettaglioOffertaActivity.class);
            i1.putExtra("flag_log", logged);
            i1.putExtra("login_come", logged_as);
            // Marks this screen as the caller.
            i1.putExtra("view_prec", "RisultatiRicerca");
            i1.putExtra("parola_chiave", parola_chiave);
            i1.putExtra("id_categoria", id_categoria);
            i1.putExtra("dove", dove);
            i1.putExtra("posizione", posizione);
            i1.putExtra("id_azienda", id_azienda_cliccata);
            i1.putExtra("preferiti", preferiti_cliccata);
            i1.putExtra("offerte", offerte);
            i1.putExtra("nome_azienda", nome_az);
            i1.putExtra("via", via);
            i1.putExtra("id_utente", id_utente);
            startActivityForResult(i1, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }
}
