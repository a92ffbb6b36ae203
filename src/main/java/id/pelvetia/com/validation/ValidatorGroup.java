package id.pelvetia.com.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidatorGroup
{
    private List<FieldValidator> fieldValidators = new ArrayList<FieldValidator>();

    public void add ( FieldValidator fieldValidator )
    {
        fieldValidators.add( fieldValidator );
    }

    /**
     * Runs every validator, so each failing field shows its error, and tells whether all passed.
     */
    public boolean validate ()
    {
        boolean isValid = true;
        for ( FieldValidator fieldValidator : fieldValidators )
        {
            if ( !fieldValidator.validate() )
            {
                isValid = false;
            }
        }
        return isValid;
    }
}
