/*
 * Builds a Tym whose type is fixed at 1, storing bet alongside.
 */
package id.pelvetia.com.model;

public class PurpleTym extends Tym{
    private int bet;

    public PurpleTym(int value, boolean status, int bet) {
        this.bet = bet;
        setStatus(status);
        setValue(value);
        setType(1);
    }
}
