/*
 * Plain holder for a trade name's id, name and number. It lacks the price and default flag that
 * TradeName carries when AppDatabaseDao fills it.
 */
package unnamed;

public class SimpleTradeName {
    private Integer id;
    private String name;
    private String no;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }
}
