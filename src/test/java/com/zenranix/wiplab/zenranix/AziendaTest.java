/*
 * Drives the company side of the app end to end under Robolectric: company accounts log in, scan
 * customers' QR codes, add and renew offers, and edit their profile, while Backend checks the
 * server's replies beside what the screens show. Each test starts from App.login or App.avvia,
 * moves between screens with App.segui and App.indietro, and waits on App.attendi while the
 * AsyncTasks finish. App.guasto makes named scripts unreachable for a block, to check how screens
 * behave with no reply.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AziendaTest {

    /**
     * Opens the company profile screen that the menu entry txt_dati_pers leads to, through
     * OffertaTest.menu.
     */
    private static Activity profilo() {
        return OffertaTest.menu(R.id.txt_dati_pers);
    }

    /** Reads the code that a saved QR code picture encodes, as a scanner app would. */
    private static String leggiQr(File png) throws Exception {
        // Hands the ARGB pixels to ZXing, which binarizes them and decodes the QR code; decode
        // throws when the picture holds no readable code.
        BufferedImage img = ImageIO.read(png);
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
    }

    private static String scansiona(Activity scan, String codice) {
        // Takes the scan request the screen started and checks that it targets the ZXing scanner
        // action, then answers as a scanner would, with the code in SCAN_RESULT.
        ShadowActivity.IntentForResult richiesta = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", richiesta.intent.getAction());
        shadowOf(scan).receiveResult(richiesta.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codice));
        // The verdict arrives asynchronously, so the test waits until esito_scan shows any text.
        App.attendi(() -> App.testo(scan, R.id.esito_scan).length() > 0);
        return App.testo(scan, R.id.esito_scan);
    }

    @Test
    public void aPersonsQrCodeScannedByItsCompanyCountsOnceAndRaisesTheirCredits() throws Exception {
        // A freshly registered person, so the credit reply checked below concerns only this test's
        // scans.
        String id = Backend.nuovaPersona("cliente@example.it");
        HomeActivity home = App.login("cliente@example.it", "pw");
        DettaglioOffertaActivity dettaglio = OffertaTest.dettaglio(home, "Pizzeria Bella Napoli");
        ((LinearLayout) dettaglio.findViewById(R.id.lista_offerte)).getChildAt(0).performClick();
        App.segui(dettaglio, ConcludiAcquistoaActivity.class);
        App.attendi(() -> "QrCode scaricato con successo.".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file's name holds the person's id between two fixed numbers; leggiQr recovers
        // the code that the picture encodes.
        String codice = leggiQr(new File(Environment.getExternalStorageDirectory(), "1piu1QRCODES/201_" + id + "_101.png"));

        // App.avvia reopens the launcher screen, where the logout entry ends the session before
        // the next login.
        App.clicca(App.avvia(), R.id.txt_logout);
        App.login("elettro@example.it", "elettro123");
        // A company other than the one that issued the code must reject it.
        assertEquals("QrCode non valido: appartiene a un'altra azienda.", scansiona(OffertaTest.menu(R.id.txt_scan_qrcode), codice));

        App.clicca(App.avvia(), R.id.txt_logout);
        App.login("pizzeria@example.it", "pizza123");
        assertEquals("QrCode registrato: credito assegnato al cliente.", scansiona(OffertaTest.menu(R.id.txt_scan_qrcode), codice));
        // The same code scanned a second time by the right company is refused, so it counts only
        // once.
        assertEquals("QrCode gi\u00e0 utilizzato.", scansiona(OffertaTest.menu(R.id.txt_scan_qrcode), codice));
        // The credits script must answer with this exact string after the one accepted scan.
        assertEquals("1$10$0", Backend.post("tuoi_crediti.php", "id_utente", id));

        Activity scansionati = OffertaTest.menu(R.id.txt_scansionate);
        // The scanned offer then shows in the company's list of scanned codes, under its title as
        // the row displays it.
        App.attendi(() -> App.righe(scansionati, R.id.lista_scansionati, R.id.titolo_esperienza).contains("Pizza margherita..."));
    }

    @Test
    public void aNewOfferShowsAmongTheCompanysOffersWithItsPrices() {
        App.login("elettro@example.it", "elettro123");
        Activity nuova = OffertaTest.menu(R.id.txt_add_offerta);
        App.scrivi(nuova, R.id.txt_titolo_offerta, "Cover in omaggio");
        App.scrivi(nuova, R.id.txt_prezzo1, "20");
        App.clicca(nuova, R.id.carica_off);
        // With the second price missing, the form is refused by a toast before anything is sent.
        assertEquals("E' necessario inserire il titolo, il prezzo iniziale e il prezzo scontato per inviare una nuova offerta.",
                ShadowToast.getTextOfLatestToast());
        App.scrivi(nuova, R.id.txt_prezzo2, "15");
        App.clicca(nuova, R.id.carica_off);
        App.attendi(() -> "Offerta caricata con successo!".equals(App.messaggio()));
        // Pressing back from the form must open HomeActivity and nothing else.
        assertEquals("[HomeActivity]", App.indietro(nuova).toString());

        // Since the company is already logged in, the launcher's HomeActivity stays open, and its
        // list must gain the new offer.
        HomeActivity home = (HomeActivity) App.avvia();
        App.attendi(() -> App.righe(home, R.id.lista_home, R.id.nome_esperienza).contains("Cover in omaggio"));
        String offerte = Backend.post("home_azienda.php", "id_azienda", "103");
        // The backend's offer list for the company must carry the new title with both prices.
        assertTrue(offerte, offerte.contains("$Cover in omaggio$-$20$15$1$"));
    }

    @Test
    public void anOffersSummaryLoadsAndItIsRenewedForNextMonth() {
        HomeActivity primo = App.login("pizzeria@example.it", "pizza123");
        App.attendi(() -> App.righe(primo, R.id.lista_home, R.id.nome_esperienza).contains("Menu famiglia"));
        App.tocca(primo, R.id.lista_home, R.id.nome_esperienza, "Menu famiglia");
        DettaglioOffertaAziendaActivity dettaglio = App.segui(primo, DettaglioOffertaAziendaActivity.class);
        String url = shadowOf((WebView) dettaglio.findViewById(R.id.webview)).getLastLoadedUrl();
        // The summary page loaded in the WebView is fetched directly and must show the offer's
        // starting price.
        assertTrue(new String(Backend.get(url)).contains("Prezzo iniziale: 44"));

        // Ticking the next-month box renews the offer, which a dialog confirms.
        App.clicca(dettaglio, R.id.check_mese_succ);
        App.attendi(() -> "L'offerta \u00e8 stata rinnovata e sar\u00e0 visibile anche il mese successivo.".equals(App.messaggio()));
        assertEquals("[HomeActivity]", App.indietro(dettaglio).toString());

        // An offer pending review can't be renewed yet
        HomeActivity home = (HomeActivity) App.avvia();
        App.attendi(() -> App.righe(home, R.id.lista_home, R.id.nome_esperienza).contains("Pizza al metro"));
        App.tocca(home, R.id.lista_home, R.id.nome_esperienza, "Pizza al metro");
        DettaglioOffertaAziendaActivity inRevisione = App.segui(home, DettaglioOffertaAziendaActivity.class);
        // An offer under review shows the pending notice and hides the renewal box.
        assertEquals(View.VISIBLE, inRevisione.findViewById(R.id.off_sosp_txt).getVisibility());
        assertEquals(View.GONE, inRevisione.findViewById(R.id.cont_mese_succ).getVisibility());
    }

    @Test
    public void theProfileShowsItsFiguresAndAPhotoTakenWithTheCamera() throws Exception {
        // Declaring a camera lets the profile offer to take a photo, which the second half of the
        // test uses.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        App.login("terme@example.it", "terme123");
        // With no reply the profile shows no figures, and its photos can still be changed
        App.guasto("profilo_azienda.php", () -> {
            Activity senza = profilo();
            App.attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
            App.clicca(senza, R.id.immagine_profilo);
            assertEquals("[HomeActivity]", App.indietro(senza).toString());
        });
        // The profile reply is split on '#'; fields 1 to 3 are the figures the screen must show.
        String[] figure = Backend.post("profilo_azienda.php", "id_cliente", "102").split("#");
        Activity profilo = profilo();
        App.attendi(() -> App.testo(profilo, R.id.num_vis).length() > 0);
        assertEquals(figure[1], App.testo(profilo, R.id.num_vis));
        assertEquals(figure[2], App.testo(profilo, R.id.num_attiv));
        assertEquals(figure[3], App.testo(profilo, R.id.num_down));

        App.clicca(profilo, R.id.immagine_profilo);
        // Item 0 of the photo dialog asks for the camera; the test plays the camera by writing a
        // JPEG to the file named in EXTRA_OUTPUT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult scatto = shadowOf(profilo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, scatto.intent.getAction());
        byte[] jpg = App.jpg();
        Files.write(new File(((Uri) scatto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpg);
        // An upload that gets no reply leaves the photos as they were
        App.guasto("upload_foto.php", () -> {
            shadowOf(profilo).receiveResult(scatto.intent, Activity.RESULT_OK, null);
            App.attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(",,,,", HomeActivity.settings.getString("foto_azienda", null));
        shadowOf(profilo).receiveResult(scatto.intent, Activity.RESULT_OK, null);
        // Delivering the same capture again uploads it for real; the test waits until field 4 of
        // the profile reply starts with 102_, digits and .jpg.
        App.attendi(() -> Backend.post("profilo_azienda.php", "id_cliente", "102").split("#")[4].matches("102_\\d+\\.jpg,.*"));

        String foto = Backend.post("profilo_azienda.php", "id_cliente", "102").split("#")[4].split(",")[0];
        // The server must return exactly the uploaded bytes for the new file name.
        assertArrayEquals(jpg, Backend.get("http://www.server.example/images/foto_aziende/" + foto));
        // Opening the profile again refreshes the stored photo list, so it must start with the new
        // name.
        profilo();
        App.attendi(() -> HomeActivity.settings.getString("foto_azienda", "").startsWith(foto));
    }

    @Test
    public void theProfileButtonsOpenTheirScreensAndCompanyDataGoesBackToIt() {
        App.login("viaggi@example.it", "viaggi123");
        // Each button is paired by index with the screen it opens.
        int[] bottoni = {R.id.carica_offerte_btn, R.id.scan_qrcode_btn, R.id.scansionate_btn};
        Class<?>[] schermate = {InserisciOffertaActivity.class, ScanQrCodeActivity.class, ScansionatiActivity.class};
        for (int i = 0; i < bottoni.length; i++) {
            // The test opens a fresh profile on each round, since going back finishes the opened
            // screen and opens a new profile.
            Activity profilo = profilo();
            App.clicca(profilo, bottoni[i]);
            Activity schermata = App.segui(profilo);
            assertEquals(schermate[i], schermata.getClass());
            assertEquals("[ProfiloAziendaActivity]", App.indietro(schermata).toString());
        }
        Activity profilo = profilo();
        App.clicca(profilo, R.id.dati_aziendali_btn);
        DatiAziendaliActivity dati = App.segui(profilo, DatiAziendaliActivity.class);
        // The company data screen shows the name and number stored for this account.
        assertEquals("Agenzia Mondo", App.testo(dati, R.id.nome_att));
        assertEquals("66554433221", App.testo(dati, R.id.iva));
        // This uses onBackPressed rather than the back key, and it must open
        // ProfiloAziendaActivity.
        dati.onBackPressed();
        App.segui(dati, ProfiloAziendaActivity.class);
    }
}
