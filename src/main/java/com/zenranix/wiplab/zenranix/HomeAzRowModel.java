/*
 * Holds one row's fourteen text fields for callers that fill it through setters and read it
 * through getters. Each field starts as an empty string, so a getter returns "" until its setter
 * runs. The setters store any value passed, null included, with no checks or conversion, so
 * prices, counts and dates stay text for callers to parse.
 */
package com.zenranix.wiplab.zenranix;

public class HomeAzRowModel
{

    /**
     * Defaults of "" let callers put unset fields straight into text without a null check, as long
     * as no setter was given null.
     */
    private String Titolo="";
    private String Immagine="";
    private String Sottotitolo="";
    private String PrezzoFin="";
    private String Stelle="";
    private String Consigliato="";
    private String IdOfferta="";
    private String PrezzoIniziale="";
    private String IdAzienda="";
    private String Attivo="";
    private String Passaggi="";
    private String Visualizzazioni="";
    private String Totale="";
    private String DataScadenza="";

    /**
     * The constructor does nothing; the field initializers above supply every default.
     */
    public HomeAzRowModel()
    {

    }

    /**
     * Every setter stores its argument unchanged and every getter returns the stored reference, so
     * a null set here is returned as null later.
     */
    public void setTitolo(String Titolo)
    {
        this.Titolo = Titolo;
    }

    public void setSottotitolo(String Sottotitolo)
    {
        this.Sottotitolo = Sottotitolo;
    }

    public void setImmagine(String Immagine)
    {
        this.Immagine = Immagine;
    }

    public void setPrezzoFin(String PrezzoFin)
    {
        this.PrezzoFin = PrezzoFin;
    }

    public void setStelle(String Stelle)
    {
        this.Stelle = Stelle;
    }

    public void setConsigliato(String Consigliato)
    {
        this.Consigliato = Consigliato;
    }

    public void setIdOfferta(String IdOfferta)
    {
        this.IdOfferta = IdOfferta;
    }

    public void setPrezzoIniziale(String PrezzoIniziale)
    {
        this.PrezzoIniziale = PrezzoIniziale;
    }

    public void setIdAzienda(String IdAzienda)
    {
        this.IdAzienda = IdAzienda;
    }

    public void setAttivo(String Attivo)
    {
        this.Attivo = Attivo;
    }

    public void setPassaggi(String Passaggi)
    {
        this.Passaggi = Passaggi;
    }

    public void setVisualizzazioni(String Visualizzazioni)
    {
        this.Visualizzazioni = Visualizzazioni;
    }

    public void setTotale(String Totale)
    {
        this.Totale = Totale;
    }

    public void setDataScadenza(String DataScadenza)
    {
        this.DataScadenza = DataScadenza;
    }

    public String getTitolo()
    {
        return this.Titolo;
    }

    public String getSottotitolo()
    {
        return this.Sottotitolo;
    }

    public String getImmagine()
    {
        return this.Immagine;
    }

    public String getPrezzoFin()
    {
        return this.PrezzoFin;
    }

    public String getStelle()
    {
        return this.Stelle;
    }

    public String getConsigliato()
    {
        return this.Consigliato;
    }

    public String getIdOfferta()
    {
        return this.IdOfferta;
    }

    public String getPrezzoIniziale()
    {
        return this.PrezzoIniziale;
    }

    public String getIdAzienda()
    {
        return this.IdAzienda;
    }

    public String getAttivo()
    {
        return this.Attivo;
    }

    public String getPassaggi()
    {
        return this.Passaggi;
    }

    public String getVisualizzazioni()
    {
        return this.Visualizzazioni;
    }

    public String getTotale()
    {
        return this.Totale;
    }

    public String getDataScadenza()
    {
        return this.DataScadenza;
    }
}
