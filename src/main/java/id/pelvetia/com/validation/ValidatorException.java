/*
 * A checked exception a rule throws to fail with its own message.
 */
package id.pelvetia.com.validation;

public class ValidatorException extends Exception
{
    public ValidatorException ( String message )
    {
        super( message );
    }
}
