/*
 * Carries a boolean status, green and purple Tym counts as ints, and a message string. All four
 * are exposed through plain getters and setters with no checks.
 */
package id.pelvetia.com.model;

public class ExchangeTymData {
    private boolean status;
    private int greenTym;
    private int purpleTym;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getGreenTym() {
        return greenTym;
    }

    public void setGreenTym(int greenTym) {
        this.greenTym = greenTym;
    }

    public int getPurpleTym() {
        return purpleTym;
    }

    public void setPurpleTym(int purpleTym) {
        this.purpleTym = purpleTym;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Declared after its accessors; a field's position in the class has no effect on how Java
     * resolves it.
     */
    private String message;

}
