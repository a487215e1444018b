/*
 * Holds one search result as twelve string fields, each with a plain setter and getter and no
 * other logic. Any parsing or number conversion, such as of Lat, Lon or Distanza, is left to the
 * caller.
 */
package com.zenranix.wiplab.zenranix;

public class SearchResultModel {

    /**
     * Every field starts as an empty string, so a getter returns a non-null value unless its
     * setter was given null.
     */
    private String IdAzienda="";
    private String NomeAtt="";
    private String Indirizzo="";
    private String Lat="";
    private String Lon="";
    private String Distanza="";
    private String Foto="";
    private String Stelle="";
    private String Preferiti="";
    private String Prezzo="";
    private String Offerte="";
    private String Download="";


/**
 * The no-argument constructor leaves every field empty; values are filled one by one through the
 * setters afterwards.
 */
public SearchResultModel(){

}


    /**
     * Each setter stores its argument as given, with no trimming or checks, and the matching
     * getter returns that same reference.
     */
    public void setIdAzienda(String IdAzienda) {
        this.IdAzienda = IdAzienda;
    }

    public void setNomeAtt(String NomeAtt) {
        this.NomeAtt = NomeAtt;
    }

    public void setIndirizzo(String Indirizzo) {
        this.Indirizzo = Indirizzo;
    }

    public void setLat(String Lat) {
        this.Lat = Lat;
    }

    public void setLon(String Lon) {
        this.Lon = Lon;
    }

    public void setDistanza(String Distanza) {
        this.Distanza = Distanza;
    }

    public void setFoto(String Foto) {
        this.Foto = Foto;
    }

    public void setStelle(String Stelle) {
        this.Stelle = Stelle;
    }

    public void setPreferiti(String Preferiti) {
        this.Preferiti = Preferiti;
    }

    public void setPrezzo(String Prezzo) {
        this.Prezzo = Prezzo;
    }

    public void setOfferte(String Offerte) {
        this.Offerte = Offerte;
    }

    public void setDownload(String Download) {
        this.Download = Download;
    }

    public String getIdAzienda() {
        return IdAzienda;
    }

    public String getNomeAtt() {
        return NomeAtt;
    }

    public String getIndirizzo() {
        return Indirizzo;
    }

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public String getDistanza() {
        return Distanza;
    }

    public String getFoto() {
        return Foto;
    }

    public String getStelle() {
        return Stelle;
    }

    public String getPreferiti() {
        return Preferiti;
    }

    public String getPrezzo() {
        return Prezzo;
    }

    public String getOfferte() {
        return Offerte;
    }

    public String getDownload() {
        return Download;
    }
}
