/*
 * Plain holder for an entry's name, title, subtitle, value and integer type, with a getter and
 * setter for each field. Only the no-argument constructor is public, so outside code gets an
 * instance whose fields start null or zero.
 */
package id.pelvetia.com.view;

public final class Entry {
    private String name;
    private String title;
    private String subtitle;
    private String value;
    private int type;

    private String getValue() {
        return value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    public Entry() {
    }

    private String getTitle() {
        return title;
    }

    private void setTitle(String values) {
        this.title = values;
    }

    private String getSubtitle() {
        return subtitle;
    }

    private void setSubtitle(String values) {
        this.subtitle = values;
    }

    private String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private int getType() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
    }

    private Entry(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
