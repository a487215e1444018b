// Stand-in for the app's PHP backend, which can't be had here: a small working replacement that
// answers every script and picture the app calls, on ports 80 and 443 of this machine. The app's
// host names point here through the hosts file beside it (-Djdk.net.hosts.file=stubs/hosts).
// Its data lives in memory, loaded at start from stubs/backend/seed.txt.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {

    static final String PICTURES = "http://www.app-server.example/images/";

    static final class Account {
        String id;
        boolean azienda;
        Map<String, String> f = new HashMap<>();
        String[] filtri = {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
        // The company's five photo names, comma-separated, as ProfiloAziendaActivity stores them
        String foto = ",,,,";

        String primaFoto() {
            for (String f : foto.split(",")) {
                if (!f.isEmpty()) {
                    return f;
                }
            }
            return "";
        }
    }

    static final class Offerta {
        String id, idAzienda, titolo, descrizione, prezzoIn, prezzoFn, stato, giorni = "";
        int visualizzazioni;
        boolean rinnovo;
    }

    static final class Recensione {
        String id, idUtente, idAzienda, stelle, testo, data;
        int like, unlike;
        Set<String> votanti = new HashSet<>();
    }

    static final class Attivazione {
        String codice, idUtente, idAzienda, idOfferta, bonus = "0", data;
        boolean scansionata;
    }

    private static StandInServer running;

    final List<String> categorie = new ArrayList<>();
    final Map<String, Account> account = new LinkedHashMap<>();
    final Map<String, Offerta> offerte = new LinkedHashMap<>();
    final Map<String, Recensione> recensioni = new LinkedHashMap<>();
    final List<Attivazione> attivazioni = new ArrayList<>();
    final Set<String> preferiti = new HashSet<>();
    final Map<String, byte[]> immagini = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int prossimoId = 1000;

    /** Starts the server once per JVM, on ports 80 and 443; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        StandInServer backend = new StandInServer();
        backend.load(Paths.get("stubs/backend/seed.txt"));

        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", backend);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, with the JDK's own providers: Robolectric later puts
        // Conscrypt first for the whole JVM, and the JDK's TLS can't start up on it.
        ssl.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", backend);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        running = backend;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend listening on ports 80 and 443.");
    }

    void load(java.nio.file.Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\|", -1);
            switch (c[0]) {
                case "C":
                    categorie.addAll(Arrays.asList(c).subList(1, c.length));
                    break;
                case "U": {
                    Account a = nuovoAccount(c[1], false);
                    put(a, c, 2, "email", "password", "username", "nome", "cognome", "telefono", "citta", "provincia", "indirizzo");
                    a.filtri = c[11].split("");
                    break;
                }
                case "A": {
                    Account a = nuovoAccount(c[1], true);
                    put(a, c, 2, "email", "password", "nome_att", "categ", "ragione", "legale", "operativa", "iva", "cod_fisc",
                            "telefono", "cap", "citta", "provincia", "descrizione", "nome", "cognome", "punto", "lat", "lon");
                    break;
                }
                case "O": {
                    Offerta o = new Offerta();
                    o.id = c[1]; o.idAzienda = c[2]; o.titolo = c[3]; o.descrizione = c[4];
                    o.prezzoIn = c[5]; o.prezzoFn = c[6]; o.stato = c[7];
                    offerte.put(o.id, o);
                    break;
                }
                case "R": {
                    Recensione r = new Recensione();
                    r.id = c[1]; r.idUtente = c[2]; r.idAzienda = c[3]; r.stelle = c[4]; r.testo = c[5]; r.data = c[6];
                    recensioni.put(r.id, r);
                    break;
                }
                default:
                    throw new IOException("Unknown seed line: " + line);
            }
        }
    }

    private Account nuovoAccount(String id, boolean azienda) {
        Account a = new Account();
        a.id = id;
        a.azienda = azienda;
        account.put(id, a);
        return a;
    }

    private static void put(Account a, String[] c, int from, String... keys) {
        for (int i = 0; i < keys.length; i++) {
            a.f.put(keys[i], c[from + i]);
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // The scripts that the JVM property standin.guasto lists (comma-separated) are out of
            // reach: their connections close with no reply, as a network failure leaves them
            if (Arrays.asList(System.getProperty("standin.guasto", "").split(",")).contains(path.substring(path.lastIndexOf('/') + 1))) {
                ex.close();
                return;
            }
            byte[] body;
            String type = "text/html; charset=utf-8";
            int status = 200;
            if (path.startsWith("/images/")) {
                body = immagine(path.substring("/images/".length()));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                leggiParametri(ex, p, files);
                String answer;
                synchronized (this) {
                    answer = script(path.substring(path.lastIndexOf('/') + 1), p, files);
                }
                if (answer == null) {
                    status = 404;
                    answer = "Not found";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private synchronized byte[] immagine(String name) {
        if (name.startsWith("qrcode/") && name.endsWith(".png")) {
            String codice = name.substring("qrcode/".length(), name.length() - ".png".length());
            for (Attivazione a : attivazioni) {
                if (a.codice.equals(codice)) {
                    return qrPng(codice);
                }
            }
            return null;
        }
        return immagini.get(name);
    }

    static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void leggiParametri(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            decodifica(query, p);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + "boundary=".length()).replace("\"", "").split(";")[0], p, files);
        } else if (body.length > 0) {
            decodifica(new String(body, StandardCharsets.ISO_8859_1), p);
        }
    }

    private static void decodifica(String form, Map<String, String> p) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, sep, 0);
        while (start >= 0) {
            int headStart = start + sep.length + 2;
            int next = indexOf(body, sep, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attributo(head, "name");
                if (name != null && attributo(head, "filename") != null) {
                    files.put(name, data);
                } else if (name != null) {
                    p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attributo(String head, String name) {
        String key = " " + name + "=\"";
        int i = head.indexOf(key);
        return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- scripts

    private static boolean vuoto(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** One record: the fields joined by '$', an empty field written as '-', and '##' after it. */
    private static String rec(Object... fields) {
        StringBuilder s = new StringBuilder();
        for (Object f : fields) {
            if (s.length() > 0) {
                s.append('$');
            }
            s.append(f == null || f.toString().isEmpty() ? "-" : f.toString());
        }
        return s.append("##").toString();
    }

    String script(String name, Map<String, String> p, Map<String, byte[]> files) {
        switch (name) {
            case "login.php": return login(p);
            case "verif_fb.php": return verifFacebook(p);
            case "dati_personali.php": return datiPersonali(p);
            case "recupera_password.php": return recuperaPassword(p);
            case "registrazione_utente.php": return registrazione(p, false);
            case "registrazione_azienda.php": return registrazione(p, true);
            case "categorie2.php": return String.join(",", categorie);
            case "filtro_categorie.php": return filtroCategorie(p);
            case "filtro_start.php": return filtroStart(p);
            case "ricerca.php": return ricerca(p);
            case "home.php": return home(p);
            case "home_azienda.php": return homeAzienda(p);
            case "dettaglio_azienda.php": return dettaglioAzienda(p);
            case "preferiti2.php": return preferiti(p);
            case "aggiungi_preferiti.php": return aggiungiPreferiti(p);
            case "carica_offerta.php": return caricaOfferta(p);
            case "riepilogo_offerta.php": return riepilogoOfferta(p);
            case "mese_successivo.php": return meseSuccessivo(p);
            case "profilo_azienda.php": return profiloAzienda(p);
            case "upload_foto.php": return uploadFoto(p, files);
            case "carica_foto.php": return caricaFoto(p);
            case "qrcode_attivazione.php": return qrcodeAttivazione(p);
            case "attiva_bonus.php": return attivaBonus(p);
            case "scansiona_qrcode.php": return scansiona(p);
            case "scansionate.php": return scansionate(p);
            case "tuoi_crediti.php": return crediti(p);
            case "mie_recensioni.php": return mieRecensioni(p);
            case "scrivi_recensione.php": return scriviRecensione(p, files);
            case "like_unlike.php": return likeUnlike(p);
            case "carica_foto_profilo.php": return caricaFotoProfilo(p, files);
            case "come_funziona_app.php": return comeFunziona();
            default: return null;
        }
    }

    private Account perEmail(String email) {
        for (Account a : account.values()) {
            if (a.f.get("email").equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account azienda(String id) {
        Account a = id == null ? null : account.get(id);
        return a != null && a.azienda ? a : null;
    }

    private Account persona(String id) {
        Account a = id == null ? null : account.get(id);
        return a != null && !a.azienda ? a : null;
    }

    private static String sessione(String esito, Account a) {
        return esito + "," + a.id + "," + (a.azienda ? "A" : "U") + ",";
    }

    private String login(Map<String, String> p) {
        if (vuoto(p.get("email")) || vuoto(p.get("password"))) {
            return "0";
        }
        Account a = perEmail(p.get("email").trim());
        return a != null && a.f.get("password").equals(p.get("password")) ? sessione("2", a) : "1";
    }

    private String verifFacebook(Map<String, String> p) {
        String email = p.get("email");
        if (vuoto(email)) {
            return "0";
        }
        Account a = perEmail(email.trim());
        if (a != null) {
            return sessione("1", a);
        }
        a = nuovoAccount(String.valueOf(++prossimoId), false);
        a.f.put("email", email.trim());
        a.f.put("password", "");
        a.f.put("username", email.trim().split("@")[0]);
        a.f.put("nome", p.get("nome"));
        a.f.put("cognome", p.get("cognome"));
        return sessione("2", a);
    }

    private String datiPersonali(Map<String, String> p) {
        Account a = account.get(vuoto(p.get("id_utente")) ? p.get("id_azienda") : p.get("id_utente"));
        if (a == null) {
            return "0";
        }
        String[] keys = a.azienda
                ? new String[]{"email", "nome_att", "categ", "ragione", "legale", "operativa", "iva", "cod_fisc", "telefono", "cap",
                        "citta", "provincia", "descrizione", "nome", "cognome", "punto"}
                : new String[]{"username", "nome", "cognome", "email", "telefono", "citta", "provincia", "indirizzo"};
        Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = a.f.get(keys[i]);
        }
        String r = rec(values);
        return r.substring(0, r.length() - 2);
    }

    private String recuperaPassword(Map<String, String> p) {
        String email = p.get("email") == null ? "" : p.get("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "2";
        }
        return perEmail(email) != null ? "1" : "0";
    }

    private String registrazione(Map<String, String> p, boolean azienda) {
        if (vuoto(p.get("email")) || vuoto(p.get("password")) || vuoto(p.get(azienda ? "nome_att" : "nome"))) {
            return "0";
        }
        if (perEmail(p.get("email").trim()) != null) {
            return "2";
        }
        Account a = nuovoAccount(String.valueOf(++prossimoId), azienda);
        a.f.putAll(p);
        a.f.remove("chiave");
        a.f.put("email", p.get("email").trim());
        return "1";
    }

    private String filtroCategorie(Map<String, String> p) {
        Account a = persona(p.get("id_utente"));
        if (a == null) {
            return "0";
        }
        for (int i = 0; i < 10; i++) {
            a.filtri[i] = "0".equals(p.get("a" + (i + 1))) ? "0" : "1";
        }
        return "1";
    }

    private String filtroStart(Map<String, String> p) {
        Account a = persona(p.get("id_utente"));
        return a == null ? "0" : String.join(",", a.filtri);
    }

    /** The category's id, 1 to 10, from its name; 0 when it is none of the ten. */
    private int categoria(Account azienda) {
        for (int i = 0; i < categorie.size(); i++) {
            if (categorie.get(i).equalsIgnoreCase(azienda.f.getOrDefault("categ", ""))) {
                return i + 1;
            }
        }
        return 0;
    }

    private List<Offerta> attive(Account azienda) {
        List<Offerta> l = new ArrayList<>();
        for (Offerta o : offerte.values()) {
            if (o.idAzienda.equals(azienda.id) && o.stato.equals("1")) {
                l.add(o);
            }
        }
        return l;
    }

    private String stelle(Account azienda) {
        int somma = 0, n = 0;
        for (Recensione r : recensioni.values()) {
            if (r.idAzienda.equals(azienda.id)) {
                somma += Integer.parseInt(r.stelle);
                n++;
            }
        }
        return n == 0 ? "0" : String.valueOf(Math.round((float) somma / n));
    }

    private String preferito(String idUtente, Account azienda) {
        return preferiti.contains(idUtente + ":" + azienda.id) ? "1" : "0";
    }

    private int download(Account azienda, Offerta offerta, boolean soloScansionate) {
        int n = 0;
        for (Attivazione a : attivazioni) {
            if (a.idAzienda.equals(azienda.id) && (offerta == null || a.idOfferta.equals(offerta.id)) && (a.scansionata || !soloScansionate)) {
                n++;
            }
        }
        return n;
    }

    private static String ids(List<Offerta> l) {
        StringBuilder s = new StringBuilder();
        for (Offerta o : l) {
            s.append(s.length() > 0 ? "," : "").append(o.id);
        }
        return s.toString();
    }

    private static boolean contiene(String testo, String cercato) {
        return testo != null && testo.toLowerCase(Locale.ITALIAN).contains(cercato.toLowerCase(Locale.ITALIAN));
    }

    private String ricerca(Map<String, String> p) {
        String parola = p.getOrDefault("parola_chiave", "").trim();
        String cat = p.getOrDefault("categoria", "").trim();
        String dove = p.getOrDefault("dove", "").trim();
        double lat = numero(p.get("lat")), lon = numero(p.get("lon"));
        StringBuilder out = new StringBuilder();
        for (Account a : account.values()) {
            List<Offerta> l = attive(a);
            if (!a.azienda || l.isEmpty()) {
                continue;
            }
            boolean parolaOk = parola.isEmpty() || contiene(a.f.get("nome_att"), parola) || contiene(a.f.get("descrizione"), parola);
            for (Offerta o : l) {
                parolaOk |= contiene(o.titolo, parola) || contiene(o.descrizione, parola);
            }
            boolean catOk = cat.isEmpty() || cat.equals("0") || cat.equals(String.valueOf(categoria(a)));
            boolean doveOk = dove.isEmpty() || contiene(a.f.get("citta"), dove) || contiene(a.f.get("provincia"), dove)
                    || contiene(a.f.get("operativa"), dove);
            if (!parolaOk || !catOk || !doveOk) {
                continue;
            }
            double alat = numero(a.f.get("lat")), alon = numero(a.f.get("lon"));
            String distanza = lat == 0 && lon == 0 || alat == 0 && alon == 0 ? "0"
                    : String.format(Locale.ROOT, "%.1f", km(lat, lon, alat, alon));
            Offerta ultima = l.get(l.size() - 1);
            out.append(rec(a.id, a.f.get("nome_att"), a.f.get("operativa"), a.f.getOrDefault("lat", "0"), a.f.getOrDefault("lon", "0"),
                    distanza, a.primaFoto(), stelle(a), preferito(p.get("id_utente"), a), ultima.prezzoFn, ids(l), download(a, null, false)));
        }
        return out.toString();
    }

    private static double numero(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private String home(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        for (Account a : account.values()) {
            List<Offerta> l = attive(a);
            int cat = a.azienda ? categoria(a) : 0;
            if (l.isEmpty() || cat == 0 || !"1".equals(p.get("c" + cat))) {
                continue;
            }
            Offerta ultima = l.get(l.size() - 1);
            out.append(rec(a.id, a.f.get("nome_att"), a.f.get("operativa"), a.primaFoto(), stelle(a), preferito(p.get("id_utente"), a),
                    l.size(), ids(l), ultima.titolo, ultima.prezzoIn, ultima.prezzoFn, download(a, null, false), ultima.id));
        }
        return out.toString();
    }

    private String homeAzienda(Map<String, String> p) {
        Account a = azienda(p.get("id_azienda"));
        StringBuilder out = new StringBuilder();
        for (Offerta o : offerte.values()) {
            if (a != null && o.idAzienda.equals(a.id)) {
                out.append(rec(o.id, o.titolo, o.descrizione, o.prezzoIn, o.prezzoFn, o.stato, download(a, o, true),
                        o.visualizzazioni, download(a, o, false), a.primaFoto(), LocalDate.now().withDayOfMonth(1).plusMonths(o.rinnovo ? 2 : 1)));
            }
        }
        return out.toString();
    }

    private String dettaglioAzienda(Map<String, String> p) {
        Account a = azienda(p.get("id_azienda"));
        if (a == null) {
            return "0";
        }
        StringBuilder out = new StringBuilder(rec("A", a.f.get("nome_att"), a.f.get("operativa"), a.f.get("descrizione"), a.primaFoto(),
                preferito(p.get("id_utente"), a)));
        for (Offerta o : attive(a)) {
            o.visualizzazioni++;
            out.append(rec("O", o.id, o.titolo, o.descrizione, o.prezzoIn, o.prezzoFn));
        }
        for (Recensione r : recensioni.values()) {
            if (r.idAzienda.equals(a.id)) {
                Account autore = account.get(r.idUtente);
                out.append(rec("R", r.id, r.idUtente, autore == null ? "" : autore.f.get("nome"), r.stelle, r.testo, r.data, r.like, r.unlike));
            }
        }
        return out.toString();
    }

    private String preferiti(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        for (Account a : account.values()) {
            if (a.azienda && preferiti.contains(p.get("id_utente") + ":" + a.id)) {
                List<Offerta> l = attive(a);
                Offerta ultima = l.isEmpty() ? null : l.get(l.size() - 1);
                out.append(rec(a.f.get("nome_att"), a.f.get("operativa"), stelle(a), ultima == null ? "" : ultima.prezzoFn,
                        ultima == null ? "" : ultima.prezzoIn, a.primaFoto(), a.id, "1", l.size(), ids(l)));
            }
        }
        return out.toString();
    }

    private String aggiungiPreferiti(Map<String, String> p) {
        if (persona(p.get("id_utente")) == null || azienda(p.get("id_azienda")) == null) {
            return "0";
        }
        String key = p.get("id_utente") + ":" + p.get("id_azienda");
        if ("1".equals(p.get("valore"))) {
            preferiti.add(key);
        } else {
            preferiti.remove(key);
        }
        return "1";
    }

    private String caricaOfferta(Map<String, String> p) {
        Account a = azienda(p.get("id_utente"));
        if (a == null || vuoto(p.get("titolo")) || numero(p.get("prezzo_in")) <= 0 || numero(p.get("prezzo_fn")) <= 0
                || numero(p.get("prezzo_fn")) > numero(p.get("prezzo_in"))) {
            return "2";
        }
        Offerta o = new Offerta();
        o.id = String.valueOf(++prossimoId);
        o.idAzienda = a.id;
        o.titolo = p.get("titolo").trim();
        o.descrizione = p.getOrDefault("descrizione", "");
        o.prezzoIn = p.get("prezzo_in").trim();
        o.prezzoFn = p.get("prezzo_fn").trim();
        o.stato = "1";
        for (String g : new String[]{"lun", "mar", "mer", "gio", "ven", "sab", "dom"}) {
            o.giorni += "1".equals(p.get(g)) ? g + " " : "";
        }
        offerte.put(o.id, o);
        return "1";
    }

    private String riepilogoOfferta(Map<String, String> p) {
        Offerta o = offerte.get(p.get("id_offerta"));
        Account a = azienda(p.get("id_azienda"));
        if (o == null || a == null || !o.idAzienda.equals(a.id)) {
            return "<html><body><p>Offerta non trovata.</p></body></html>";
        }
        return "<html><body><h2>" + o.titolo + "</h2><p>" + o.descrizione + "</p>"
                + "<p>Prezzo iniziale: " + o.prezzoIn + " &euro;</p><p>Prezzo scontato: " + o.prezzoFn + " &euro;</p>"
                + "<p>Giorni: " + (o.giorni.isEmpty() ? "tutti" : o.giorni.trim()) + "</p>"
                + "<p>Visualizzazioni: " + o.visualizzazioni + "</p><p>QrCode scaricati: " + download(a, o, false) + "</p>"
                + "<p>QrCode scansionati: " + download(a, o, true) + "</p></body></html>";
    }

    private String meseSuccessivo(Map<String, String> p) {
        if (vuoto(p.get("id_utente")) || vuoto(p.get("id_offerta")) || vuoto(p.get("valore"))) {
            return "0";
        }
        Offerta o = offerte.get(p.get("id_offerta"));
        if (o == null || !o.idAzienda.equals(p.get("id_utente"))) {
            return "2";
        }
        o.rinnovo = p.get("valore").equals("1");
        return o.rinnovo ? "successo" : "3";
    }

    private String profiloAzienda(Map<String, String> p) {
        Account a = azienda(p.get("id_cliente"));
        if (a == null) {
            return "0#0#0#0#";
        }
        int viste = 0;
        for (Offerta o : offerte.values()) {
            viste += o.idAzienda.equals(a.id) ? o.visualizzazioni : 0;
        }
        return a.id + "#" + viste + "#" + download(a, null, true) + "#" + download(a, null, false) + "#" + a.foto;
    }

    private String uploadFoto(Map<String, String> p, Map<String, byte[]> files) {
        Account a = azienda(p.get("id_cliente"));
        if (a == null || files.get("image") == null) {
            return "";
        }
        String nome = a.id + "_" + (++prossimoId) + ".jpg";
        immagini.put("foto_aziende/" + nome, files.get("image"));
        return nome;
    }

    private String caricaFoto(Map<String, String> p) {
        Account a = azienda(p.get("id_cliente"));
        if (a == null || p.get("foto") == null) {
            return "0";
        }
        a.foto = p.get("foto");
        return "1";
    }

    private String qrcodeAttivazione(Map<String, String> p) {
        Offerta o = offerte.get(p.get("id_offerta"));
        if (persona(p.get("id_utente")) == null || o == null || !o.idAzienda.equals(p.get("id_azienda"))) {
            return "";
        }
        Attivazione a = new Attivazione();
        a.codice = String.format("%012d", Math.abs(random.nextLong()) % 1_000_000_000_000L);
        a.idUtente = p.get("id_utente");
        a.idAzienda = o.idAzienda;
        a.idOfferta = o.id;
        a.bonus = "1".equals(p.get("bonus_attivato")) ? "1" : "0";
        a.data = LocalDate.now().toString();
        attivazioni.add(a);
        return PICTURES + "qrcode/" + a.codice + ".png";
    }

    private String attivaBonus(Map<String, String> p) {
        for (int i = attivazioni.size() - 1; i >= 0; i--) {
            Attivazione a = attivazioni.get(i);
            if (a.idUtente.equals(p.get("id_utente")) && a.idOfferta.equals(p.get("id_offerta"))) {
                a.bonus = "1".equals(p.get("bonus_attivato")) ? "1" : "0";
                return "1";
            }
        }
        return "0";
    }

    private String scansiona(Map<String, String> p) {
        if (vuoto(p.get("codice")) || vuoto(p.get("id_azienda"))) {
            return "0";
        }
        for (Attivazione a : attivazioni) {
            if (a.codice.equals(p.get("codice").trim())) {
                if (!a.idAzienda.equals(p.get("id_azienda"))) {
                    return "2";
                }
                if (a.scansionata) {
                    return "3";
                }
                a.scansionata = true;
                a.data = LocalDate.now().toString();
                return "1";
            }
        }
        return "2";
    }

    private String scansionate(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        for (Attivazione a : attivazioni) {
            if (a.scansionata && a.idAzienda.equals(p.get("id_azienda"))) {
                Offerta o = offerte.get(a.idOfferta);
                out.append(rec(a.codice, a.data, o.titolo, a.bonus, account.get(a.idAzienda).primaFoto()));
            }
        }
        return out.toString();
    }

    private String crediti(Map<String, String> p) {
        int crediti = 0, bonus = 0;
        for (Attivazione a : attivazioni) {
            if (a.scansionata && a.idUtente.equals(p.get("id_utente"))) {
                crediti++;
                bonus += a.bonus.equals("1") ? 1 : 0;
            }
        }
        // Ogni dieci crediti l'obiettivo sale di dieci
        return crediti + "$" + (crediti / 10 + 1) * 10 + "$" + bonus;
    }

    private String mieRecensioni(Map<String, String> p) {
        String utente = p.get("id_utente");
        StringBuilder out = new StringBuilder();
        Set<String> recensite = new HashSet<>();
        for (Recensione r : recensioni.values()) {
            if (r.idUtente.equals(utente)) {
                Account a = account.get(r.idAzienda);
                recensite.add(a.id);
                out.append(rec(a.f.get("nome_att"), a.f.get("operativa"), r.stelle, a.primaFoto(), a.id, r.testo, r.data, r.id));
            }
        }
        for (Attivazione at : attivazioni) {
            if (at.idUtente.equals(utente) && recensite.add(at.idAzienda)) {
                Account a = account.get(at.idAzienda);
                out.append(rec(a.f.get("nome_att"), a.f.get("operativa"), "0", a.primaFoto(), a.id, "", "", "0"));
            }
        }
        return out.toString();
    }

    private String scriviRecensione(Map<String, String> p, Map<String, byte[]> files) {
        String stelle = p.getOrDefault("stelle", "");
        if (persona(p.get("id_utente")) == null || azienda(p.get("id_azienda")) == null || !stelle.matches("[1-5]")
                || vuoto(p.get("recensione"))) {
            return "0";
        }
        Recensione r = new Recensione();
        r.id = String.valueOf(++prossimoId);
        r.idUtente = p.get("id_utente");
        r.idAzienda = p.get("id_azienda");
        r.stelle = stelle;
        r.testo = p.get("recensione").trim();
        r.data = LocalDate.now().toString();
        recensioni.put(r.id, r);
        if (files.get("image") != null) {
            immagini.put("foto_recensioni/" + r.id + ".jpg", files.get("image"));
        }
        return "1";
    }

    private String likeUnlike(Map<String, String> p) {
        Recensione r = recensioni.get(p.get("id_recensione"));
        if (r == null || persona(p.get("id_utente")) == null) {
            return "0";
        }
        if (!r.votanti.add(p.get("id_utente"))) {
            return "2";
        }
        if ("1".equals(p.get("liker"))) {
            r.like++;
        } else {
            r.unlike++;
        }
        return "1";
    }

    private String caricaFotoProfilo(Map<String, String> p, Map<String, byte[]> files) {
        if (account.get(p.get("id_utente")) == null || files.get("image") == null) {
            return "0";
        }
        immagini.put("foto_profilo/" + p.get("id_utente") + ".jpg", files.get("image"));
        return "1";
    }

    private String comeFunziona() {
        return "<html><body><h2>Come funziona</h2>"
                + "<p>Cerca le offerte delle aziende vicino a te e scegli quella che ti piace.</p>"
                + "<p>Ottieni il QrCode dell'offerta e mostralo all'azienda: ogni QrCode scansionato ti d&agrave; un credito.</p>"
                + "<p>Le categorie sono: " + String.join(", ", categorie) + ".</p></body></html>";
    }
}
