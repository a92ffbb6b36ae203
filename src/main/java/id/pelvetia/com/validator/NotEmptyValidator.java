/*
 * Accepts any non-null string with at least one character and rejects both null and the empty
 * string.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

public final class NotEmptyValidator extends BaseValidator
{
    private int messageId = R.string.validator_empty;

    public NotEmptyValidator ( Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate ( final String value )
    {
        // Only length is checked, so a string of spaces such as "  " counts as not empty.
        if (value != null && value.length() > 0) 
        {
        	return true;
        }
        else
        {
        	return false;
        }
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }

}
