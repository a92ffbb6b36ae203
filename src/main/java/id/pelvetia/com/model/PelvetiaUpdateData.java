/*
 * A serializable notice holding one read-only title, with serialVersionUID fixed at 1.
 */
package id.pelvetia.com.model;

import java.io.Serializable;

public class PelvetiaUpdateData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String messTitle;

    public String getMessTitle() {
        return messTitle;
    }
}
