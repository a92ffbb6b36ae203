/*
 * Accepts a string only if it is non-empty and made entirely of ASCII letters and digits, and
 * supplies a localized error message otherwise.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

import java.util.regex.Pattern;

public final class AlphanumericValidator
        extends BaseValidator
{

    /**
     * Anchored and using +, so "" and "abc_1" both fail while "Abc123" passes.
     */
    private static final Pattern alnumPattern = Pattern.compile( "^[A-Za-z0-9]+$" );
    
    private int messageId = R.string.validator_alnum;

    public AlphanumericValidator ( Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate ( final String value )
    {
        return alnumPattern.matcher( value ).matches();
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }
}
