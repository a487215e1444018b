/*
 * Shows a company profile screen with the name and email from the shared settings, three counters
 * and five photo slots filled from a server, plus buttons that open other screens or return home.
 * On create, OttieniProfiloAzienda posts the user id and splits the '#'-separated reply: fields 1
 * to 3 fill the counters, and field 4 is a comma list of photo names that is saved to the settings
 * and loaded into the five image views. Tapping a slot records which slot it is in cliccata and
 * ImmagineCliccata, then offers camera or gallery. onActivityResult starts the matching upload
 * task, which puts the returned name into that slot, rebuilds and saves the five-name list, and
 * sends it with CaricaFotoSuDB. The fields foto1 to foto5, lista_foto, cliccata, nome_file,
 * content and dialog_prog are shared state between these callbacks and tasks.
 */
package com.zenranix.wiplab.zenranix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Each navigation path starts the next screen and finishes this one, so the screen is rebuilt, and
 * its profile fetched again, each time it is opened.
 */
public class ProfiloAziendaActivity extends Activity {
    /**
     * Kept as a field so the Picasso calls inside the inner task classes can refer to this
     * activity.
     */
    private Context context = this;

    /**
     * The five slot views in display order. ImmagineCliccata is the slot last tapped: the gallery
     * upload reads its drawable, and the previews are drawn into it.
     */
    ImageView ImmagineProfilo1, ImmagineProfilo2, ImmagineProfilo3, ImmagineProfilo4, ImmagineProfilo5, ImmagineCliccata;


    /**
     * Result of splitting lista_foto on commas. It is rewritten after each profile fetch and each
     * successful upload.
     */
    private String[] array_foto;
    /**
     * Comma-joined names of the five slots. It is loaded from the settings in onCreate, replaced
     * by the server list, and rebuilt as exactly five entries after an upload.
     */
    public String lista_foto = "";

    /**
     * Photo name for each slot. An empty string means the slot shows the no_photo drawable instead
     * of a server image.
     */
    public String foto1 = "", foto2 = "", foto3 = "", foto4 = "", foto5 = "";
    /**
     * Set to true by the three action buttons just before they navigate; while true, the target
     * intent gets the extra "view_prec".
     */
    private Boolean vai_da_profilo = false;
    /**
     * Read from the starting intent's extras only when extras exist, then passed on unchanged as
     * "flag_log" to every screen opened from here.
     */
    private Boolean logged;
    /**
     * The extra read in onCreate is replaced straight away by the value stored in the settings.
     */
    public String logged_as;

    public Typeface font;
    public TextView vis_txt, num_vis, down_txt, num_down, attiv_txt, num_attiv,titolo_testata,txt_back,nome_attivita,mail_azienda;

    private RelativeLayout back;
    private ImageView back_arrow,btn_carica_off,btn_scan_qrcode,btn_scansionate,btn_modifica_profilo;

    // per dimensione foto
    private int width;
    /**
     * Screen size in pixels. Server photos are resized to the full width by a third of the height;
     * on a 1080x1920 screen that is 1080x640.
     */
    private int height;

    /**
     * id_utente comes from the settings and is sent as "id_cliente" with every request in this
     * class.
     */
    public String fileurl2,id_utente,filename2,directory2;

    /**
     * Shown by the profile fetch and dismissed when its reply has been handled.
     */
    private ProgressDialog progressDialog;

