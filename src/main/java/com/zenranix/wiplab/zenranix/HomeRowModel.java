/*
 * Holds one row's data as a plain mutable bean of fourteen String fields, each with one setter and
 * one getter and no other logic. Every value, including those named as prices, counts or ids, is
 * kept as text, so callers parse and format it themselves.
 */
package com.zenranix.wiplab.zenranix;

public class HomeRowModel {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null for anything
     * never set; a setter given null stores null, because no setter checks its argument.
     */
    private String Titolo = "";
    private String Immagine = "";
    private String Sottotitolo = "";
    private String PrezzoFin = "";
    private String Stelle = "";
    private String Consigliato = "";
    private String NumOfferte = "";
    private String PrezzoIniziale = "";
    private String IdAzienda = "";
    private String Preferiti = "";
    /**
     * Reached only through setOfferte and getOfferte, whose names lack the Id prefix of the field.
     */
    private String IdOfferte = "";
    private String Attivazioni = "";
    private String NomeAzienda = "";
    private String IdUltimaOfferta = "";

    public void setTitolo(String Titolo) {
        this.Titolo = Titolo;
    }

    public void setSottotitolo(String Sottotitolo) {
        this.Sottotitolo = Sottotitolo;
    }

    public void setImmagine(String Immagine) {
        this.Immagine = Immagine;
    }

    public void setPrezzoFin(String PrezzoFin) {
        this.PrezzoFin = PrezzoFin;
    }

    public void setStelle(String Stelle) {
        this.Stelle = Stelle;
    }

    public void setConsigliato(String Consigliato) {
        this.Consigliato = Consigliato;
    }

    public void setNumOfferte(String NumOfferte) {
        this.NumOfferte = NumOfferte;
    }

    public void setPrezzoIniziale(String PrezzoIniziale) {
        this.PrezzoIniziale = PrezzoIniziale;
    }

    public void setIdAzienda(String IdAzienda) {
        this.IdAzienda = IdAzienda;
    }

    public void setPreferiti(String Preferiti) {
        this.Preferiti = Preferiti;
    }

    public void setOfferte(String IdOfferte) {
        this.IdOfferte = IdOfferte;
    }

    public void setAttivazioni(String Attivazioni) {
        this.Attivazioni = Attivazioni;
    }

    public void setNomeAzienda(String NomeAzienda) {
        this.NomeAzienda = NomeAzienda;
    }

    public void setIdUltimaOfferta(String IdUltimaOfferta) {
        this.IdUltimaOfferta = IdUltimaOfferta;
    }

    public String getIdUltimaOfferta() {
        return IdUltimaOfferta;
    }

    public String getTitolo() {
        return Titolo;
    }

    public String getSottotitolo() {
        return Sottotitolo;
    }

    public String getImmagine() {
        return Immagine;
    }

    public String getPrezzoFin() {
        return PrezzoFin;
    }

    public String getStelle() {
        return Stelle;
    }

    public String getConsigliato() {
        return Consigliato;
    }

    public String getNumOfferte() {
        return NumOfferte;
    }

    public String getPrezzoIniziale() {
        return PrezzoIniziale;
    }

    public String getIdAzienda() {
        return IdAzienda;
    }

    public String getPreferiti() {
        return Preferiti;
    }

    public String getOfferte() {
        return IdOfferte;
    }

    public String getAttivazioni() {
        return Attivazioni;
    }

    public String getNomeAzienda() {
        return NomeAzienda;
    }
}
