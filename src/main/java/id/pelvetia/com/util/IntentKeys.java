package id.pelvetia.com.util;

public final class IntentKeys {

    /**
     * Extra holding the store ("all", "apps", "games", ...) the search screen opens with.
     */
    public static final String STORE_NAME = "_store_";

    private IntentKeys() {
    }
}
