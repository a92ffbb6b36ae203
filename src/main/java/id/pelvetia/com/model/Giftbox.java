/*
 * A read-only gift record: a type string plus used and value integers.
 */
package id.pelvetia.com.model;

public class Giftbox {
    private String type;
    private int used;
    private int value;

    public String getType() {
        return type;
    }

    public int getUsed() {
        return used;
    }

    public int getValue() {
        return value;
    }
}
