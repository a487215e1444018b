/*
 * Shows the sign-up choice screen, where the user picks a personal account or a business account.
 * onCreate reads the caller's "view_prec" extra, looks up the views, loads a font from assets and
 * then wires the two choice buttons and the back control. Each choice opens the matching sign-up
 * activity, passes "view_prec" on to it and closes this screen. Back returns to LoginActivity or
 * HomeActivity depending on that same value, and tapped images are restored by short delayed
 * tasks.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class Registrazione extends Activity {

    private RelativeLayout back;
    private Context context = this;
    private Typeface font;
    private TextView titolo_scrollbar, titolo_testata, utente_o_azienda_txt, txt_utente, txt_azienda;
    private ImageView back_arrow,utente,azienda;
    /**
     * Name of the screen that opened this one, taken from the "view_prec" extra; it stays null
     * when the intent has no extras, is forwarded to both sign-up screens and decides where back
     * leads.
     */
    private String View_prec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only devices whose isTablet resource is true are locked to portrait; other devices keep
        // the default orientation.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_registrazione);

        Intent myIntent=getIntent();
        Bundle extra=myIntent.getExtras();

        if(extra!=null)
            View_prec=extra.getString("view_prec");


        back = (RelativeLayout) findViewById(R.id.back);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        utente=(ImageView)findViewById(R.id.btn_utente);
        azienda=(ImageView)findViewById(R.id.btn_azienda);

        utente.setBackgroundResource(R.drawable.circular_avatar_symbol_big);
        azienda.setBackgroundResource(R.drawable.bakery_shop_structure_big);

        // Starts the arrow with no tint; the on-screen back control adds a darkening filter that
        // onBackPressed removes after a delay.
        back_arrow.getBackground().setColorFilter(null);
        font = Typeface.createFromAsset(this.getAssets(), "perfectly amicable.ttf");
        titolo_testata = (TextView) findViewById(R.id.titolo_testata_registrati);
        titolo_scrollbar = (TextView) findViewById(R.id.text_title_reg);
        utente_o_azienda_txt=(TextView)findViewById(R.id.utente_o_azienda_txt);
        txt_utente=(TextView)findViewById(R.id.text_btnUtente);
        txt_azienda=(TextView)findViewById(R.id.text_btnAzienda);

        // These calls must come after the findViewById lookups above, since each one uses the
        // fields those lookups fill.
        SetFont();
        ListenerTastoBack();
        ListenerSceltaReg();
    }


    public void SetFont(){

        titolo_scrollbar.setTypeface(font);
        titolo_testata.setTypeface(font);
        utente_o_azienda_txt.setTypeface(font);
        txt_utente.setTypeface(font);
        txt_azienda.setTypeface(font);

    }

    public void ListenerSceltaReg(){

        utente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected drawable gives tap feedback; the delayed task below puts the normal
                // image back after 150 ms, posted after finish() has already been called.
                utente.setBackgroundResource(R.drawable.circular_avatar_symbol_select);

                Intent i = new Intent(getApplicationContext(), RegistrazioneUtente.class); //cambio activity
                i.putExtra("view_prec", View_prec);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();

                Handler delay = new Handler();
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                utente.setBackgroundResource(R.drawable.circular_avatar_symbol_big);
                            }
                        });
                    }
                }, 150);

            }
        });

        azienda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the personal button, but it opens RegistrazioneAzienda and restores
                // the image after 200 ms instead of 150 ms.
                azienda.setBackgroundResource(R.drawable.bakery_shop_structure_select);

                Intent i = new Intent(getApplicationContext(), RegistrazioneAzienda.class); //cambio activity
                i.putExtra("view_prec", View_prec);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();

                Handler delay = new Handler();
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                azienda.setBackgroundResource(R.drawable.bakery_shop_structure_big);
                            }
                        });
                    }
                }, 200);

            }
        });

    }

    @Override
    public void onBackPressed() {

        // Only the exact string "Login" returns to LoginActivity; every other value opens
        // HomeActivity, and both branches close this screen after a fade.
        if(View_prec.equals("Login")) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class); //cambio activity
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else {
            Intent i = new Intent(getApplicationContext(), HomeActivity.class); //cambio activity
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }

        // 150 ms later the darkening filter set by the back control is cleared from the arrow.
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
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
        switch (keyCode) {
            // The hardware back key is routed to onBackPressed and consumed by returning true;
            // other keys get the default handling.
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
                // Multiplies the arrow's colours with grey as a pressed cue before navigating;
                // onBackPressed clears it later.
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });

    }



}
