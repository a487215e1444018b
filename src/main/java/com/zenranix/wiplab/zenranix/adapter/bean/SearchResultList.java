/*
 * Serializable result row that bundles text fields, numeric fields and two lists, one of image URL
 * strings and one of MyExperienceData objects, so a whole result can be passed around as one
 * object. Every accessor only stores or returns its field; nothing is computed, checked or copied.
 */
package com.zenranix.wiplab.zenranix.adapter.bean;

import java.io.Serializable;
import java.util.List;

public class SearchResultList implements Serializable {

    private String nomeAzienda;
    /**
     * Public, like longitudine, so callers can skip the getter and setter; both paths read and
     * write the same field.
     */
    public String latitudine;
    public String longitudine;
    private String via;
    private String offerte;
    private String preferiti;
    /**
     * prezzo, km and ranking are primitives, so an object that was never given a value reports 0
     * rather than null.
     */
    private double prezzo;
    private float km;
    private float ranking;
    /**
     * The setter keeps the list it is given, not a copy, so later changes to that list show
     * through the getter.
     */
    private List<String> urlImg;
    private String id_struttura;
    private List<MyExperienceData> myExperienceData;

    public String getNomeAzienda() {
        return nomeAzienda;
    }

    public void setNomeAzienda(String nomeAzienda) {
        this.nomeAzienda = nomeAzienda;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getPreferiti() {
        return preferiti;
    }

    public void setPreferiti(String preferiti) {
        this.preferiti = preferiti;
    }

    public String getOfferte() {
        return offerte;
    }

    public void setOfferte(String offerte) {
        this.offerte = offerte;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public List<MyExperienceData> getMyExperienceData() {
        return myExperienceData;
    }

    public void setMyExperienceData(List<MyExperienceData> myExperienceData) {
        this.myExperienceData = myExperienceData;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public float getKm() {
        return km;
    }

    public void setKm(float km) {
        this.km = km;
    }

    public float getRanking() {
        return ranking;
    }

    public void setRanking(float ranking) {
        this.ranking = ranking;
    }

    public List<String> getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(List<String> urlImg) {
        this.urlImg = urlImg;
    }

    public String getId_struttura() {
        return id_struttura;
    }

    public void setId_struttura(String id_struttura) {
        this.id_struttura = id_struttura;
    }

    public String getLatitudine() {
        return latitudine;
    }

    public void setLatitudine(String latitudine) {
        this.latitudine = latitudine;
    }

    public String getLongitudine() {
        return longitudine;
    }

    public void setLongitudine(String longitudine) {
        this.longitudine = longitudine;
    }
}
