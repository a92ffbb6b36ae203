/*
 * A model type that declares no fields or methods, so it carries no data.
 */
package id.pelvetia.com.model;

public class UserTransaction {
}
