/*
 * Serializable holder of three strings, urlImg, dataCondivisione and utente, each set and read
 * only through its own setter and getter with no checks; SearchResultList keeps a list of these
 * objects.
 */
package com.zenranix.wiplab.zenranix.adapter.bean;

import java.io.Serializable;

public class MyExperienceData implements Serializable
{

    private String urlImg;
    private String dataCondivisione;
    private String utente;

    public String getUtente() {
        return utente;
    }

    public void setUtente(String utente) {
        this.utente = utente;
    }

    public String getDataCondivisione() {
        return dataCondivisione;
    }

    public void setDataCondivisione(String dataCondivisione) {
        this.dataCondivisione = dataCondivisione;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }


}
