package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OffertaTest {

    /** From Home, opens the detail of the company whose row shows the name. */
    static DettaglioOffertaActivity dettaglio(HomeActivity home, String azienda) {
        App.attendi(() -> App.righe(home, R.id.lista_home, R.id.provincia_esperienza).toString().contains(azienda));
        App.tocca(home, R.id.lista_home, R.id.provincia_esperienza, azienda);
        DettaglioOffertaActivity dettaglio = App.segui(home, DettaglioOffertaActivity.class);
        LinearLayout offerte = (LinearLayout) dettaglio.findViewById(R.id.lista_offerte);
        App.attendi(() -> offerte.getChildCount() > 0);
        return dettaglio;
    }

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
        App.attendi(() -> ((ListView) risultati.findViewById(R.id.lista_risultati_ricerca)).getAdapter() != null
                || risultati.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        return risultati;
    }

    @Test
    public void aSearchFindsAnOfferByItsKeywordOnly() {
        App.login("luca.verdi@example.it", "luca123");
        RisultatiRicerca risultati = cerca("margherita");
        assertEquals("[Pizzeria Bella Napoli]", App.righe(risultati, R.id.lista_risultati_ricerca, R.id.nome_esperienza).toString());

        // The detail opened from a result goes back to the same search
        App.tocca(risultati, R.id.lista_risultati_ricerca, R.id.nome_esperienza, "Pizzeria");
        DettaglioOffertaActivity dettaglio = App.segui(risultati, DettaglioOffertaActivity.class);
        dettaglio.onBackPressed();
        RisultatiRicerca ancora = App.segui(dettaglio, RisultatiRicerca.class);
        App.attendi(() -> ((ListView) ancora.findViewById(R.id.lista_risultati_ricerca)).getAdapter() != null);
        assertEquals("[Pizzeria Bella Napoli]", App.righe(ancora, R.id.lista_risultati_ricerca, R.id.nome_esperienza).toString());

        risultati = cerca("astronave");
        assertEquals(View.VISIBLE, risultati.findViewById(R.id.no_result).getVisibility());
    }

    @Test
    public void aQrCodeIsSavedListedAndDeleted() {
        HomeActivity home = App.login("mario.rossi@example.it", "mario123");
        DettaglioOffertaActivity dettaglio = dettaglio(home, "ElettroCasa");
        ((LinearLayout) dettaglio.findViewById(R.id.lista_offerte)).getChildAt(0).performClick();
        ConcludiAcquistoaActivity qr = App.segui(dettaglio, ConcludiAcquistoaActivity.class);
        App.attendi(() -> "QrCode scaricato con successo.".equals(ShadowToast.getTextOfLatestToast()));
        File png = new File(Environment.getExternalStorageDirectory(), "1piu1QRCODES/204_1_103.png");
        assertTrue(png.length() > 0);

        Activity salvate = menu(R.id.txt_offerte_salvate);
        assertEquals("[Riparazione schermo]", App.righe(salvate, R.id.lista_mie_offerte, R.id.titolo_esperienza).toString());

        ListView lista = (ListView) salvate.findViewById(R.id.lista_mie_offerte);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.canc_off).performClick();
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        conferma.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.attendi(() -> true);
        assertEquals("[]", App.righe(salvate, R.id.lista_mie_offerte, R.id.titolo_esperienza).toString());
        assertFalse(png.exists());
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
        assertTrue(preferito.isChecked());
        preferito.performClick();
        App.attendi(() -> "Rimosso dai preferiti.".equals(ShadowToast.getTextOfLatestToast()));
        Activity senza = menu(R.id.txt_preferiti);
        App.attendi(() -> senza.findViewById(R.id.no_pref).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGuestGetsNoQrCodeAndNoFavourite() {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.ospite);
        DettaglioOffertaActivity dettaglio = dettaglio(App.segui(login, HomeActivity.class), "Pizzeria Bella Napoli");

        ((LinearLayout) dettaglio.findViewById(R.id.lista_offerte)).getChildAt(0).performClick();
        assertEquals("Effettua il login per ottenere il QrCode.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dettaglio).peekNextStartedActivity());

        SwitchButton preferito = (SwitchButton) dettaglio.findViewById(R.id.preferiti_switch);
        preferito.performClick();
        assertEquals("Effettua il login per aggiungere un preferito.", ShadowToast.getTextOfLatestToast());
        assertFalse(preferito.isChecked());
    }
}
