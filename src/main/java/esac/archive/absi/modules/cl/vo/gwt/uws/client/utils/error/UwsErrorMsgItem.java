package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error;

/**
 * A parsed error message. id is the code of the handler that produced it (e.g. 20 identifier not
 * found, 80 HTML error table, 1000 generic). data[0] is the title, which may be null, and data[1]
 * the HTML detail. fullException keeps the raw text the message came from.
 */
public class UwsErrorMsgItem {

    private int id;
    private String[] data;
    private String fullException;

    public UwsErrorMsgItem(int id, String[] data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String[] getData() {
        return data;
    }

    public void setFullException(String fullException) {
        this.fullException = fullException;
    }
}
