package id.pelvetia.com.view;

/**
 * Change listener interface
 */
public interface ChangeListener {

    /**
     * Callback for a change
     */
    public void onChanged();
}
