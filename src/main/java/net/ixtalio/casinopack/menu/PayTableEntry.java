package net.ixtalio.casinopack.menu;

/**
 *
 * A single entry in a pay table.
 */
class PayTableEntry {

    private String label;
    private int value;
    private final PayTable owner;

    /**
     * Stores the label and value exactly as given, with no checks, so a null label comes back from
     * getLabel.
     */
    public PayTableEntry(PayTable owner, String label, int value) {
        this.owner = owner;
        this.label = "";
        this.value = 0;
        this.label = label;
        this.value = value;
    }

    /**
     * Gets the entry label.
     * @return the label
     */
    public String getLabel() {
        return this.label;
    }

    public int getValue() {
        return this.value;
    }
}
