/*
 * A read-only category: a numeric id and a name, with no setters.
 */
package id.pelvetia.com.model;

public class CategoryItem {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
