/*
 * Mutable holder for one parsed scale frame: five status flags plus the weight and unit as text,
 * each with a plain getter and setter and no checks.
 */
package unnamed;

/**
 * One frame from the scale: its flags, the weight text and the unit text. Flags stay false until
 * set.
 */
public class ScaleReading {
    private boolean tare;
    private boolean zero;
    private boolean peak;
    private boolean hold;
    private boolean stable;
    /**
     * Kept as received text, not a number. Unlike the flags, the weight and unit are null until
     * set, so callers must handle null.
     */
    private String weight;
    private String unit;

    public boolean isTare() {
        return tare;
    }

    public void setTare(boolean tare) {
        this.tare = tare;
    }

    public boolean isZero() {
        return zero;
    }

    public void setZero(boolean zero) {
        this.zero = zero;
    }

    public boolean isPeak() {
        return peak;
    }

    public void setPeak(boolean peak) {
        this.peak = peak;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
