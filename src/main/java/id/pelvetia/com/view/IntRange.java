/*
 * Run of consecutive integers given by a start and a count, with an inclusive end.
 */
package id.pelvetia.com.view;

public final class IntRange {
    private int start;
    private int count;

    public IntRange() {
        this(0, 0);
    }

    public IntRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public final int getStart() {
        return start;
    }

    /**
     * Start 3 with count 4 gives 6. A count of 0 gives start minus 1, so contains is false for
     * every value.
     */
    public final int getEnd() {
        return start + count - 1;
    }

    public final int getCount() {
        return count;
    }

    public final boolean contains(int value) {
        return value >= start && value <= getEnd();
    }
}
