/*
 * Builds a Tym with its type preset to 2 and the given value and status, and stores a bet that has
 * no accessor.
 */
package id.pelvetia.com.model;

public class GreenTym extends Tym {
    private int bet;

    public GreenTym(int value, boolean status, int bet) {
        this.bet = bet;
        setStatus(status);
        setValue(value);
        setType(2);
    }
}
