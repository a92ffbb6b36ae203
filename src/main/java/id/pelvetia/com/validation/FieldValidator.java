/*
 * Runs one field's rules in order against its current text. ValidatorGroup calls validate on each
 * registered field, and PasswordMatchValidator overrides validate to compare two fields instead of
 * running this list.
 */
package id.pelvetia.com.validation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the text of one EditText against its rules; the first failing rule's message is shown
 * as the field's error.
 */
public class FieldValidator
{
    protected EditText editText;

    private List<BaseValidator> validators = new ArrayList<BaseValidator>();

    public FieldValidator ( EditText editText )
    {
        this.editText = editText;
    }

    public void addValidator ( BaseValidator validator )
    {
        validators.add( validator );
    }

    public boolean validate ()
    {
        String value = editText.getText().toString();
        // Rules run in the order they were added, and the first failure stops the loop. With no
        // rules the field passes.
        for ( BaseValidator validator : validators )
        {
            try
            {
                if ( !validator.validate( value ) )
                {
                    editText.setError( validator.getErrorMessage() );
                    return false;
                }
            }
            catch ( ValidatorException e )
            {
                editText.setError( e.getMessage() );
                return false;
            }
        }
        // Removes an error message left by an earlier failed check, so a corrected field stops
        // showing it.
        editText.setError( null );
        return true;
    }
}
