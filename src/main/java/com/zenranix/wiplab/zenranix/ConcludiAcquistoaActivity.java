/*
 * Shows and saves a QR code for one offer, then lets a switch turn that offer's bonus on or off on
 * the server. onCreate reads the offer and navigation extras and starts CaricaQrCode. When the
 * reply holds an image URL, Picasso shows it and SalvaQRCode hands the URL and a file name to
 * DownloadImage. Only after a successful save does DownloadImage record the offer in the
 * offerte_salvate setting and attach the switch listener, whose AttivaBonus post rewrites that
 * record. The shared field content carries each server reply between these steps, and back
 * navigation returns to DettaglioOffertaActivity with the received extras.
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
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class ConcludiAcquistoaActivity extends Activity {

    /**
     * Stays null when no extras arrived; it is passed back unchanged as flag_log.
     */
    public Boolean logged;

    private TextView titolo_testata, complimenti_txt;

    private RelativeLayout back;
    private ImageView back_arrow, qr_code;

    private SwitchButton bonus_attivato;

    /**
     * Mostly copied from the extras in onCreate and handed back in onBackPressed. stringa_offerte
     * is the offerte_salvate value as read at start and is never refreshed afterwards.
     */
    private String id_offerta, id_azienda, View_prec, id_categoria_home ,parola_chiave, id_categoria, dove, indirizzo, preferiti, id_utente, bonus, logged_as, stringa_offerte, offerte, titolo_offerta;

    /**
     * Fixed bonus value sent with the QR code request; the switch's own value is kept in bonus.
     */
    private String bonus_attiv = "0";

    private GifImageView loading_anim;

    private Context context = this;

    private ProgressDialog progressDialog;

    /**
     * Read with getInt, so they are 0 when the extras lack them; both are passed back unchanged.
     */
    private int posizione, scroll_nav;

    /**
     * content holds the last server reply. fileurl2, filename2 and directory2 are set by
     * SalvaQRCode and read by DownloadImage, which may change filename2 before writing.
     */
    private String content, fileurl2,filename2,directory2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Tablets get portrait and their own layout; phones use the default layout.
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_concludi_acquisto_tablet);
        } else {
            setContentView(R.layout.activity_concludi_acquisto);
        }

        // The switch value starts as off and changes only through the switch listener.
        bonus = "0";


        /**** RICEZIONE EXTRAS DA PAGINE PRECEDENTI ****/
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            View_prec = extras.getString("view_prec");
            id_azienda = extras.getString("id_azienda");
            posizione = extras.getInt("posizione");
            id_offerta = extras.getString("id_offerta");
            parola_chiave = extras.getString("parola_chiave");
            id_categoria = extras.getString("id_categoria");
            id_categoria_home = extras.getString("id_categoria_home");
            dove = extras.getString("dove");
            scroll_nav = extras.getInt("scroll_nav");
            titolo_offerta = extras.getString("titolo_offerta");
            indirizzo = extras.getString("indirizzo");
            preferiti = extras.getString("preferiti");
            offerte = extras.getString("offerte");

            // A missing view_prec defaults to Home, so onBackPressed can call equals on it without
            // a null check.
            if (View_prec == null) {
                View_prec = "Home";
            }

        } else {
            View_prec = "Home";
        }

        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);
        // Saved offers are one string of entries shaped title$file$address$bonus##; an empty
        // string means none are saved.
        stringa_offerte = HomeActivity.settings.getString("offerte_salvate", "");


        Log.d("AAAAutente= ", id_utente);

        /** INDIRIZZAMENTO CASELLE PAGINA **/


        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears any tint left from an earlier tap.
        back_arrow.getBackground().setColorFilter(null);
        qr_code = (ImageView) findViewById(R.id.qr_code);
        bonus_attivato = (SwitchButton) findViewById(R.id.qrcode_switch);
        loading_anim = (GifImageView) findViewById(R.id.loading_anim);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        titolo_offerta_txt = (TextView) findViewById(R.id.titolo_offerta);
        complimenti_txt = (TextView) findViewById(R.id.complimenti_txt);
        back = (RelativeLayout) findViewById(R.id.back);

        /**** INSERIMENTO CARATTERE **/

        final Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

        titolo_testata.setTypeface(font);
        complimenti_txt.setTypeface(font);
        titolo_offerta_txt.setTypeface(font);
        // The title comes from the extras and may be null, in which case the view shows no text.
        titolo_offerta_txt.setText(titolo_offerta);

        // Loads the QR code once the ids it posts have been read
        requestPermission();

        ListenerTastoBack();


    }

    /**
     * Prepares saving the QR picture. With ids 12, 3 and 7 for offer, user and company, the file
     * is 12_3_7.png in the 1piu1QRCODES folder at the root of external storage. The folder and an
     * empty file are created here; the URL, the name and the folder are then stored in fields for
     * DownloadImage to read.
     */
    public void SalvaQRCode(){


        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory, "1piu1QRCODES");
        folder.mkdir();

        File file = new File(folder, id_offerta+"_"+id_utente+"_"+id_azienda+".png");
        try {
            Log.d("EEEEfilecreato","si");
            // A failed create is only logged; DownloadImage still tries to write the file.
            file.createNewFile();
        } catch (IOException e1) {
            Log.d("EEEEfilecreato","no");
            e1.printStackTrace();
        }

        Log.d("EEEEfileurl",content);
        Log.d("EEEEfiledirectory", file.toString());
        filename2 = id_offerta+"_"+id_utente+"_"+id_azienda+".png";
        // content must hold the image URL from CaricaQrCode at this point, since the download
        // reads it through fileurl2.
        fileurl2 = content;
        directory2 = folder.toString();
        Log.d("AAAAfileurl222", fileurl2);
        new DownloadImage().execute();


    }

    /**
     * This is called only from DownloadImage after a successful save, so toggling the switch
     * before then sends nothing.
     */
    public void ListenerSwitchBonus(){

        bonus_attivato.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to "1" and unchecked to "0". The value is stored before the network
                // check, so it changes even when no request is sent.
                if(isChecked){

                    bonus = "1";

                }

                else{


                     bonus = "0";
                }

                if(checkInternetConnection()) {
                    new AttivaBonus().execute();
                }else{
                    Toast.makeText(ConcludiAcquistoaActivity.this, "Nessuna connessione. Impossibile eseguire l'operazione.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {

        // Returns to the offer detail screen, handing back the extras this screen received; the
        // address goes under the key via.
        Intent i = new Intent(getApplicationContext(), DettaglioOffertaActivity.class);

        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        i.putExtra("view_prec", View_prec);
        i.putExtra("id_categoria_home", id_categoria_home);
        i.putExtra("scroll_nav", scroll_nav);
        i.putExtra("id_azienda", id_azienda);
        i.putExtra("preferiti", preferiti);
        i.putExtra("via", indirizzo);
        i.putExtra("posizione", posizione);
        i.putExtra("offerte", offerte);
        i.putExtra("id_utente", id_utente);


        // Search inputs are passed on only when the user came from search results.
        if(View_prec.equals("RisultatiRicerca")){
            i.putExtra("parola_chiave", parola_chiave);
            i.putExtra("id_categoria", id_categoria);
            i.putExtra("dove", dove);
        }

        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // finish drops this screen from the stack; the delayed task then clears the arrow tint
        // after 150 ms.
        finish();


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
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Hardware back is consumed and routed to onBackPressed; other keys get the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ListenerTastoBack() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Darkens the arrow with grey as tap feedback before navigating back.
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    private TextView titolo_offerta_txt;

    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {

            return true;

        }

        return false;
    }

    /**
     * Posts the current switch value with the user, company and offer ids and, on a reply,
     * rewrites the saved-offer entry with that bonus.
     */
    public class AttivaBonus extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            runOnUiThread(new  Runnable(){
                @Override
                public void run() {
                    // The wait dialog is created on the UI thread and dismissed in onPostExecute.
                    progressDialog= ProgressDialog.show(ConcludiAcquistoaActivity.this,"Attendi", "Verifica dati in Corso...", true);
                }
            });
            // Cleared first, so a failed request leaves null, which onPostExecute reads as no
            // reply.
            content = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                {

                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("http://www.app-server.example/programma/app/attiva_bonus.php?");

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


                        nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                        nameValuePairs.add(new BasicNameValuePair("id_azienda", id_azienda));
                        nameValuePairs.add(new BasicNameValuePair("id_offerta", id_offerta));
                        // bonus is "1" or "0", as set by the switch.
                        nameValuePairs.add(new BasicNameValuePair("bonus_attivato", bonus));
                        nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        // Execute HTTP Post Request
                        HttpResponse response = httpclient.execute(httppost);



                    HttpEntity entity = response.getEntity();
                    // The whole body becomes content; its text is never checked, only whether it
                    // exists.
                    content = EntityUtils.toString(entity);

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result is always true; success is judged from content instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {



            progressDialog.dismiss();

            // No reply: the bonus is not changed on the server, so nothing is changed here
            if (content == null) {
                Toast.makeText(ConcludiAcquistoaActivity.this, "Impossibile cambiare i bonus. Riprovare.", Toast.LENGTH_SHORT).show();
                return;
            }

            // stringa_offerte was read in onCreate, before DownloadImage put this offer at the
            // front, so this write replaces that list. It becomes the earlier entries followed by
            // one entry for this offer with the current bonus. Later toggles rewrite it the same
            // way, so entries for this offer do not pile up.
            HomeActivity.settings.edit().putString("offerte_salvate", stringa_offerte + titolo_offerta+"$"+filename2+"$"+indirizzo+"$"+bonus+"##").commit();

            if(bonus.equals("1")){
                Toast.makeText(ConcludiAcquistoaActivity.this, "Bonus attivati.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ConcludiAcquistoaActivity.this, "Bonus disattivati.", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * With no network, only a message is shown, and the picture, the save and the switch listener
     * are all skipped.
     */
    private void requestPermission(){

        if (checkInternetConnection()) {
            new CaricaQrCode().execute();
        } else {

            Toast.makeText(ConcludiAcquistoaActivity.this, "Impossibile scaricare il QrCode. Controlla la connessione.", Toast.LENGTH_SHORT).show();

        }



    }

    public class CaricaQrCode extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Reset so a failed request leaves null for onPostExecute.
            content = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                {

                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("http://www.app-server.example/programma/app/qrcode_attivazione.php");

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                    nameValuePairs.add(new BasicNameValuePair("id_azienda", id_azienda));
                    nameValuePairs.add(new BasicNameValuePair("id_offerta", id_offerta));
                    nameValuePairs.add(new BasicNameValuePair("bonus_attivato", bonus_attiv));
                    nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);



                    HttpEntity entity = response.getEntity();
                    // The reply body is taken as the URL of the QR picture.
                    content = EntityUtils.toString(entity);
                    Log.d("path", "="+content);

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Log.d("path", "="+content);

            // A failed request (null) and an empty body both count as failure.
            if(content != null && !content.equals("")) {


                // Picasso loads asynchronously; its callbacks only hide the loading animation and,
                // on error, fall back to bg_logo.
                Picasso.with(context).load(content).into(qr_code, new Callback() {
                    @Override
                    public void onSuccess() {
                        loading_anim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(context, "Errore nel caricamento del QrCode", Toast.LENGTH_SHORT).show();
                        loading_anim.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.bg_logo).into(qr_code);

                    }
                });
            }else{
                Toast.makeText(context, "Errore nel caricamento del QrCode", Toast.LENGTH_SHORT).show();
                loading_anim.setVisibility(View.GONE);
                Picasso.with(context).load(R.drawable.bg_logo).into(qr_code);
                // No QR code came back: there is nothing to save
                return;
            }

            // Saving starts as soon as the load is queued, without waiting for Picasso's
            // callbacks, so the file is fetched separately from the picture on screen.
            SalvaQRCode();
        }
    }

    /**
     * Downloads the QR picture from fileurl2 into directory2 and reports the outcome as a string:
     * "" when saved, otherwise an error message.
     */
    private class DownloadImage extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            InputStream in = null;

            Log.d("EEEEfileinfo1", fileurl2);
            Log.d("EEEEfileinfo2", directory2);
            Log.d("EEEEfileinfo3", filename2);

            URL url;
            HttpURLConnection c;
            try {
                url = new URL(fileurl2);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();
            } catch (IOException e1) {
                Log.d("EEEEentrato4","si");
                // Connection failures return their message, which onPostExecute treats as failure.
                return e1.getMessage();
            }

            File myFilesDir = new File(directory2);
            myFilesDir.mkdir();
            // pick the first free numbered file name if this one is already saved
            if(HomeActivity.settings.getString("offerte_salvate", "").contains(filename2)){
                // Example: if both 12_3_7.png and 12_3_7_2.png are in the list, k goes from 2 to 3
                // and the name becomes 12_3_7_3.png.
                int k = 2;
                boolean trovato = false;
                while(trovato == false){
                    if(!HomeActivity.settings.getString("offerte_salvate", "").contains(id_offerta+"_"+id_utente+"_"+id_azienda+"_"+String.valueOf(k)+".png")){

                        filename2 = id_offerta+"_"+id_utente+"_"+id_azienda+"_"+String.valueOf(k)+".png";
                        trovato = true;
                    }

                    k++;
                }

            }
            File file = new File(myFilesDir, filename2);
            // An older file with the chosen name is removed before the fresh copy is written.
            if(file.exists ()) {
                file.delete () ;
            }
            Log.d("EEEEmyFilesDir.mkdir()", String.valueOf(myFilesDir.mkdir()));


            // If mkdir fails because the folder already exists, isDirectory lets the save go on;
            // it stops only when the folder neither exists nor can be made.
            if (!myFilesDir.mkdir() && !myFilesDir.isDirectory()) {
                Log.d("EEEEentrato3","si");
                return "Unable to create folder";
            }

            Log.d("EEEEentrato","si");

            try {
                Log.d("EEEEentrato2","si");
                in = c.getInputStream();

                // Bytes are copied in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                FileOutputStream fos = new FileOutputStream(myFilesDir + "/" + filename2);

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                in.close();
            } catch (Exception e) {
                // Any error while reading or writing returns its message instead of "".
                return e.getMessage();
            }
            return "";

        }

        @Override
        protected void onPostExecute(String result) {

            // Any text but "" tells why the picture was not saved
            if (!"".equals(result)) {
                // A null message also lands here, since null is not equal to "".
                Toast.makeText(getApplicationContext(), "Impossibile salvare il QrCode.", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(getApplicationContext(), "QrCode scaricato con successo.", Toast.LENGTH_LONG).show();
            // bonus is still "0" here, because the switch listener is attached only on the next
            // line; the new entry goes in front of the list read at start.
            HomeActivity.settings.edit().putString("offerte_salvate", titolo_offerta+"$"+filename2+"$"+indirizzo+"$"+bonus+"##"+stringa_offerte).commit();
            // From here on, each toggle sends an AttivaBonus request when a network is available.
            ListenerSwitchBonus();
            super.onPostExecute(result);
        }
    }

}
