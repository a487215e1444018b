/*
 * Shows the list of scans for the logged-in company. On create it reads the navigation extras and
 * stored settings, checks connectivity, then runs OttieniScansionate. That task posts the company
 * id to the server, keeps the raw reply in content and, back on the UI thread, splits it into
 * ScanRowModel rows for ScansionatiAdapter. Without a connection the list is hidden and the
 * refresh icon is shown instead; tapping it repeats the same check and load. The header back
 * button and the hardware back key both go through onBackPressed, which opens the screen named by
 * the view_prec extra and finishes this one.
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

public class ScansionatiActivity extends Activity {



    private ProgressDialog progressDialog;

    public TextView titolo_esperienza;
    public TextView prezzo;
    public TextView simbolo_euro;
    public TextView numero_attivazioni;

    public TextView titolo_testata;

    public TextView no_scan;

    /**
     * logged and logged_as are handed on unchanged, as flag_log and login_come, to whichever
     * screen onBackPressed opens.
     */
    private Boolean logged=false;
    private String logged_as;

    private ArrayList<ScanRowModel> ListaScan;
    private ScansionatiAdapter adapter;

    private String id_utente;

    private Context context=this;

    /**
     * Name of the screen that opened this one. onBackPressed only checks for DatiPersonali; any
     * other value leads to HomeActivity.
     */
    private String View_prec;

     public Typeface font;

    private ListView list;

    private ImageView back_arrow;
    private RelativeLayout back;

    private ImageView refresh_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setto l'orientamento a portrait solo se viene caricato un tablet
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Tablets are locked to portrait; on phones the requested orientation is left as it is.
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_scansionati);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            View_prec= extras.getString("view_prec");
            logged_as= extras.getString("login_come");

            // View_prec falls back to Home both when the extra is absent and when there are no
            // extras at all, so onBackPressed can call equals on it.
            if(View_prec==null){
                View_prec="Home";
            }
        }else{
            View_prec="Home";
        }

        // The value stored in HomeActivity.settings replaces the login_come extra read above.
        // id_utente comes from the same settings and is later sent to the server as id_azienda.
        logged_as=HomeActivity.settings.getString("logged_as",null);
        id_utente = HomeActivity.settings.getString("id_utente",null);

        list = (ListView) findViewById(R.id.lista_scansionati);

        back_arrow= (ImageView)findViewById(R.id.back_arrow);
        // Clears any tint on the arrow's background; ListenerTastoBack darkens it on tap.
        back_arrow.getBackground().setColorFilter(null);

        refresh_button = (ImageView)findViewById(R.id.refresh_button);

        back=(RelativeLayout)findViewById(R.id.back);

        titolo_testata=(TextView)findViewById(R.id.titolo_testata);

        no_scan=(TextView)findViewById(R.id.no_scan);

        //carichiamo il font
        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");


        //controllo la presenza della connessione
        if(checkInternetConnection()){
            // The same check-and-load sequence runs again from the refresh button in
            // ListenerRefresh.
            new OttieniScansionate().execute();
            refresh_button.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);

        }else {
            Toast.makeText(ScansionatiActivity.this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
            refresh_button.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        SetFont();

        ListenerRefresh();

        ListenerTastoBack();

    }//fine oncreate

    public void ListenerRefresh(){
        refresh_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkInternetConnection()){
                    new OttieniScansionate().execute();
                    refresh_button.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }else {
                    // Without a connection the refresh icon plays the rotate animation and stays
                    // visible so the user can try again.
                    refresh_button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScansionatiActivity.this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
                        }
                    });

                    refresh_button.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            }
        });
    }


    public void SetFont(){
        titolo_testata.setTypeface(font);
        no_scan.setTypeface(font);
    }

    public void onBackPressed() {

        // Both branches pass flag_log and login_come on so the next screen keeps the login state,
        // then finish this activity.
        if(View_prec.equals("DatiPersonali")){
            Intent i = new Intent(getApplicationContext(),ProfiloAziendaActivity.class);

            i.putExtra("flag_log", logged);
            i.putExtra("login_come", logged_as);

            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else {

            Intent i = new Intent(getApplicationContext(), HomeActivity.class);

            i.putExtra("flag_log", logged);
            i.putExtra("login_come", logged_as);

            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }

         // Removes the grey tint added by ListenerTastoBack after 150 ms, so the pressed look
         // stays visible briefly.
         Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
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

        // The back key is consumed here and routed to onBackPressed; all other keys keep the
        // default handling.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void ListenerTastoBack(){
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Multiplies the arrow background by grey to show the press; onBackPressed clears
                // it again after a short delay.
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);

                onBackPressed();

            }
        });
    }


    /**
     * Reports a connection only when an active network exists and is both available and connected;
     * with no active network it returns false.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raw server reply, written by OttieniScansionate in the background and read in onPostExecute.
     * If the request throws, it keeps its previous value, so a failed first load leaves it null
     * and the empty message is shown.
     */
    private String content;

    /**
     * Loads the scan list in two steps: doInBackground performs the POST and stores the reply text
     * in content, then onPostExecute parses it and fills the list. Each load creates a new
     * instance because an AsyncTask can execute only once.
     */
    public class OttieniScansionate extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The dialog is posted to the UI thread before the request starts, so it is created
            // ahead of onPostExecute, which dismisses it.
            ScansionatiActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(ScansionatiActivity.this,
                            "Attendi", "Caricamento in corso..." ,true);
                }
            });


            try {

                String url="https://www.app-server.example/programma/app/scansionate.php";
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);


                Log.d("AAAA AZIENDA ", "" + id_utente);

                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>();

                // Form body: the stored user id under id_azienda plus a fixed key under chiave,
                // URL-encoded by UrlEncodedFormEntity.
                nameValuePairs.add(new BasicNameValuePair("id_azienda",id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave", "API_KEY_PLACEHOLDER"));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);

                //riempio la stringa result con la risposta ottenuta

                HttpEntity resEntity = response.getEntity();
                // The whole response body is read into one string; parsing waits for onPostExecute
                // on the UI thread.
                String result = EntityUtils.toString(resEntity);
                Log.d("AAAAresults","="+ result);

                content="";

                content=result;


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result is true even after an exception; onPostExecute ignores it and decides
            // from content alone.
            return true;


        }


        @Override
        protected void onPostExecute(final Boolean success) {

            progressDialog.dismiss();

            Log.d("AAAACONTENT","="+ content);

            // A reply with no ## separator is treated as having no scans, so the empty message
            // replaces the list.
            if(content == null || !(content.contains("##"))){

                no_scan.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

            }else {

                no_scan.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                String[] offerte;

                //split della risposta e vado a riempire ListaScan
                offerte = content.split("##");
                ListaScan=null;

                ListaScan = new ArrayList<>();

                // Records are separated by ## and fields by $, which is escaped because split
                // takes a regex. Pieces of 13 characters or fewer, and records with fewer than
                // five fields, are skipped. For 7$d$Titolo$0$a.jpg the fields are 7, d, Titolo, 0
                // and a.jpg: the first is unused, and the rest become the scan date, title,
                // activation bonus and photo list.
                for (int i=0; i<offerte.length; i++){

                    if(offerte[i]!=null){
                        if(offerte[i].length()>13){
                            String [] ele = offerte[i].split("\\$");

                            if (ele.length < 5) {
                                continue;
                            }

                            ScanRowModel RigaScan = new ScanRowModel();

                            RigaScan.setDataScan(ele[1]);
                            RigaScan.setTitolo(ele[2]);
                            RigaScan.setBonusAtt(ele[3]);
                            RigaScan.setFoto(ele[4]);


                            ListaScan.add(RigaScan);


                        }

                    }

                }//fine FOR

                // A new adapter replaces the old one on each load, so a refresh shows only the
                // latest reply.
                adapter = new ScansionatiAdapter(ScansionatiActivity.this, ListaScan);

                list.setAdapter(adapter);


            }


        }


    }


