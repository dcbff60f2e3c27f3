package unnamed;

/**
 * A trade name with its unit price and whether it is the default for new readings.
 */
public class TradeName extends SimpleTradeName {
    private Double price;
    private boolean isDefault;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
