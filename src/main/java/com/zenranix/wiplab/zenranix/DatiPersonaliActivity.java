/*
 * Shows the signed-in user's stored personal data and profile picture, links to favourites,
 * reviews and category filters, and lets the user replace the picture. Tapping the picture opens a
 * gallery chooser. onActivityResult then reads the chosen image into foto through LeggiFoto, and
 * CaricaFoto posts it as multipart data with the user id. A "1" reply reloads the picture from the
 * server. The three links and back each start a new activity and finish this one.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DatiPersonaliActivity extends Activity {

    /**
     * Request code that onActivityResult checks to recognise the gallery pick; results with any
     * other code are ignored there.
     */
    private static final int SELECT_FILE = 1;
    // Dati dell'utente salvati al login, con le caselle che li mostrano
    private static final String[] CHIAVI = {"username", "nome", "cognome", "email", "telefono", "citta", "provincia", "indirizzo"};
    /**
     * Paired by index with CHIAVI. The loop in onCreate runs over CHIAVI.length, so this array
     * must be at least as long and in the same order.
     */
    private static final int[] ID_CASELLE = {R.id.username, R.id.nome, R.id.cognome, R.id.email, R.id.telefono, R.id.citta,
            R.id.provincia, R.id.indirizzo};

    private Context context = this;
    private ProgressDialog progressDialog;
    private ImageView back_arrow, immagine_profilo;
    public Boolean logged = false;
    /**
     * content holds the raw reply of the last upload and is read by CaricaFoto.onPostExecute.
     */
    private String logged_as, id_utente, content;
    /**
     * Picture bytes from LeggiFoto, kept in a field so the background task can reach them.
     */
    private byte[] foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_dati_personali);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
        }
        logged_as = HomeActivity.settings.getString("logged_as", null);
        // id_utente names the picture on the server (id_utente + ".jpg") and is sent with the
        // upload. It is null when the key is absent.
        id_utente = HomeActivity.settings.getString("id_utente", null);

        Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        ((TextView) findViewById(R.id.titolo_testata)).setTypeface(font);
        for (int i = 0; i < CHIAVI.length; i++) {
            ((TextView) findViewById(ID_CASELLE[i])).setText(HomeActivity.settings.getString(CHIAVI[i], ""));
        }

        immagine_profilo = (ImageView) findViewById(R.id.immagine_profilo);
        CaricaFotoProfilo();
        immagine_profilo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Seleziona immagine"), SELECT_FILE);
            }
        });

        ApriDaQui(R.id.txt_preferiti, PreferitiActivity.class);
        ApriDaQui(R.id.txt_recensioni, MieRecensioniActivity.class);
        ApriDaQui(R.id.txt_categorie, FiltraCategorieActivity.class);

        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.getBackground().setColorFilter(null);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    private void CaricaFotoProfilo() {
        // Both Picasso caches are bypassed because the address stays the same after an upload.
        // With caching, the reload after a successful upload could show the old picture. The
        // placeholder drawable is also the error image, so a user without a picture sees the
        // avatar.
        Picasso.with(context).load("http://www.app-server.example/images/foto_profilo/" + id_utente + ".jpg")
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.circular_avatar_symbol2)
                .error(R.drawable.circular_avatar_symbol2)
                .into(immagine_profilo);
    }

    /**
     * Wires one text view to open the given screen. It passes the login state and tags the origin
     * as "DatiPersonali" in view_prec.
     */
    private void ApriDaQui(int id, final Class<?> schermata) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), schermata);
                i.putExtra("flag_log", logged);
                i.putExtra("login_come", logged_as);
                i.putExtra("view_prec", "DatiPersonali");
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI fall through with no
        // message.
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            foto = LeggiFoto(context, data.getData());
            // LeggiFoto has already shown a Toast when it returns null, so nothing more is needed
            // here.
            if (foto != null) {
                new CaricaFoto().execute();
            }
        }
    }

    /** The bytes of a picture picked from the gallery, or null with a Toast when it can't be read. */
    static byte[] LeggiFoto(Context context, Uri uri) {
        try {
            // openInputStream can throw FileNotFoundException, a subclass of IOException, so the
            // catch below also covers a missing or unreadable URI.
            InputStream in = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at end of stream. bos grows as needed,
            // so the whole image ends up in memory.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toByteArray();
        } catch (IOException e) {
            Toast.makeText(context, "Impossibile leggere l'immagine.", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Uploads foto off the UI thread. onPreExecute and onPostExecute run on the UI thread, which
     * is where the progress dialog is shown and dismissed.
     */
    public class CaricaFoto extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Attendi", "Caricamento Foto...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Config.FILE_UPLOAD_URL);
                MultipartEntity entity = new MultipartEntity();
                // The part is named "image" and the file is named id_utente + ".jpg", the same
                // name CaricaFotoProfilo loads afterwards.
                entity.addPart("image", new ByteArrayBody(foto, id_utente + ".jpg"));
                entity.addPart("id_utente", new StringBody(id_utente, ContentType.TEXT_PLAIN));
                entity.addPart("chiave", new StringBody("YOUR_API_KEY", ContentType.TEXT_PLAIN));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                // doInBackground returns true either way, so onPostExecute judges success only
                // from the text in content.
                content = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Only the exact reply "1" counts as success. Writing the literal first makes the
            // comparison false, not a crash, when content is null.
            if ("1".equals(content)) {
                Toast.makeText(context, "Foto del profilo aggiornata.", Toast.LENGTH_SHORT).show();
                // Reloads with caching off so the new upload is shown.
                CaricaFotoProfilo();
            } else {
                Toast.makeText(context, "Caricamento della foto fallito.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to HomeActivity, whichever screen opened this one.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true to consume the key after handling it through onBackPressed.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