    //Gestione foto
    byte[] data = null;
    /**
     * Spinner shared by both upload tasks. Each task creates a new one in onPreExecute and cancels
     * it in onPostExecute on every path.
     */
    ProgressDialog dialog_prog;
    /**
     * Request codes that let onActivityResult tell a camera result (100) from a gallery pick
     * (SELECT_FILE, 1).
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * The only type getOutputMediaFile builds a file for; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * File the camera app is asked to write to. previewMedia and UploadFileToServerShoot both read
     * it after the capture returns.
     */
    private Uri fileUri;
    /**
     * Slot number "1" to "5" of the last tapped photo. The upload callbacks compare it to pick
     * which fooN field to replace.
     */
    public String cliccata;
    /**
     * Raw body of the latest profile or photo-list request. It is null when the profile fetch
     * fails before a reply is read.
     */
    public String content;
    /**
     * Left at 0 in this code; previewMedia and the gallery branch draw the picture only while it
     * is 0.
     */
    int tipo_foto = 0;
    int SELECT_FILE = 1;
    /**
     * Photo name returned by the upload endpoint. An empty or null value is taken as a failed
     * upload.
     */
    public String nome_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource boolean picks the tablet layout, and only tablets are locked to portrait.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_profilo_azienda_tablet);
        } else {
            setContentView(R.layout.activity_profilo_azienda);
        }

        // Asks for the photo permissions up front. The request is asynchronous, so onCreate
        // carries on before the user answers.
        requestPermission();

        // Screen size is read once here and used later by every Picasso resize in the profile
        // fetch.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if ( extras != null )
        {
            // When the intent has no extras, logged stays null.
            logged = extras.getBoolean("flag_log");
            logged_as = extras.getString("login_come");
        }

        logged_as=HomeActivity.settings.getString("logged_as", null);

        id_utente = HomeActivity.settings.getString("id_utente", null);
        // Last saved list, shown in the log until the server reply replaces it.
        lista_foto = HomeActivity.settings.getString("foto_azienda", null);
        Log.d("AAAAlistafotoinizio",lista_foto);
