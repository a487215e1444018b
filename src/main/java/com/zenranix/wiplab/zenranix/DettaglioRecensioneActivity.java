/*
 * Shows the detail of one review and lets the signed-in user like or unlike it. onCreate reads the
 * review, company and search context from the intent extras, then takes the login type and user id
 * from HomeActivity's shared settings. It fills the title, text and stars, loads the reviewer
 * photo and the review image with Picasso while bypassing both caches, and hides the vote buttons
 * when the reviewer is the current user. A vote click stores the choice in two fields and starts a
 * LikeUnlike task, which POSTs it and shows a dialog chosen by the server's reply. Back, by key or
 * by the header button, rebuilds the intent for the previous screen from the extras this activity
 * received, then finishes it.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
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

import pl.droidsonroids.gif.GifImageView;

public class DettaglioRecensioneActivity extends Activity {
    /**
     * like_txt and unlike_txt are written by the vote click listeners on the UI thread and read by
     * LikeUnlike.doInBackground; content is written by doInBackground and read by onPostExecute.
     */
    public String recensione,stelleRec ,like_txt, unlike_txt,logged_as, content,id_utente, View_prec1,View_prec2,foto,offerte, nomeRec;
    private String id_recens,id_recensore,id_azienda,preferiti,via,parola_chiave,id_categoria,dove,nome_azienda,titoli_offerte;
    /**
     * Both positions are never used for display; they are only passed back in onBackPressed so the
     * previous list can restore its place.
     */
    private int posizione_ric, posizione_rec;
    public Boolean logged;
    private ImageView foto_recensore,immagine_rec,logo_rec, back_arrow, like, unlike;
    private ImageView stella1,stella2,stella3,stella4,stella5;
    private TextView testo_recensione,titolo_testata;
    private GifImageView loading_anim;
    private RelativeLayout back;
    /**
     * Kept as a field so the anonymous Picasso callbacks and the AlertDialog builders inside
     * LikeUnlike can reach the activity context.
     */
    private Context context = this;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Controllo il tipo di dispositivo (Tablet/Smartphone)
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Tablets are locked to portrait and get their own layout; both layouts must define every
        // view id looked up below.
        if (tabletSize) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (tabletSize){
            setContentView(R.layout.activity_dettaglio_recensione_tablet);
        }else{
            setContentView(R.layout.activity_dettaglio_recensione);

        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, every field except View_prec2 stays at its default (null, or 0 for the
        // positions).
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            View_prec1 = extras.getString("view_prec");
            View_prec2 = extras.getString("view_prec2");
            logged_as = extras.getString("login_come");
            offerte = extras.getString("offerte");
            nomeRec = extras.getString("nomeRec");
            stelleRec = extras.getString("stelleRec");
            recensione = extras.getString("recensione");
            foto = extras.getString("foto");
            id_recens = extras.getString("id_recens");
            id_recensore = extras.getString("id_recensore");
            //Dati dell'azienda
            id_azienda = extras.getString("id_azienda");
            preferiti = extras.getString("preferiti");
            //Ulteriori dati di filtraggio/ricerca
            via = extras.getString("via");
            parola_chiave = extras.getString("parola_chiave");
            id_categoria = extras.getString("id_categoria");
            dove = extras.getString("dove");
            posizione_ric = extras.getInt("posizione");
            posizione_rec = extras.getInt("posizione_rec");
            nome_azienda = extras.getString("nome_azienda");
            titoli_offerte = extras.getString("titoli_offerte");
            //Se non è specificata, la view precedente per l'on Back è Preferiti
            if (View_prec2 == null){View_prec2 = "Preferiti";}


        } else{
            View_prec2 = "Preferiti";
        }


        Log.d("AAAA ID RECENSIONE", "="+id_recens+".");

        // HomeActivity.settings must already be initialised, because getString is called on it.
        // The stored login type replaces the "login_come" extra read above.
        SharedPreferences settings = HomeActivity.settings;
        logged_as = settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);


        foto_recensore = (ImageView) findViewById(R.id.immagine_profilo);
        immagine_rec = (ImageView) findViewById(R.id.immagine_recensione);
        logo_rec= (ImageView) findViewById(R.id.logo_rec);
        back_arrow= (ImageView) findViewById(R.id.back_arrow);
        // Clears any blue tint left on the arrow from an earlier tap of the back button.
        back_arrow.getBackground().setColorFilter(null);
        like = (ImageView) findViewById(R.id.like);
        unlike = (ImageView) findViewById(R.id.unlike);
        loading_anim= (GifImageView) findViewById(R.id.loading_anim);
        stella1 = (ImageView) findViewById(R.id.stella1);
        stella2 = (ImageView) findViewById(R.id.stella2);
        stella3 = (ImageView) findViewById(R.id.stella3);
        stella4 = (ImageView) findViewById(R.id.stella4);
        stella5 = (ImageView) findViewById(R.id.stella5);
        back = (RelativeLayout) findViewById(R.id.back);

        // The font must be loaded before SetFont runs, or the title would get a null typeface.
        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

        testo_recensione = (TextView) findViewById(R.id.testo_recensione);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);

        SetFont();

        titolo_testata.setText(nomeRec);
        testo_recensione.setText(recensione);

        // Reviews reached from the user's own list belong to that user, so the reviewer id is
        // forced to the current user and the vote buttons get hidden.
        if (View_prec2.equals("MieRecensioni")){id_recensore = id_utente;}

        // Users cannot vote on their own review. id_recensore must be non-null here, because
        // equals is called on it.
        if(id_recensore.equals(id_utente)){like.setVisibility(View.GONE); unlike.setVisibility(View.GONE);}
        else {like.setVisibility(View.VISIBLE); unlike.setVisibility(View.VISIBLE);}

        //Carico l'immagine del recensore se c'è
        foto_recensore.setImageDrawable(null);
        // (int)(Math.random()*10) gives 0–9, so the query ends "rand=1" plus one digit, such as
        // rand=17. Along with both NO_CACHE policies, this gives a fresh download of the profile
        // photo instead of a stored copy.
        Picasso.with(context).load("http://www.reviews-app.example/images/foto_profilo/"+id_recensore+".jpg?rand=1"+(int)(Math.random()*10) )
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(foto_recensore, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // If no photo exists for this reviewer id, or it fails to load, the local
                        // round avatar is shown instead.
                        Picasso.with(context).load(R.drawable.circular_avatar_symbol2).into(foto_recensore);
                    }
                });


        //Carico l'immagine della recensione se c'è
        Picasso.with(this).load("http://www.reviews-app.example/images/foto_recensioni/" + id_recens + ".jpg")
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(immagine_rec, new Callback() {
                    @Override
                    public void onSuccess() {
                        loading_anim.setVisibility(View.GONE);
                        logo_rec.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {
                        loading_anim.setVisibility(View.GONE);
                        logo_rec.setVisibility(View.VISIBLE);
                    }
                });




        // Each value from "1" to "5" fills that many stars, starting from stella1; for example "3"
        // fills stella1 to stella3. Any other string, such as "0" or "4.5", leaves every star as
        // the layout draws it. stelleRec must be non-null.
        if(stelleRec.equals("1")){stella1.setBackgroundResource(R.drawable.star_full);}
        if(stelleRec.equals("2")){stella1.setBackgroundResource(R.drawable.star_full); stella2.setBackgroundResource(R.drawable.star_full);}
        if(stelleRec.equals("3")){stella1.setBackgroundResource(R.drawable.star_full); stella2.setBackgroundResource(R.drawable.star_full); stella3.setBackgroundResource(R.drawable.star_full);}
        if(stelleRec.equals("4")){stella1.setBackgroundResource(R.drawable.star_full); stella2.setBackgroundResource(R.drawable.star_full); stella3.setBackgroundResource(R.drawable.star_full); stella4.setBackgroundResource(R.drawable.star_full);}
        if(stelleRec.equals("5")){stella1.setBackgroundResource(R.drawable.star_full); stella2.setBackgroundResource(R.drawable.star_full); stella3.setBackgroundResource(R.drawable.star_full); stella4.setBackgroundResource(R.drawable.star_full);stella5.setBackgroundResource(R.drawable.star_full);}

        // Listeners are attached only after every view has been found, because both methods use
        // the fields assigned above.
        ListenerTastoBack();
        ListenerLikeUnlike();

    }

    /**
     * Only the header title uses the custom font; the review text keeps the layout's typeface.
     */
    public void SetFont(){
        titolo_testata.setTypeface(font);
    }

    /**
     * Each click sets the pair to exactly one "1" and one "0", then starts a new LikeUnlike, since
     * an AsyncTask instance can run only once. The task reads the pair later, so the values it
     * sends are the ones set by the most recent click.
     */
    public void ListenerLikeUnlike() {
        like.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        like_txt = "1";
                        unlike_txt = "0";
                        // Without a usable network, no request is sent and only a short toast
                        // appears.
                        boolean c_internet = checkInternetConnection();
                        if (c_internet) {
                            LikeUnlike like_unlike = new LikeUnlike();
                            like_unlike.execute();
                        } else{
                            Toast.makeText(DettaglioRecensioneActivity.this, "Nessuna connessione.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );


        unlike.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        like_txt = "0";
                        unlike_txt = "1";

                        boolean c_internet = checkInternetConnection();
                        if (c_internet) {
                            LikeUnlike like_unlike = new LikeUnlike();
                            like_unlike.execute();
                        } else{
                            Toast.makeText(DettaglioRecensioneActivity.this, "Nessuna connessione.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

    }

    @Override
    public void onBackPressed() {
        // Reviews reached from the user's own list go back to MieRecensioniActivity with login,
        // company, position and user id. Every other origin goes back to DettaglioOffertaActivity
        // with the full search context plus dett_rec "1". Both branches finish this activity after
        // starting the next one.
        if (View_prec2.equals("MieRecensioni")){
            Intent i = new Intent(getApplicationContext(), MieRecensioniActivity.class);
            i.putExtra("flag_log", logged);
            i.putExtra("login_come", logged_as);
            //Dati dell'azienda
            i.putExtra("id_azienda", id_azienda);
            i.putExtra("view_prec", View_prec1);
            i.putExtra("posizione", posizione_ric);
            i.putExtra("id_utente", id_utente);
            startActivityForResult(i, 200);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), DettaglioOffertaActivity.class);
            i.putExtra("flag_log", logged);
            i.putExtra("login_come", logged_as);
            i.putExtra("offerte", offerte);
            //Dati dell'azienda
            i.putExtra("id_azienda", id_azienda);
            i.putExtra("preferiti", preferiti);
            //Ulteriori dati di filtraggio/ricerca
            i.putExtra("via", via);
            i.putExtra("view_prec", View_prec1);
            i.putExtra("parola_chiave", parola_chiave);
            i.putExtra("id_categoria", id_categoria);
            i.putExtra("dove", dove);
            i.putExtra("posizione", posizione_ric);
            i.putExtra("posizione_rec", posizione_rec);
            i.putExtra("nome_azienda", nome_azienda);
            i.putExtra("titoli_offerte", titoli_offerte);
            i.putExtra("dett_rec", "1");
            startActivityForResult(i, 200);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }

        // After 150 ms this clears the tint that ListenerTastoBack puts on the arrow, so it does
        // not stay blue. The delay leaves the tint visible for a short moment.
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

        // The hardware back key is routed to the same navigation as the header button and is
        // consumed by returning true; every other key goes to the default handling.
        switch(keyCode){
            case android.view.KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void ListenerTastoBack(){
        back.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The blue MULTIPLY tint gives visible feedback for the tap before
                        // navigation starts.
                        back_arrow.getBackground().setColorFilter(Color.parseColor("#39b6ff"), PorterDuff.Mode.MULTIPLY);
                        onBackPressed();
                    }
                }
        );
    }

    /**
     * Sends one like/unlike vote. The Boolean result carries no information; the real outcome
     * travels through the content field.
     */
    public class LikeUnlike extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            // content is reset first, so a request that fails before the response is read leaves
            // it null and onPostExecute shows nothing.
            content = null;
            try{
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient httpclient = new DefaultHttpClient(); //inizializzo il client HTTP
                HttpPost post = new HttpPost("http://www.reviews-app.example/programma/app/like_unlike.php?"); //richiesta POST verso lo script php
                Log.d("AAAA CONTENT cbonus1", "" + id_utente);
                Log.d("AAAA CONTENT cbonus2", id_recens);
                Log.d("AAAA CONTENT cbonus3", like_txt);
                Log.d("AAAA CONTENT cbonus4", unlike_txt);

                // The body is form-encoded with fields id_utente, id_recensione, liker, unliker
                // and chiave; liker and unliker carry the "1"/"0" pair set by the clicked button.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();         //inizializzo la lista accoppiamenti nome-valore
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                nameValuePairs.add(new BasicNameValuePair("id_recensione", id_recens));
                nameValuePairs.add(new BasicNameValuePair("liker", like_txt));
                nameValuePairs.add(new BasicNameValuePair("unliker", unlike_txt));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));          //metto la lista con le coppie nome valore in pacchetto
                HttpResponse response = httpclient.execute(post);                  //invio la richiesta
                HttpEntity httpEntity = response.getEntity();                        //recupero il contenuto restituito su HTTP (l'output dello script PHP)
                content = EntityUtils.toString(httpEntity);                        //lo traduco sotto forma di stringa

            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }catch (ClientProtocolException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }

            // true is returned even after a caught exception, so success says nothing about
            // whether the vote was recorded.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            //Nessuna risposta dal server
            if (content == null || content.isEmpty()) {
                return;
            }
            Log.d("AAAA CONTENT bonus", content);
            int i = 0;
            // Logs every character of the reply with a 1-based index, for example "1 = 1" for a
            // reply starting with '1'.
            for (i = 0; i < content.length(); i++) {
                char q = content.charAt(i);
                Log.d("AAAA CONTENTBONUS ", i + 1 + " = " + q);
            }

            // Only the first character of the reply is checked. '1' thanks the user and '2' says
            // the review was already voted on; any other first character, for example '0', shows
            // no dialog at all.
            if(content.charAt(0) == '1'){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Grazie per aver votato la recensione!")
                        .setCancelable(false)
                        .setTitle("1 piu 1")
                        .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if(content.charAt(0) == '2'){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Hai già votato questa recensione!")
                        .setCancelable(false)
                        .setTitle("1 piu 1")
                        .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }


        }
    }

    /**
     * All three checks are needed: there must be an active network, it must be available, and it
     * must be connected. If getActiveNetworkInfo returns null, the first check short-circuits the
     * rest.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}
