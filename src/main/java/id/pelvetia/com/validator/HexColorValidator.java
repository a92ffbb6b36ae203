/*
 * Accepts an optional leading # followed by one or more hexadecimal digits of either case, with no
 * limit on the number of digits.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

import java.util.regex.Pattern;

public final class HexColorValidator
        extends BaseValidator
{

    /**
     * The empty alternative makes # optional: "#1a2" and "FFF" pass, while "#" alone fails.
     */
    private static final Pattern hexPattern = Pattern.compile( "^(#|)[0-9A-Fa-f]+$" );
    
    private int messageId = R.string.validator_hex;

    public HexColorValidator ( Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate ( final String value )
    {
        return hexPattern.matcher( value ).matches();
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }
}
