/*
 * A read-only user profile: numeric id, user name, email, avatar URL and three int counts named
 * green, purple and yellow Tym. Each count is 0 when absent.
 */
package id.pelvetia.com.model;

public class UserInfo {
    private int id;
    private String userName;
    private String email;
    private String avatarUrl;
    private int greenTym;
    private int purpleTym;
    private int yellowTym;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUr() {
        return avatarUrl;
    }

    public int getGreenTym() {
        return greenTym;
    }

    public int getPurpleTym() {
        return purpleTym;
    }

    public int getYellowTym() {
        return yellowTym;
    }
}
