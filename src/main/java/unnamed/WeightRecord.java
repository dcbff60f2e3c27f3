/*
 * Mutable holder for one saved reading. It keeps the trade name, number and price with the
 * reading, plus its time and its weight and unit as text. It has getters and setters only, and
 * every field is null until set.
 */
package unnamed;

import java.util.Date;

/**
 * A reading to be saved, with the trade name it was weighed under.
 */
public class WeightRecord {
    private String tradeName;
    private String tradeNo;
    /**
     * A boxed Double, so a record can carry no price at all.
     */
    private Double price;
    private Date dateTime;
    /**
     * Text, not a number. The export sums such weights, for example 4.0 + 1.5 = 5.5 in the export
     * test.
     */
    private String weight;
    private String weightUnit;

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }
}
