package id.pelvetia.com.validation.composite;

import android.widget.EditText;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.FieldValidator;

/**
 * Passes when the confirm field holds the same text as the password field; the error is shown on
 * the confirm field.
 */
public class PasswordMatchValidator extends FieldValidator
{
    private EditText passwordText;

    public PasswordMatchValidator ( EditText passwordText, EditText confirmText )
    {
        super( confirmText );
        this.passwordText = passwordText;
    }

    @Override
    public boolean validate ()
    {
        // A match leaves the confirm field's error alone: its own rules may have set one.
        if ( passwordText.getText().toString().equals( editText.getText().toString() ) )
        {
            return true;
        }
        editText.setError( editText.getContext().getString( R.string.validator_password_match ) );
        return false;
    }
}
