/*
 * Contract for turning the server's JSON answers into a DataTable of results or a UserDetails
 * record. JsonParserHandlerFactory calls initialize once before handing out an instance.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.parser.json;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataTable;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserDetails;

/**
 * Parses the server's JSON answers.
 */
public interface JsonParserHandler {

    void initialize();

    /**
     * Reads {"metadata":[{"name":..,"datatype":..,...},...],"data":[[..],...]}.
     */
    DataTable parseVoResults(String json);

    UserDetails getUserDetails(String json);

}