// Associa i componenti grafici
        back = (RelativeLayout) findViewById(R.id.back);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);

        btn_carica_off = (ImageView) findViewById(R.id.carica_offerte_btn);
        btn_scan_qrcode = (ImageView) findViewById(R.id.scan_qrcode_btn);
        btn_scansionate = (ImageView) findViewById(R.id.scansionate_btn);
        btn_modifica_profilo = (ImageView) findViewById(R.id.dati_aziendali_btn);

        ImmagineProfilo1 = (ImageView) findViewById(R.id.immagine_profilo);
        ImmagineProfilo2 = (ImageView) findViewById(R.id.immagine_profilo2);
        ImmagineProfilo3 = (ImageView) findViewById(R.id.immagine_profilo3);
        ImmagineProfilo4 = (ImageView) findViewById(R.id.immagine_profilo4);
        ImmagineProfilo5 = (ImageView) findViewById(R.id.immagine_profilo5);


        // Clears any tint left on the back arrow from an earlier press.
        back_arrow.getBackground().setColorFilter(null);

        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        vis_txt = (TextView) findViewById(R.id.vis_txt);
        num_vis = (TextView) findViewById(R.id.num_vis);
        down_txt = (TextView) findViewById(R.id.down_txt);
        num_down = (TextView) findViewById(R.id.num_down);
        attiv_txt = (TextView) findViewById(R.id.attiv_txt);
        num_attiv = (TextView) findViewById(R.id.num_attiv);
        txt_back = (TextView) findViewById(R.id.indietro);
        nome_attivita = (TextView) findViewById(R.id.nome);
        mail_azienda = (TextView) findViewById(R.id.mail);

        // PRENDO I DATI DALLE SHARED PREFERENCES
        // NOME
        nome_attivita.setText(HomeActivity.settings.getString("nome_att", null));
        // MAIL
        mail_azienda.setText(HomeActivity.settings.getString("email", null));

        // The font must be created before SetFont runs below, which applies it to every label.
        font = Typeface.createFromAsset(getAssets(),
                "perfectly amicable.ttf");

        // Without a connection nothing is fetched, and the counters and photo slots keep their
        // layout defaults.
        if(checkInternetConnection()) { // CONTROLLO PRESENZA CONNESSIONE INTERNET

            new OttieniProfiloAzienda().execute();
        }

        // Photo listeners are attached only on devices with a camera, so on others tapping a slot
        // does nothing, and the gallery option cannot be reached either.
        if (!isDeviceSupportCamera())
            Toast.makeText(getApplicationContext(),
                    "Il tuo dispositivo non supporta la camera",
                    Toast.LENGTH_LONG).show();
        else
        {
            ListenerImmagini();
        }
        SetFont();

        ListenerTastoBack();

        ListenerBtnCaricaOff();
        ListenerBtnScanQrCode();
        ListenerBtnScansionate();
        ListenerBtnDatiAziendali();
    }

    /**
     * Each listener records the tapped view and its slot number before opening the chooser. The
     * later upload callback depends on both to know which slot to update.
     */
    public void ListenerImmagini()
    {
        ImmagineProfilo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("Provaesito", "=" + content);
                ImmagineCliccata = (ImageView) findViewById(R.id.immagine_profilo);
                cliccata = "1";
                captureImage(0);
            }

        });

        ImmagineProfilo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmagineCliccata = (ImageView) findViewById(R.id.immagine_profilo2);
                cliccata = "2";
                captureImage(0);
            }

        });

        ImmagineProfilo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmagineCliccata = (ImageView) findViewById(R.id.immagine_profilo3);
                cliccata = "3";
                captureImage(0);
            }

        });

        ImmagineProfilo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmagineCliccata = (ImageView) findViewById(R.id.immagine_profilo4);
                cliccata = "4";
                captureImage(0);
            }

        });

        ImmagineProfilo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmagineCliccata = (ImageView) findViewById(R.id.immagine_profilo5);
                cliccata = "5";
                captureImage(0);
            }

        });
    }

    /**
     * Applies the asset font to the counters, their labels, the name, the email and the header
     * title.
     */
    public void SetFont()
    {
        vis_txt.setTypeface(font);
        num_vis.setTypeface(font);

        down_txt.setTypeface(font);
        num_down.setTypeface(font);

        attiv_txt.setTypeface(font);
        num_attiv.setTypeface(font);
        mail_azienda.setTypeface(font);
        nome_attivita.setTypeface(font);
        titolo_testata.setTypeface(font);
    }

    /**
     * Unlike the other three buttons, this one does not set vai_da_profilo, so
     * DatiAziendaliActivity gets no "view_prec" extra.
     */
    public void ListenerBtnDatiAziendali()
    {
        btn_modifica_profilo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Multiplying the background by dark grey gives press feedback; the delayed
                // runnable below removes it after 150 ms.
                btn_modifica_profilo.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);


            /*
            RICHIAMO ACTIVITY
             */

                Intent i = new Intent(getApplicationContext(), DatiAziendaliActivity.class);
                i.putExtra("flag_log", logged);
                i.putExtra("login_come", logged_as);
                // Starts the next screen, then finishes this one, so request code 200 never comes
                // back to onActivityResult here.
                startActivityForResult(i, 200);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();

                // ripristina il colore del bottone dopo un breve ritardo
                Handler handler = new Handler();
                // The handler belongs to the UI thread, so the tint is cleared on that thread 150
                // ms later, after this activity has been finished.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_modifica_profilo.getBackground().setColorFilter(null);
                            }
                        });
                    }
                }, 150);

            }
        });

    }

    /**
     * Marks that navigation came from this profile, then leaves through GoToScansionate.
     */
    public void ListenerBtnScansionate()
    {
        btn_scansionate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                btn_scansionate.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                vai_da_profilo = true;
                GoToScansionate();
            }
        });
    }

    /**
     * Opens ScansionatiActivity with the login extras, plus "view_prec" = "DatiPersonali" when a
     * button on this screen set vai_da_profilo.
     */
    public void GoToScansionate()
    {
            /*
            RICHIAMO ACTIVITY
             */

        Intent i = new Intent(getApplicationContext(), ScansionatiActivity.class);
        if (vai_da_profilo==true)
        {
            i.putExtra("view_prec", "DatiPersonali");
        }
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

        // ripristina il colore del bottone dopo un breve ritardo
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_scansionate.getBackground().setColorFilter(null);
                    }
                });
            }
        }, 150);
    }

    /**
     * Same press feedback and flag as the other action buttons, leading to GoToScanQr.
     */
    public void ListenerBtnScanQrCode()
    {
        btn_scan_qrcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                btn_scan_qrcode.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                vai_da_profilo = true;
                GoToScanQr();
            }
        });
    }

    /**
     * Opens ScanQrCodeActivity with the same extras rule as GoToScansionate, then finishes this
     * screen.
     */
    public void GoToScanQr()
    {
            /*
            RICHIAMO ACTIVITY
             */

        Intent i = new Intent(getApplicationContext(), ScanQrCodeActivity.class);
        if (vai_da_profilo==true)
        {
            i.putExtra("view_prec", "DatiPersonali");
        }
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

        // ripristina il colore del bottone dopo un breve ritardo
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_scan_qrcode.getBackground().setColorFilter(null);
                    }
                });
            }
        }, 150);
    }

    /**
     * Same press feedback and flag as the other action buttons, leading to GoToCaricaOff.
     */
    public void ListenerBtnCaricaOff()
    {
        btn_carica_off.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                btn_carica_off.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                vai_da_profilo = true;
                GoToCaricaOff();
            }
        });
    }

    /**
     * Opens InserisciOffertaActivity with the same extras rule, then finishes this screen.
     */
    public void GoToCaricaOff()
    {
            /*
            RICHIAMO ACTIVITY
             */

        Intent i = new Intent(getApplicationContext(), InserisciOffertaActivity.class);
        if (vai_da_profilo==true)
        {
            i.putExtra("view_prec", "DatiPersonali");
        }
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

        // ripristina il colore del bottone dopo un breve ritardo
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_carica_off.getBackground().setColorFilter(null);
                    }
                });
            }
        }, 150);
    }

    /**
     * Back always goes to HomeActivity with the login extras instead of returning to the previous
     * screen, and finishes this one.
     */
    @Override
    public void onBackPressed() {

        // intent a home con info
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

        // ripristina il colore della freccia dopo un breve ritardo
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the tint that ListenerTastoBack put on the arrow.
                        back_arrow.getBackground().setColorFilter(null);
                    }
                });
            }
        }, 150);

    }

    /**
     * The hardware back key is consumed here (returns true) and sent to onBackPressed. Every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                onBackPressed();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The whole back area, not only the arrow, triggers the same path as the hardware back key.
     */
    public void ListenerTastoBack()
    {
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    // ------------------------------------------------------------------------------------------------------------
    // - INIZIO - FUNZIONI ASYNCTASK PER INVIO E RICEZIONE DATI CLIENTI
    // ------------------------------------------------------------------------------------------------------------

    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and is both available and connected. With no
        // active network, getActiveNetworkInfo returns null and the result is false.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
                .isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {

            return false;
        }
    }

    // -------------- INIZIO FUNZIONI GESTIONE FOTO -------------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void captureImage(int tipo) {

        // The branches below compare the chosen item by its text, so these labels and the strings
        // in the checks must stay identical.
        final CharSequence[] items = {"Scatta foto",
                "Scegli dalla galleria", "Cancella"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Foto");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Scatta foto")) {

                    Intent intent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full-size picture to this timestamped file. The
                    // camera branch of onActivityResult reads it back from fileUri.
                    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
                    startActivityForResult(intent,
                            CAMERA_CAPTURE_IMAGE_REQUEST_CODE);


                } else if (items[item].equals("Scegli dalla galleria")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // fileUri is also set for a pick, but the picked picture is read later from
                    // the Uri in the returned data, not from this file.
                    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                    startActivityForResult(Intent.createChooser(intent,"Seleziona immagine"), SELECT_FILE);


                } else if (items[item].equals("Cancella")) {
                    // Cancella only closes the dialog, so no upload starts.
                    dialog.dismiss();
                }

            }
        });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            Log.d("SELEZIONA DA CAMERA ", "-1");
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // display it in image view
                previewMedia(true, tipo_foto);

                new UploadFileToServerShoot().execute();

            }
        }

        // A gallery pick is accepted whenever data is present; resultCode is not checked.
        if (requestCode == SELECT_FILE  && data != null){

            // The picture must be drawn into the slot before the task starts, because
            // UploadFileToServerGalleria's onPreExecute encodes whatever drawable that view holds.
            Bitmap bitmap = getBitmap(data.getData());
            if (tipo_foto==0) {
                ImmagineCliccata.setImageBitmap(bitmap);
            }
            try {
                new UploadFileToServerGalleria().execute();
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a small preview of the camera file in the tapped slot.
     */
    private void previewMedia(boolean isImage, int tipo) {

        if (isImage && tipo==0) {

            ImmagineCliccata.setVisibility(View.VISIBLE);

            // bitmap factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // downsizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 8;

            // With inSampleSize 8 each side is divided by 8, so a 4000x3000 photo decodes to
            // 500x375.
            final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
                    options);

            ImmagineCliccata.setImageBitmap(bitmap);
        }
    }

    private Bitmap getBitmap(Uri uri) {

        String[] projection = { MediaStore.Images.Media.DATA };
        // Asks the content provider for the DATA column to turn the picked Uri into a file path.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // No row or no file path for the picked content: no picture
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        // A large photo is read at a reduced size (at most about 1024 pixels a side), or it runs out of memory
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and returns no bitmap. The real decode
        // comes after inSampleSize is set.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Worked case: 3000x2000 gives 3000/1024 = 2, decoded at 1500x1000; an 800x600 picture
        // gives 0, which max raises to 1, so it stays full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    /**
     * Create a file Uri for saving an image
     */
    public Uri getOutputMediaFileUri(int type) {
        // Wraps the file from getOutputMediaFile in a file Uri so it can be passed to the camera
        // as EXTRA_OUTPUT.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Returning the image file
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Config.IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder under the public Pictures directory cannot be created.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create directory");
                return null;
            }

        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        // The name has one-second resolution, such as IMG_yyyyMMdd_HHmmss.jpg, so two captures in
        // the same second get the same file.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else
            return null;

        return mediaFile;

    }

    /**
     * True when the package manager reports the camera system feature.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    private void requestPermission(){
        // Runs when either the camera or the read-storage permission is missing, and then asks for
        // all three, including write storage, under request code 10.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(ProfiloAziendaActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

        }

    }

    /**
     * Fetches the counters and photo names, then fills the views. The network call runs in
     * doInBackground, and all the view work happens in onPostExecute.
     */
    public class OttieniProfiloAzienda extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The dialog is created through runOnUiThread because this method runs on a worker
            // thread; onPostExecute dismisses it.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(ProfiloAziendaActivity.this, "Attendi",
                            "Caricamento in corso...", true);
                }
            });

            Log.d("AAAAid_az","="+id_utente);

            // content is reset to null first, so a failed request leaves it null and onPostExecute
            // returns early.
            content = null;
            try {

                // Lifts the StrictMode checks on this worker thread before the request is made.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost("http://www.server.example/programma/app/profilo_azienda.php?");
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();


                // The profile request is a form POST with two fields, "id_cliente" and "chiave".
                pairs.add(new BasicNameValuePair("id_cliente",id_utente));
                pairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
                post.setEntity(new UrlEncodedFormEntity(pairs));


                HttpResponse response = client.execute(post);

                HttpEntity entity = response.getEntity();
                String content2 = EntityUtils.toString(entity);
                Log.d("AAAAresults", "=" + content2);
                content = "";
                content = content2;
                Log.d("Prova.esito = ", content);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always true; onPostExecute decides what to do by looking at content, not at this
            // value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Dismissed before the early return, so the dialog closes even when the reply is
            // unusable.
            progressDialog.dismiss();

            // No reply, or not the five fields it sends: the profile stays as it is
            if (content == null || content.split("#").length < 5) {
                return;
            }
            // Line separators are removed before splitting. For "r#12#3#7#a.jpg,b.jpg", field 1
            // ("12") goes to num_vis, field 2 ("3") to num_attiv, field 3 ("7") to num_down, and
            // field 0 is not used.
            content=content.replace(System.getProperty("line.separator"), "");
            String[] dati = content.split("#");
            System.out.println(content.toString());
            Log.d("Provaesito", "=" + content.toString());
            Log.d("AAAAA DATII 1 ", dati[1]);
            Log.d("AAAAA DATII 2 ", dati[2]);
            Log.d("AAAAA DATII 3 ", dati[3]);
            // Separators and spaces are stripped from the photo field so each name can be placed
            // directly into an image URL.
            dati[4]=dati[4].replace(System.getProperty("line.separator"), "");
            dati[4]=dati[4].replace(" ","");

            Log.d("AAAAA DATII 4 ", "="+dati[4]);

            num_vis.setText(dati[1]);
            num_attiv.setText(dati[2]);
            num_down.setText(dati[3]);

            lista_foto = dati[4];
            // commit writes the list to the settings synchronously, before the slots are filled.
            HomeActivity.settings.edit().putString("foto_azienda",lista_foto).commit();  //setto la risposta nel sistema

            Log.d("AAAAAlista_foto",lista_foto);
            // String.split drops trailing empty entries: "a.jpg,,,," gives one entry, and ",b.jpg"
            // gives "" for slot 1 and "b.jpg" for slot 2.
            array_foto = lista_foto.split(",");

            // Each slot is set only when the split reached its index. Slots beyond the list keep
            // their previous value, which is "" on a fresh screen.
            if (array_foto.length>0)
            {
                if (array_foto[0].equals(null)) {

                } else {
                    foto1 = array_foto[0];
                }
                if (array_foto.length>1) {
                    if (array_foto[1].equals(null)) {

                    } else {
                        foto2 = array_foto[1];
                    }
                    if (array_foto.length > 2) {
                        if (array_foto[2].equals(null)) {

                        } else {
                            foto3 = array_foto[2];
                        }
                        if (array_foto.length > 3) {
                            if (array_foto[3].equals(null)) {

                            } else {
                                foto4 = array_foto[3];
                            }
                            if (array_foto.length > 4) {
                                if (array_foto[4].equals(null)) {

                                } else {
                                    foto5 = array_foto[4];
                                }
                            }

                        }
                    }
                }

            }


            // A non-empty name loads from the server's company photo folder. Caching is disabled
            // both in memory and on the network, and the "rand" query adds a random digit from 0
            // to 9. centerInside keeps the aspect ratio within width by height/3.
            if (!foto1.equals("")) {
                ImmagineProfilo1.setImageDrawable(null);
                Picasso.with(context).load("http://www.server.example/images/foto_aziende/"+foto1+"?rand=1"+(int)(Math.random()*10)).resize(width, height/3).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).centerInside().into(ImmagineProfilo1);
            } else
            {
                // The old image is cleared first, then an empty slot shows the bundled no_photo
                // drawable.
                ImmagineProfilo1.setImageDrawable(null);
                Picasso.with(context).load(R.drawable.no_photo).into(ImmagineProfilo1);
            }

            if (!foto2.equals("")) {
                ImmagineProfilo2.setImageDrawable(null);
                Picasso.with(context).load("http://www.server.example/images/foto_aziende/"+foto2+"?rand=1"+(int)(Math.random()*10)).resize(width, height/3).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).centerInside().into(ImmagineProfilo2);
            } else
            {
                ImmagineProfilo2.setImageDrawable(null);
                Picasso.with(context).load(R.drawable.no_photo).into(ImmagineProfilo2);
            }

            if (!foto3.equals("")) {
                ImmagineProfilo3.setImageDrawable(null);
                Picasso.with(context).load("http://www.server.example/images/foto_aziende/"+foto3+"?rand=1"+(int)(Math.random()*10)).resize(width, height/3).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).centerInside().into(ImmagineProfilo3);
            } else
            {
                ImmagineProfilo3.setImageDrawable(null);
                Picasso.with(context).load(R.drawable.no_photo).into(ImmagineProfilo3);
            }

            if (!foto4.equals("")) {
                ImmagineProfilo4.setImageDrawable(null);
                Picasso.with(context).load("http://www.server.example/images/foto_aziende/"+foto4+"?rand=1"+(int)(Math.random()*10)).resize(width, height/3).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).centerInside().into(ImmagineProfilo4);
            } else
            {
                ImmagineProfilo4.setImageDrawable(null);
                Picasso.with(context).load(R.drawable.no_photo).into(ImmagineProfilo4);
            }

            if (!foto5.equals("")) {
                ImmagineProfilo5.setImageDrawable(null);
                Picasso.with(context).load("http://www.server.example/images/foto_aziende/"+foto5+"?rand=1"+(int)(Math.random()*10)).resize(width, height/3).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).centerInside().into(ImmagineProfilo5);
            } else
            {
                ImmagineProfilo5.setImageDrawable(null);
                Picasso.with(context).load(R.drawable.no_photo).into(ImmagineProfilo5);
            }
        }

    }

    /**
     * Sends the full five-name list to the server after an upload. The reply only overwrites
     * content and is logged; it never changes the views.
     */
    public class CaricaFotoSuDB extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.d("aaaalista_fotomando",lista_foto);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://www.server.example/programma/app/carica_foto.php");



                Log.d("aaaalista_fotomando",lista_foto);
                Log.d("aaaaid_clientemando",id_utente);

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // The list is sent exactly as rebuilt by the upload task, with empty names left
                // between the commas.
                pairs.add(new BasicNameValuePair("foto",lista_foto));
                pairs.add(new BasicNameValuePair("id_cliente",id_utente));
                pairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));

                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();

                String content2 = EntityUtils.toString(entity);
                Log.d("AAAAresultsmando", "=" + content2);
                content = "";
                content = content2;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Always true; errors are only printed, and the caller does not wait for this task.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d("AAAAresultsmando", "=" + content);
        }
    }

    /**
     * Uploading the file to server
     */
    private class UploadFileToServerShoot extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The spinner is not cancellable by touch and stays up until onPostExecute cancels it.
            dialog_prog = new ProgressDialog((ProfiloAziendaActivity.this));
            dialog_prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog_prog.setMessage("Caricamento Foto...");
            dialog_prog.setIndeterminate(true);
            dialog_prog.setCanceledOnTouchOutside(false);
            dialog_prog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Runs on the worker thread. It builds a multipart body with the file under "image" plus
         * "id_cliente" and "chiave", and returns the server's name or "".
         */
        private String uploadFile() {

            // - INIZIO - caricamento foto singola (scatta foto)

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.server.example/programma/app/upload_foto.php");

            try {
                // The progress callback ignores the byte counts, so the spinner shows no
                // percentage.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {


                            @Override
                            public void transferred(long num) {
                            }
                        });

                // Reads the file the camera wrote to fileUri in captureImage.
                File sourceFile = new File(fileUri.getPath());

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Extra parameters if you want to pass to server
                entity.addPart("id_cliente",
                        new StringBody(id_utente, ContentType.TEXT_PLAIN));

                entity.addPart("chiave",
                        new StringBody("YOUR_API_KEY", ContentType.TEXT_PLAIN));

                httppost.setEntity(entity);

                // Making server call
                org.apache.http.HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply counts. Its whole body is used unchanged as the new photo name,
                // and any other status sets "" so onPostExecute skips the update.
                if (statusCode == 200) {
                    // Server response
                    nome_file = EntityUtils.toString(r_entity);

                } else {
                    nome_file = "";

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                nome_file = "";
            } catch (IOException e) {
                e.printStackTrace();
                nome_file = "";
            }
            // - FINE - caricamento foto singola (scatta foto)

            Log.d("RESPONSE STRING", nome_file);
            return nome_file;
        }

        @Override
        protected void onPostExecute(String result) {

            // The upload failed: the photos stay as they were
            if (nome_file.isEmpty()) {
                dialog_prog.cancel();
                return;
            }
            // cliccata picks which of the five slots receives the new name.
            if (cliccata.equals("1"))
                foto1 = nome_file;
            if (cliccata.equals("2"))
                foto2 = nome_file;
            if (cliccata.equals("3"))
                foto3 = nome_file;
            if (cliccata.equals("4"))
                foto4 = nome_file;
            if (cliccata.equals("5"))
                foto5 = nome_file;

            // Always rebuilt as five entries. With foto1 "a.jpg", slot 3 set to "c.jpg" and the
            // rest empty, the list is "a.jpg,,c.jpg,,".
            lista_foto = foto1 + "," + foto2 + "," + foto3 + "," + foto4 + "," + foto5;

            // Saved first, so the next screen load starts from the new list even before the server
            // has received it.
            HomeActivity.settings.edit().putString("foto_azienda",lista_foto).commit();

            Log.d("aaaamandolista_foto",lista_foto);

            // aggiornare db sia di foto-sporche che galleria-ok

            new CaricaFotoSuDB().execute();

            // The split drops trailing empties, so "a.jpg,,c.jpg,," becomes three entries.
            array_foto = lista_foto.split(",");


            Log.d("RESULT", result);

            dialog_prog.cancel();
            super.onPostExecute(result);
        }

    }

    // - fine - Gestione foto sporche da camera (anche altri formati)

    // - INIZIO - Gestione foto ok da galleria (jpg)
    private class UploadFileToServerGalleria extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog_prog = new ProgressDialog((ProfiloAziendaActivity.this));
            dialog_prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog_prog.setProgress(0);
            dialog_prog.setMessage("Caricamento Foto...");
            dialog_prog.setIndeterminate(true);
            dialog_prog.setCanceledOnTouchOutside(false);
            dialog_prog.show();

            // onPreExecute runs on the UI thread, which is why the view's drawable is read and
            // compressed here rather than in doInBackground.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            BitmapDrawable drawable=null;
            if (ImmagineCliccata.getDrawable() != null) {

                drawable = (BitmapDrawable) ImmagineCliccata.getDrawable();

            }
            else
            {
                Log.d("DRAW", "Draw nullo");
            }
            // The bitmap is JPEG-encoded at quality 50 into data. If the view has no drawable,
            // data is left unchanged.
            if (drawable!=null) {
                Bitmap bitmap = drawable.getBitmap();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                data = bos.toByteArray();
            }


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Would show a percentage if a progress value were published.
            dialog_prog.setMessage("Caricamento Foto... "+ progress[0] +"%");
        }



        @Override
        protected String doInBackground(Void... arg0) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // nome_file is reset to null, so any exception below leaves it null and onPostExecute
            // skips the update.
            nome_file = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost("http://www.server.example/programma/app/upload_foto.php");

                //Sending Files with ByteArrayBody
                String fileName = String.format(id_utente + ".jpg");
                ByteArrayBody bab = new ByteArrayBody(data, fileName);

                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // Same three parts as the camera upload, except the image comes from the in-memory
                // bytes in data.
                reqEntity.addPart("image", bab);
                reqEntity.addPart("id_cliente", new StringBody(id_utente,ContentType.TEXT_PLAIN));

                reqEntity.addPart("chiave", new StringBody("YOUR_API_KEY", ContentType.TEXT_PLAIN));

                postRequest.setEntity(reqEntity);
                int timeoutConnection = 60000;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpConnectionParams.setTcpNoDelay(httpParameters,true);

                HttpResponse response = httpClient.execute(postRequest);

                HttpEntity entity = response.getEntity();
                // The whole reply body becomes the new name, whatever the status code.
                nome_file = EntityUtils.toString(entity);

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

                String sResponse;
                StringBuilder s = new StringBuilder();

                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // The returned value is only logged; the outcome is passed to onPostExecute through
            // nome_file.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("aaaalista_foto","="+lista_foto);

            // The upload failed: the photos stay as they were
            if (nome_file == null || nome_file.isEmpty()) {
                dialog_prog.cancel();
                return;
            }
            // Same slot update, list rebuild, save and send as the camera upload's onPostExecute.
            if (cliccata.equals("1"))
                foto1 = nome_file;
            if (cliccata.equals("2"))
                foto2 = nome_file;
            if (cliccata.equals("3"))
                foto3 = nome_file;
            if (cliccata.equals("4"))
                foto4 = nome_file;
            if (cliccata.equals("5"))
                foto5 = nome_file;

            lista_foto = foto1 + "," + foto2 + "," + foto3 + "," + foto4 + "," + foto5;

            HomeActivity.settings.edit().putString("foto_azienda",lista_foto).commit();

            Log.d("aaaalista_foto","="+lista_foto);

            // aggiornare db sia di foto-sporche che galleria-ok

            new CaricaFotoSuDB().execute();

            // Refreshes array_foto from the rebuilt list, with trailing empty entries dropped by
            // split.
            array_foto = lista_foto.split(",");

            Log.d("RESULT", result);
            dialog_prog.cancel();
            super.onPostExecute(result);
        }
    }

}
