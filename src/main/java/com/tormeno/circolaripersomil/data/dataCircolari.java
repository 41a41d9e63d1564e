/*
 * Serializable record of eight public string fields; the constructor fills only type, so every
 * other field stays null until a caller assigns it.
 */
package com.tormeno.circolaripersomil.data;

import java.io.Serializable;

public class dataCircolari implements Serializable {

    public String id;
    public String type;
    public String title;
    public String datona;
    public String pagelink;
    public String prot;
    public String ufficio;
    public String descrizione;

    public dataCircolari(String type) {
        this.type = type;
    }

}
