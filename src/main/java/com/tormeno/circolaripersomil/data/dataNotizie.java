/*
 * Plain record of eight public string fields, not Serializable; only type is set when it is
 * constructed.
 */
package com.tormeno.circolaripersomil.data;

public class dataNotizie {

    public String id;
    public String type;
    public String title;
    public String datona;
    public String subtitle;
    public String testo;
    public String pagelink;
    public String imglink;

    public dataNotizie(String type) {
        this.type = type;
    }

}