/**
 * Builds one row per ScanRowModel. As an inner class it uses the activity's font, context and
 * logged_as. getItem and getItemId both return the position.
 */
public class ScansionatiAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ScanRowModel tempValues;
    private ArrayList data;

    public ScansionatiAdapter(ScansionatiActivity scansionatiActivity, ArrayList d) {

        data = d;

        inflater = (LayoutInflater) scansionatiActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {

        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * convertView is ignored, so every call inflates a new row and makes a new Holder. A setting
     * such as the hidden bonus never carries over to another row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {


        Holder holder = new Holder();

        View vi;

        //scelgo il layout della riga in base al dispositivo
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        // The row layout follows the same isTablet resource that drives the activity's orientation
        // lock.
        if (tabletSize) {
            vi = inflater.inflate(R.layout.riga_scansionati_tablet, null);
        }else{
            vi = inflater.inflate(R.layout.riga_scansionati, null);
        }


        holder.background_row = (LinearLayout)vi.findViewById(R.id.riga_pref_cont);

        holder.titolo = (TextView)vi.findViewById(R.id.titolo_esperienza);
        holder.datascan = (TextView)vi.findViewById(R.id.descrizione);
        holder.bonus_att = (TextView)vi.findViewById(R.id.bonus_att);
        holder.immagine= (ImageView)vi.findViewById(R.id.immagine_esperienza);

        //setto i font
        holder.titolo.setTypeface(font);
        holder.bonus_att.setTypeface(font);



        //Settiamo i dati
        tempValues = null;
        // Titles of 20 characters or more are cut to their first 16 plus ..., so a 25-character
        // title shows as 19 characters; shorter titles are shown whole.
        tempValues = (ScanRowModel) data.get(position);

        //Titolo
        if (tempValues.getTitolo().length()>=20){

            Log.d("AAAALunghezza Titolo= ", String.valueOf(tempValues.getTitolo().length()));

            String tempString="";
            for (int i=0; i<16; i++){
                tempString = tempString + tempValues.getTitolo().charAt(i);
            }

            tempString=tempString + "...";
            Log.d("AAAATEMPSTRING= ",tempString);

            holder.titolo.setText(tempString);
        }

        if(tempValues.getTitolo().length()<20){
            Log.d("AAAATAG ","Entro");

            holder.titolo.setText(tempValues.getTitolo());
        }


        holder.datascan.setText(tempValues.getDataScan());


        //se ci sono più di una foto, ne prendo solo una
        String [] foto_azienda = tempValues.getFoto().split(",");

        //carico l'immagine
        if (foto_azienda.length > 0) {
            // Only the first comma-separated photo name is used: it is appended to the image
            // folder address and loaded by Picasso into the row's ImageView.
            Picasso
                    .with(context)
                    .load("http://www.app-server.example/images/foto_aziende/"+foto_azienda[0])
                    .into(holder.immagine);
        }

        // A bonus of exactly 0 hides the badge but keeps its space in the layout, since it becomes
        // INVISIBLE rather than GONE.
        if (tempValues.getBonusAtt().equals("0")){
            holder.bonus_att.setVisibility(View.INVISIBLE);
        }

        // Sets the activity's logged_as to utente_ospite when no login name is stored; the row
        // content does not depend on it.
        if(logged_as == null){
            logged_as= "utente_ospite";
        }



        return vi;
    }


    /**
     * Holds the row's views found after inflation. A new one is made for every row and it is not
     * stored on the view as a tag.
     */
    public class Holder {

        public LinearLayout background_row;
        public TextView titolo;
        public TextView datascan;
        public TextView bonus_att;
        public ImageView immagine;


    }


}//fine ScansionatiAdapter



}//fine Activity
