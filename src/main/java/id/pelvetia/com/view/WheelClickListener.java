package id.pelvetia.com.view;

/**
 * Clicked listener interface
 */
public interface WheelClickListener {

    /**
     * Callback for wheel clicked
     */
    public void onClick();
}
