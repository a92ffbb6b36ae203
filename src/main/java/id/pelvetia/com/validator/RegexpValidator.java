/*
 * Matches the whole value against a caller-supplied regular expression; setPattern must be called
 * before validate.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;
import id.pelvetia.com.validation.ValidatorException;

import java.util.regex.Pattern;

public final class RegexpValidator
        extends BaseValidator
{

    private Pattern pattern;

    private int messageId = R.string.validator_regexp;

    public RegexpValidator ( final Context context )
    {
        super( context );
    }

    public void setPattern ( final String p )
    {
        // An invalid expression throws PatternSyntaxException here, and a later call replaces the
        // earlier pattern.
        pattern = Pattern.compile( p );
    }

    @Override
    public final boolean validate ( final String value ) throws ValidatorException
    {
        if ( pattern == null ) throw new ValidatorException( "You can set Regexp Pattern first" );

        // matches requires the entire value to fit, so the pattern "[0-9]+" rejects "12a" even
        // though it starts with digits.
        return pattern.matcher( value ).matches();
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }
}
