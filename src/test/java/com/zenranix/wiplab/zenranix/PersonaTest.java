/*
 * Covers the person's account screens: reviews and votes, credits, category filters, the
 * how-it-works page, and personal data with a profile picture upload. Most tests first prepare
 * server state through Backend, such as a new person or an activation. They then log in and open
 * the screen from a Home menu entry through OffertaTest.menu. Results are checked both on screen
 * and back on the server through Backend calls.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PersonaTest {

    /** Answers the gallery request that the screen made with a picture file. */
    private static byte[] scegliFoto(Activity a) throws Exception {
        // The picture goes to a temporary file because the result Intent carries a file Uri; the
        // same bytes are returned so the upload can be compared.
        byte[] jpg = App.jpg();
        File file = File.createTempFile("foto", ".jpg");
        Files.write(file.toPath(), jpg);
        // Takes the gallery request the screen started and answers it with RESULT_OK and the
        // file's Uri.
        ShadowActivity.IntentForResult richiesta = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(richiesta.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return jpg;
    }

    @Test
    public void aReviewIsWrittenForAnActivatedCompanyAndThenShows() {
        // A fresh person plus one activation gives a company this person can review; the person
        // logs in below with the password pw.
        String id = Backend.nuovaPersona("recensore@example.it");
        Backend.attivazione(id, "104", "205");
        App.login("recensore@example.it", "pw");
        Activity mie = OffertaTest.menu(R.id.txt_recensioni);
        App.attendi(() -> !App.righe(mie, R.id.lista_mie_recensioni, R.id.titolo_esperienza).isEmpty());
        // Before any review is written, the first row shows its lascia_rec control.
        assertEquals(View.VISIBLE, ((ListView) mie.findViewById(R.id.lista_mie_recensioni)).getAdapter()
                .getView(0, null, null).findViewById(R.id.lascia_rec).getVisibility());
        App.tocca(mie, R.id.lista_mie_recensioni, R.id.titolo_esperienza, "Agenzia Mondo");
        ScriviRecensioneActivity scrivi = App.segui(mie, ScriviRecensioneActivity.class);

        App.clicca(scrivi, R.id.btn_invia);
        // Sending with no stars and no text is refused with a toast, and the screen stays.
        assertEquals("Scegli le stelle e scrivi la recensione.", ShadowToast.getTextOfLatestToast());

        App.clicca(scrivi, R.id.stella4);
        App.scrivi(scrivi, R.id.testo_recensione, "Viaggio organizzato benissimo");
        App.clicca(scrivi, R.id.btn_invia);
        MieRecensioniActivity dopo = App.segui(scrivi, MieRecensioniActivity.class);
        // After sending, the app moves to MieRecensioniActivity, and the list fills again with the
        // new text.
        App.attendi(() -> App.righe(dopo, R.id.lista_mie_recensioni, R.id.recensione).toString().contains("Viaggio organizzato"));
        View riga = ((ListView) dopo.findViewById(R.id.lista_mie_recensioni)).getAdapter().getView(0, null, null);
        // Once the review exists, its row hides lascia_rec.
        assertEquals(View.GONE, riga.findViewById(R.id.lascia_rec).getVisibility());
        // Compares resource ids, because drawables are not equal by value: the fourth star's
        // background must come from star_full.
        assertEquals(shadowOf(riga.getContext().getDrawable(R.drawable.star_full)).getCreatedFromResId(),
                shadowOf(riga.findViewById(R.id.stella4).getBackground()).getCreatedFromResId());
        assertEquals("[HomeActivity]", App.indietro(dopo).toString());
    }

    @Test
    public void aReviewGetsOneVoteFromEachPersonAndNoneFromItsAuthor() {
        HomeActivity home = App.login("mario.rossi@example.it", "mario123");
        DettaglioOffertaActivity dettaglio = OffertaTest.dettaglio(home, "Pizzeria Bella Napoli");
        LinearLayout recensioni = (LinearLayout) dettaglio.findViewById(R.id.lista_recensioni);
        App.attendi(() -> recensioni.getChildCount() > 0);
        recensioni.getChildAt(0).performClick();
        DettaglioRecensioneActivity recensione = App.segui(dettaglio, DettaglioRecensioneActivity.class);
        assertEquals("Pizza ottima e servizio veloce", App.testo(recensione, R.id.testo_recensione));

        App.clicca(recensione, R.id.like);
        App.attendi(() -> "Grazie per aver votato la recensione!".equals(App.messaggio()));
        App.clicca(recensione, R.id.unlike);
        // A second vote by the same person is refused, even when it is of the opposite kind.
        App.attendi(() -> "Hai gi\u00e0 votato questa recensione!".equals(App.messaggio()));
        assertEquals("[DettaglioOffertaActivity]", App.indietro(recensione).toString());

        // Mario's own review, opened from his reviews, can't be voted
        Activity mie = OffertaTest.menu(R.id.txt_recensioni);
        App.attendi(() -> App.righe(mie, R.id.lista_mie_recensioni, R.id.titolo_esperienza).toString().contains("ElettroCasa"));
        App.tocca(mie, R.id.lista_mie_recensioni, R.id.titolo_esperienza, "ElettroCasa");
        DettaglioRecensioneActivity propria = App.segui(mie, DettaglioRecensioneActivity.class);
        // On the author's own review, both vote controls are gone.
        assertEquals(View.GONE, propria.findViewById(R.id.like).getVisibility());
        assertEquals(View.GONE, propria.findViewById(R.id.unlike).getVisibility());
    }

    @Test
    public void creditsCountTheScannedQrCodes() {
        String id = Backend.nuovaPersona("crediti@example.it");
        // Two activations, of which the company scans only one, should count as exactly one
        // credit.
        String codice = Backend.attivazione(id, "101", "201");
        Backend.attivazione(id, "101", "202");
        Backend.post("scansiona_qrcode.php", "codice", codice, "id_azienda", "101");
        App.login("crediti@example.it", "pw");
        Activity crediti = OffertaTest.menu(R.id.txt_crediti);
        App.attendi(() -> App.testo(crediti, R.id.numero_crediti).length() > 0);
        assertEquals("1", App.testo(crediti, R.id.numero_crediti));
        assertEquals("10", App.testo(crediti, R.id.numero_crediti_totale));
        assertEquals("0", App.testo(crediti, R.id.euro_bonus));
        assertEquals("[HomeActivity]", App.indietro(crediti).toString());
    }

    @Test
    public void savedCategoriesReachTheServerAndHome() {
        Backend.nuovaPersona("filtri@example.it");
        App.login("filtri@example.it", "pw");
        Activity filtri = OffertaTest.menu(R.id.txt_categorie);
        // Waits on the last category label, so all ten labels have loaded before any is read.
        App.attendi(() -> App.testo(filtri, R.id.categ_10_txt).length() > 0);
        assertEquals("Food & Drink", App.testo(filtri, R.id.categ_1_txt));
        assertEquals("Viaggi", App.testo(filtri, R.id.categ_10_txt));
        ((SwitchButton) filtri.findViewById(R.id.categ_1)).setChecked(false);
        // Not saved on the server: not kept here either
        App.guasto("filtro_categorie.php", () -> {
            App.clicca(filtri, R.id.salva_filtri);
            App.attendi(() -> "Salvataggio non riuscito. Riprovare.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // With the save failing, the local flag stays true.
        assertTrue(HomeActivity.settings.getBoolean("categ_1", false));
        App.clicca(filtri, R.id.salva_filtri);
        App.attendi(() -> "Filtri salvati con successo.".equals(ShadowToast.getTextOfLatestToast()));
        // The server now holds category 1 off and the other nine on, as ten comma-separated 0/1
        // values in category order.
        assertEquals("0,1,1,1,1,1,1,1,1,1", Backend.post("filtro_start.php", "id_utente", HomeActivity.settings.getString("id_utente", null)));
        assertEquals("[HomeActivity]", App.indietro(filtri).toString());

        // A fresh Home then lists Terme del Sole and no Pizzeria row, following the saved flags.
        HomeActivity home = (HomeActivity) App.avvia();
        App.attendi(() -> !App.righe(home, R.id.lista_home, R.id.provincia_esperienza).isEmpty());
        String righe = App.righe(home, R.id.lista_home, R.id.provincia_esperienza).toString();
        assertTrue(righe, righe.contains("Terme del Sole") && !righe.contains("Pizzeria"));
    }

    @Test
    public void howItWorksLoadsItsPage() {
        App.login("mario.rossi@example.it", "mario123");
        Activity come = OffertaTest.menu(R.id.txt_come_funziona);
        // Reads the URL the WebView was asked to load, then fetches that page through Backend to
        // check its content.
        String url = shadowOf((WebView) come.findViewById(R.id.pagina_web_come_funziona)).getLastLoadedUrl();
        assertTrue(new String(Backend.get(url)).contains("Come funziona"));
        assertEquals("[HomeActivity]", App.indietro(come).toString());
    }

    @Test
    public void personalDataShowsTheStoredDataAndUploadsANewPicture() throws Exception {
        App.login("giulia.bianchi@example.it", "giulia123");
        Activity dati = OffertaTest.menu(R.id.txt_dati_pers);
        assertEquals("gbianchi", App.testo(dati, R.id.username));
        assertEquals("Corso Francia 10", App.testo(dati, R.id.indirizzo));

        App.clicca(dati, R.id.immagine_profilo);
        byte[] foto = scegliFoto(dati);
        App.attendi(() -> "Foto del profilo aggiornata.".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded bytes are stored under the person's id, 2 for Giulia, and must equal the
        // chosen file byte for byte.
        assertArrayEquals(foto, Backend.get("http://www.app-server.example/images/foto_profilo/2.jpg"));

        App.clicca(dati, R.id.txt_categorie);
        FiltraCategorieActivity filtri = App.segui(dati, FiltraCategorieActivity.class);
        // Back from categories opened here returns to personal data.
        filtri.onBackPressed();
        App.segui(filtri, DatiPersonaliActivity.class);
    }
}
