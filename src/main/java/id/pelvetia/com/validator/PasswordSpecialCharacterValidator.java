/*
 * Passes when the value contains at least one character other than an ASCII letter or digit;
 * non-ASCII letters also count.
 */
package id.pelvetia.com.validator;

import android.content.Context;

import id.pelvetia.com.R;
import id.pelvetia.com.validation.BaseValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PasswordSpecialCharacterValidator
        extends BaseValidator
{

    private int messageId = R.string.validator_password_special_character;

    public PasswordSpecialCharacterValidator ( Context context )
    {
        super( context );
    }

    @Override
    public final boolean validate ( final String value )
    {
        Pattern p = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(value);
        // find looks for a single such character anywhere: "abc!" and "a b" pass, while "abc123"
        // and the empty string fail.
        boolean b = m.find();
        return b;
    }

    @Override
    public final String getErrorMessage ()
    {
        return context.getString( messageId );
    }
}
