/*
 * Holds an int value, a status flag and an int type, each set through its own setter.
 */
package id.pelvetia.com.model;

public class Tym {
    private int value;
    private boolean status;
    private int type;

    public void setValue(int value) {
        this.value = value;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
