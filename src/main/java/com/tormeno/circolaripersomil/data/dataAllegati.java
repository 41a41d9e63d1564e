/*
 * Serializable holder of four public string fields; the constructor sets only the type and leaves
 * the other fields null.
 */
package com.tormeno.circolaripersomil.data;

import java.io.Serializable;

public class dataAllegati implements Serializable {

    public String a_id;
    public String a_type;
    public String a_link;
    public String a_title;

    public dataAllegati(String type) {
        this.a_type = type;
    }

}
