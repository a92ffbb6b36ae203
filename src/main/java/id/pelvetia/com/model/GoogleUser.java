/*
 * Holds four private strings with no accessors or constructor, so outside code can reach them only
 * through reflection.
 */
package id.pelvetia.com.model;

public class GoogleUser {
	private String email;
	private String fullName;
	private String avatar;
	private String gender;
}
