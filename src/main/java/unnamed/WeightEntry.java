/*
 * Holds one weighing as text for display and for AppDatabaseDao, which fills it from weight rows
 * and writes it back. Weight, tare and date stay strings, and only getFormattedTotal does
 * arithmetic on them.
 */
package unnamed;

import java.math.BigDecimal;

public class WeightEntry {
    private Integer id;
    private String tradeName;
    private String tradeNo;
    private String dateText;
    private String weight;
    private String weightUnit;
    /**
     * Defaults to the string 0, so an entry built without a tare still satisfies the not-null
     * tareWeight column when inserted.
     */
    private String tareWeight = "0";
    private Boolean selected = false;
    private Double price;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Trims padding from the weight before adding a space and the unit, so " 1.25" with unit kg
     * gives "1.25 kg". A null weight throws.
     */
    public  String getWeightWithUnit() {
        return weight.trim()+" "+this.weightUnit;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public String getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(String tareWeight) {
        this.tareWeight = tareWeight;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Multiplies price by the trimmed weight exactly in BigDecimal, then rounds to two decimals:
     * price 3.5 and weight " 2.0" give 7.00. Price must be set, because unboxing a null Double
     * throws, and weight must be numeric text. The decimal separator follows the default locale.
     */
    public String getFormattedTotal(){
        BigDecimal total=BigDecimal.valueOf(this.price).multiply(new BigDecimal(this.weight.trim()));
        return String.format("%.2f",total);
    }
}
