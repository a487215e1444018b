/*
 * Covers the offer screens: keyword search and its results, location updates, QR code download and
 * saving, the saved-offers list, favourites and what a guest may not do. The helpers open a detail
 * page from Home, or a menu entry from a freshly started Home, and wait for views that fill after
 * the screen opens. Saved offers live in HomeActivity.settings under offerte_salvate as records
 * ended by ## with fields split by $, so several tests read or edit that string directly.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OffertaTest {

    /** From Home, opens the detail of the company whose row shows the name. */
    static DettaglioOffertaActivity dettaglio(HomeActivity home, String azienda) {
        // Rows come from the server, so the helper waits until the named company appears; tapping
        // earlier would find no matching row.
        App.attendi(() -> App.righe(home, R.id.lista_home, R.id.provincia_esperienza).toString().contains(azienda));
        App.tocca(home, R.id.lista_home, R.id.provincia_esperienza, azienda);
        DettaglioOffertaActivity dettaglio = App.segui(home, DettaglioOffertaActivity.class);
        LinearLayout offerte = (LinearLayout) dettaglio.findViewById(R.id.lista_offerte);
        // The company's offers load after the screen opens, and callers click the first child, so
        // at least one must exist.
        App.attendi(() -> offerte.getChildCount() > 0);
        return dettaglio;
    }

    /**
     * Starts Home anew and clicks the menu entry voce, returning whatever activity that click
     * starts, so one helper serves every menu screen.
     */
    static Activity menu(int voce) {
        HomeActivity home = (HomeActivity) App.avvia();
        App.clicca(home, voce);
        return App.segui(home);
    }

    private static RisultatiRicerca cerca(String parola) {
        Activity ricerca = menu(R.id.txt_ricerca);
        App.scrivi(ricerca, R.id.parola_chiave, parola);
        App.clicca(ricerca, R.id.btn_cerca);
        RisultatiRicerca risultati = App.segui(ricerca, RisultatiRicerca.class);
        // A search is done when the result list has an adapter or the no-result view shows;
        // waiting for the adapter alone would never end on an empty search.
        App.attendi(() -> ((ListView) risultati.findViewById(R.id.lista_risultati_ricerca)).getAdapter() != null
                || risultati.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        return risultati;
    }

    @Test
    public void aSearchFindsAnOfferByItsKeywordOnly() {
        App.login("luca.verdi@example.it", "luca123");
        RisultatiRicerca risultati = cerca("margherita");
        // For margherita the result list holds exactly one row.
        assertEquals("[Pizzeria Bella Napoli]", App.righe(risultati, R.id.lista_risultati_ricerca, R.id.nome_esperienza).toString());

        // The detail opened from a result goes back to the same search
        App.tocca(risultati, R.id.lista_risultati_ricerca, R.id.nome_esperienza, "Pizzeria");
        DettaglioOffertaActivity dettaglio = App.segui(risultati, DettaglioOffertaActivity.class);
        // Back from a detail reached by search must rebuild the results screen, and its list has
        // to fill again before it is read.
        dettaglio.onBackPressed();
        RisultatiRicerca ancora = App.segui(dettaglio, RisultatiRicerca.class);
        App.attendi(() -> ((ListView) ancora.findViewById(R.id.lista_risultati_ricerca)).getAdapter() != null);
        assertEquals("[Pizzeria Bella Napoli]", App.righe(ancora, R.id.lista_risultati_ricerca, R.id.nome_esperienza).toString());
        // Back from the rebuilt results leads to the search form, not to Home.
        assertEquals("[RicercaActivity]", App.indietro(ancora).toString());

        risultati = cerca("astronave");
        assertEquals(View.VISIBLE, risultati.findViewById(R.id.no_result).getVisibility());
    }

    @Test
    public void theSearchScreenStopsItsLocationUpdatesWhenItCloses() {
        App.login("luca.verdi@example.it", "luca123");
        // Built with a Robolectric controller so the test can drive pause, stop and destroy itself
        // and inspect the location listeners at each step.
        ActivityController<RisultatiRicerca> risultati = Robolectric.buildActivity(RisultatiRicerca.class,
                new Intent().putExtra("parola_chiave", "pizza")).setup();
        App.attendi(() -> ((ListView) risultati.get().findViewById(R.id.lista_risultati_ricerca)).getAdapter() != null);
        LocationManager posizione = (LocationManager) risultati.get().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(posizione).getLocationUpdateListeners().isEmpty());
        risultati.pause().stop().destroy();
        // After destroy, no location listener may remain registered.
        assertTrue(shadowOf(posizione).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aQrCodeIsSavedListedAndDeleted() {
        HomeActivity home = App.login("mario.rossi@example.it", "mario123");
        // A first QR code, with no list of saved ones yet
        HomeActivity.settings.edit().remove("offerte_salvate").commit();
        DettaglioOffertaActivity dettaglio = dettaglio(home, "ElettroCasa");
        ((LinearLayout) dettaglio.findViewById(R.id.lista_offerte)).getChildAt(0).performClick();
        ConcludiAcquistoaActivity qr = App.segui(dettaglio, ConcludiAcquistoaActivity.class);
        App.attendi(() -> "QrCode scaricato con successo.".equals(ShadowToast.getTextOfLatestToast()));
        // The file name is three numbers joined by underscores, and the same name appears as the
        // second field of the saved record.
        File png = new File(Environment.getExternalStorageDirectory(), "1piu1QRCODES/204_1_103.png");
        assertTrue(png.length() > 0);
        String salvata = HomeActivity.settings.getString("offerte_salvate", null);
        // Record layout: title, file name, one more field, then the bonus flag 0 and the ##
        // terminator.
        assertTrue(salvata, salvata.startsWith("Riparazione schermo$204_1_103.png$") && salvata.endsWith("$0##"));

        // With no reply the bonus stays as it is
        App.guasto("attiva_bonus.php", () -> {
            ((SwitchButton) qr.findViewById(R.id.qrcode_switch)).setChecked(true);
            App.attendi(() -> "Impossibile cambiare i bonus. Riprovare.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Checked on the stored record rather than on the switch, because the switch was set by
        // hand.
        assertTrue(HomeActivity.settings.getString("offerte_salvate", null).endsWith("$0##"));
        assertEquals("[DettaglioOffertaActivity]", App.indietro(qr).toString());

        // Another person's code, saved on this device before, stays when Mario deletes his
        String altro = "Weekend a Roma$301_9_105.png$Via Roma 1$0##";
        // Prepends another person's record, so the stored string holds two records and only one of
        // them is Mario's.
        HomeActivity.settings.edit().putString("offerte_salvate", altro + HomeActivity.settings.getString("offerte_salvate", null)).commit();
        Activity salvate = menu(R.id.txt_offerte_salvate);
        // Only Mario's code is listed although two records are stored.
        assertEquals("[Riparazione schermo]", App.righe(salvate, R.id.lista_mie_offerte, R.id.titolo_esperienza).toString());

        ListView lista = (ListView) salvate.findViewById(R.id.lista_mie_offerte);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.canc_off).performClick();
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog deletes on its negative button.
        conferma.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A wait that is always true just lets queued work run, so the deletion has finished
        // before the checks.
        App.attendi(() -> true);
        assertEquals("[]", App.righe(salvate, R.id.lista_mie_offerte, R.id.titolo_esperienza).toString());
        assertFalse(png.exists());
        // Deleting leaves exactly the other record, character for character, in the stored string.
        assertEquals(altro, HomeActivity.settings.getString("offerte_salvate", null));
        assertEquals("[HomeActivity]", App.indietro(salvate).toString());
    }

    @Test
    public void aQrCodeThatDoesNotComeBackIsNotSaved() throws Exception {
        HomeActivity home = App.login("luca.verdi@example.it", "luca123");
        DettaglioOffertaActivity dettaglio = dettaglio(home, "Pizzeria Bella Napoli");
        App.guasto("qrcode_attivazione.php", () -> {
            ((LinearLayout) dettaglio.findViewById(R.id.lista_offerte)).getChildAt(0).performClick();
            App.segui(dettaglio, ConcludiAcquistoaActivity.class);
            App.attendi(() -> "Errore nel caricamento del QrCode".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Sleeps and then drains queued work, so any late save or second toast would already have
        // happened before the checks.
        Thread.sleep(300);
        App.attendi(() -> true);
        assertEquals("Errore nel caricamento del QrCode", ShadowToast.getTextOfLatestToast());
        // An empty string rather than null shows the key exists but holds no record.
        assertEquals("", HomeActivity.settings.getString("offerte_salvate", null));
    }

    @Test
    public void aFavouriteShowsInPreferitiOnlyWhileSwitchedOn() {
        HomeActivity home = App.login("mario.rossi@example.it", "mario123");
        DettaglioOffertaActivity dettaglio = dettaglio(home, "Terme del Sole");
        SwitchButton preferito = (SwitchButton) dettaglio.findViewById(R.id.preferiti_switch);
        preferito.performClick();
        App.attendi(() -> "Aggiunto ai preferiti.".equals(ShadowToast.getTextOfLatestToast()));
        Activity preferiti = menu(R.id.txt_preferiti);
        App.attendi(() -> App.righe(preferiti, R.id.lista_preferiti, R.id.titolo_esperienza).toString().contains("Terme del Sole"));
        App.tocca(preferiti, R.id.lista_preferiti, R.id.titolo_esperienza, "Terme del Sole");
        dettaglio = App.segui(preferiti, DettaglioOffertaActivity.class);
        LinearLayout offerte = (LinearLayout) dettaglio.findViewById(R.id.lista_offerte);
        App.attendi(() -> offerte.getChildCount() > 0);
        preferito = (SwitchButton) dettaglio.findViewById(R.id.preferiti_switch);
        // The switch comes back on when the detail is opened again from Preferiti, so its state
        // follows the stored favourite.
        assertTrue(preferito.isChecked());
        preferito.performClick();
        App.attendi(() -> "Rimosso dai preferiti.".equals(ShadowToast.getTextOfLatestToast()));
        Activity senza = menu(R.id.txt_preferiti);
        // With no favourites left, the no_pref view shows.
        App.attendi(() -> senza.findViewById(R.id.no_pref).getVisibility() == View.VISIBLE);
        assertEquals("[HomeActivity]", App.indietro(senza).toString());
    }

    @Test
    public void aGuestGetsNoQrCodeAndNoFavourite() {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.ospite);
        DettaglioOffertaActivity dettaglio = dettaglio(App.segui(login, HomeActivity.class), "Pizzeria Bella Napoli");

        ((LinearLayout) dettaglio.findViewById(R.id.lista_offerte)).getChildAt(0).performClick();
        assertEquals("Effettua il login per ottenere il QrCode.", ShadowToast.getTextOfLatestToast());
        // A guest's tap on an offer must start no screen.
        assertEquals(null, shadowOf(dettaglio).peekNextStartedActivity());

        SwitchButton preferito = (SwitchButton) dettaglio.findViewById(R.id.preferiti_switch);
        preferito.performClick();
        assertEquals("Effettua il login per aggiungere un preferito.", ShadowToast.getTextOfLatestToast());
        // The switch must still be off after the guest's tap.
        assertFalse(preferito.isChecked());
    }
}
